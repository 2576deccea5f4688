/*
 * Same response shape as the details model, but its "singleItem" is a
 * GeoMapIIPopUpSingleItemEntity. Gson reads both annotated fields by key.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIIMarkerItemPopUpModel(
        @Expose
        @field:SerializedName("singleItem") var singleItem : GeoMapIIPopUpSingleItemEntity,
        @Expose
        @field:SerializedName("status") val status : String
) : Serializable
