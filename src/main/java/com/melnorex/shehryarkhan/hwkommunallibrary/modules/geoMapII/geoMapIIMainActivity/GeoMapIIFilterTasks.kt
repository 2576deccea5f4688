package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

/** Fetches the markers of the filter the filter screen sent (run on a DoAsync thread). */
fun filterResponseTask(activity: GeoMapIIMainActivity, markerUrl: String) {
    activity.jsonFetchMarkerItems(markerUrl)
}

/** Fetches all markers again once the filter is cleared (run on a DoAsync thread). */
fun clearFilterTask(activity: GeoMapIIMainActivity) {
    activity.jsonFetchMarkerItems(activity.config.geoMapIIMarkersUrl(activity.baseUrl))
}
