package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/** A place's marker; its snippet is the popup URL, the glyph's name and the colour's hex, joined by "ÄÜ". */
class GeoMapIIClusterItem(private val markerTitle: String, private val latLng: LatLng, private val markerSnippet: String) : ClusterItem {
    override fun getPosition() = latLng
    override fun getTitle() = markerTitle
    override fun getSnippet() = markerSnippet
}
