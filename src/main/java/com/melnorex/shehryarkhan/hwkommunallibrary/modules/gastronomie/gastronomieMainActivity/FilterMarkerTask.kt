package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

/** Loads the markers of the filter the filter screen sent. */
class FilterMarkerTask(private val activity: GastronomieMainActivity, private val markerUrl: String) : () -> Unit {
    override fun invoke() {
        activity.jsonFetchMarkerItems(markerUrl)
    }
}
