package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Detail response of one circumstance: the entry under "singleItem".
 */
data class CircumstancesDetailsDataModel(@Expose @SerializedName("singleItem") var singleItem: CircumstancesDetailsSingleItemEntity,
                                         @Expose @SerializedName("status") var status: String) : Serializable
