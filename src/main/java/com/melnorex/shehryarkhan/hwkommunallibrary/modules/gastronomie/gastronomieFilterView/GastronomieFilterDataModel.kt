/*
 * Gson target for the gastronomy categories answer: the filterable categories under items, each a
 * title and id, plus status.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GastronomieFilterDataModel(
    @SerializedName("items") @Expose var items: List<GastronomieFilterItems>,
    @SerializedName("status") @Expose var status: String
) : Serializable
