/*
 * Maps a markers JSON reply onto a list of GastronomieMarkerItemsEntity from the "items" key, kept
 * in itemsEntity, plus the "status" string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkersModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GastronomieLocationDataModel(
    @SerializedName("items")
    @Expose
    var itemsEntity: List<GastronomieMarkerItemsEntity>,

    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
