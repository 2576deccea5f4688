/*
 * Gson-mapped response pairing one detail item with a status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ServicesBavariaDetailsDataModel(@Expose @SerializedName("singleItem") var singleItem: ServicesBavariaDetailsSingleItemEntity,
                                           @Expose @SerializedName("status") var status: String): Serializable
