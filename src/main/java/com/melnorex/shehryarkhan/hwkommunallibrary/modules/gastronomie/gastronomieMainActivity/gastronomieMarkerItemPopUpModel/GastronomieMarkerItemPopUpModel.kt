/*
 * Maps a pop-up JSON reply onto a GastronomiePopUpSingleItemEntity from "singleItem" and a
 * "status" string. It has the same shape as the details model but a different item type.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GastronomieMarkerItemPopUpModel
    (
    @SerializedName("singleItem")
    @Expose
    var singleItem: GastronomiePopUpSingleItemEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
