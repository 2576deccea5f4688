package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsClusterItem

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/** A club's marker; its snippet is the URL of the marker's popup. */
class VereinsClusterItem(private val markerTitle: String, private val latLng: LatLng, private val urlPopUp: String) : ClusterItem {
    override fun getPosition() = latLng
    override fun getTitle() = markerTitle
    override fun getSnippet() = urlPopUp
}
