package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One service row: its name, the URL of its details and whether it can be done online.
 */
data class ServiceItems(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                        @Expose @SerializedName("urlDetails") var urlDetails: String,
                        @Expose @SerializedName("onlineprozess") var onlineprozess: Boolean) : Serializable
