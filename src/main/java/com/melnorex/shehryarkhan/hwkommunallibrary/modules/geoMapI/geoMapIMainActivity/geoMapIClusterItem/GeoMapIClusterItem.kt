package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/** A place's marker; its snippet is the popup URL and the category icon URL, joined by "ÄÜ". */
class GeoMapIClusterItem(private val markerTitle: String, private val latLng: LatLng, private val markerSnippet: String) : ClusterItem {
    override fun getPosition() = latLng
    override fun getTitle() = markerTitle
    override fun getSnippet() = markerSnippet
}
