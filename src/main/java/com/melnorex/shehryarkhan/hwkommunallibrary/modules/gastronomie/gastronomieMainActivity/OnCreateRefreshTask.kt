package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

/** Reloads all markers after a pull to refresh. */
class OnCreateRefreshTask(private val activity: GastronomieMainActivity) : () -> Unit {
    override fun invoke() {
        activity.jsonFetchMarkerItems(activity.config.gastronomieMarkersUrl(activity.baseUrl))
    }
}
