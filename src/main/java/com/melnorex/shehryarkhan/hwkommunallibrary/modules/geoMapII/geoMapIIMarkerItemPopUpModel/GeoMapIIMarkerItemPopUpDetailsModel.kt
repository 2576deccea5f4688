/*
 * Holds a pop-up response pairing one GeoMapIIItemsEntity with a status string. Gson maps them
 * from the JSON keys "singleItem" and "status", and the model can be passed around as
 * Serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIItemsEntity

import java.io.Serializable

data class GeoMapIIMarkerItemPopUpDetailsModel(
        @Expose
        @field:SerializedName("singleItem") var singleItem: GeoMapIIItemsEntity,
        @Expose
        @field:SerializedName("status") val status: String
) : Serializable
