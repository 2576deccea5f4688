package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One page of services, as the server sends it under "items".
 */
data class ServiceDataModel(@Expose @SerializedName("items") var items: List<ServiceItems>) : Serializable
