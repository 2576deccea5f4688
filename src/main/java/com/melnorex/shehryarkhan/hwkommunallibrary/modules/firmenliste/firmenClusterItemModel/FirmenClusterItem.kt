package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/** A company's marker; its snippet is the URL of the marker's popup. */
class FirmenClusterItem(val markerTitle: String, private val latLng: LatLng, private val urlPopUp: String) : ClusterItem {
    override fun getPosition() = latLng
    override fun getTitle() = markerTitle
    override fun getSnippet() = urlPopUp
}
