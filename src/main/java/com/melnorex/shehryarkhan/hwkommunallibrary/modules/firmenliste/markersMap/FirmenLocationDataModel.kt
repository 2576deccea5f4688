/*
 * Gson target for the markers answer: the company markers under items, each with coordinates and
 * popup address, plus status.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markersMap

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FirmenLocationDataModel(
    @SerializedName("items") @Expose var itemsEntity: List<FirmenMarkerItemsEntity>,
    @SerializedName("status") @Expose val status: String
) : Serializable
