package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Detail response of one service: the entry under "singleItem".
 */
data class ServiceDetailsDataModel(@Expose @SerializedName("singleItem") var singleItem: ServiceDetailsSingleItemEntity,
                                   @Expose @SerializedName("status") var status: String) : Serializable
