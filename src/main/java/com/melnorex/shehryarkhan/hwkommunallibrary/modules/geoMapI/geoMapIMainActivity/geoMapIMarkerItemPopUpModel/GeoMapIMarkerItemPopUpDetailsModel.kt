/*
 * Carries a parsed JSON object whose "singleItem" key is read as a GeoMapIItemsEntity and whose
 * "status" key is read as a string. It implements Serializable, so an instance can go into a
 * Bundle or Intent extra only if GeoMapIItemsEntity is serializable too.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIItemsEntity
import java.io.Serializable

data class GeoMapIMarkerItemPopUpDetailsModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: GeoMapIItemsEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable {
    override fun toString(): String {
        return "GeoMapIMarkerItemPopUpDetailsModel(singleItem=$singleItem, status=$status)"
    }
}
