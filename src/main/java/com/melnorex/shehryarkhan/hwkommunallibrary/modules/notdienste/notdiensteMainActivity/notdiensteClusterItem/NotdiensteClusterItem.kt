package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/** A duty's marker; its snippet is the URL of the marker's popup. */
class NotdiensteClusterItem(private val markerTitle: String, private val latLng: LatLng, private val urlPopUp: String) : ClusterItem {
    override fun getPosition() = latLng
    override fun getTitle() = markerTitle
    override fun getSnippet() = urlPopUp
}
