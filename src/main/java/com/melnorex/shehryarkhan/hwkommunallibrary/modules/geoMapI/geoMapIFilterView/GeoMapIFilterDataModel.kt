/*
 * Maps a filter JSON reply onto a list of GeoMapIFilterItems from "items" and a "status" string.
 * Both fields are var, so they can be replaced after parsing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GeoMapIFilterDataModel(

    @SerializedName("items")
    @Expose
    var items: List<GeoMapIFilterItems>,

    @SerializedName("status")
    @Expose
    var status: String

) : Serializable
