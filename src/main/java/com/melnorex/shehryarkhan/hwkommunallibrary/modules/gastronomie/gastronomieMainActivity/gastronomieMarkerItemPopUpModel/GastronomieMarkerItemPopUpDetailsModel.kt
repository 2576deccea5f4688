/*
 * Holds a pop-up details reply parsed by Gson: one GastronomieItemsEntity read from the
 * "singleItem" key and a "status" string. It implements Serializable, so it can be written with
 * Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity

import java.io.Serializable

data class GastronomieMarkerItemPopUpDetailsModel
    (
    @SerializedName("singleItem")
    @Expose
    var singleItem: GastronomieItemsEntity,
    @SerializedName("status")
    @Expose
    val status: String
) : Serializable
