/*
 * Has the same "singleItem" and "status" JSON shape as GeoMapIMarkerItemPopUpDetailsModel, but
 * singleItem is typed as GeoMapIPopUpSingleItemEntity; Gson fills each field by its serialized
 * name.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GeoMapIMarkerItemPopUpModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: GeoMapIPopUpSingleItemEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable {
    override fun toString(): String {
        return "GeoMapIMarkerItemPopUpModel(singleItem=$singleItem, status=$status)"
    }
}
