package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

/** Reloads all markers once the filter is cleared. */
class ClearFilterTask(private val activity: GastronomieMainActivity) : () -> Unit {
    override fun invoke() {
        activity.jsonFetchMarkerItems(activity.config.gastronomieMarkersUrl(activity.baseUrl))
    }
}
