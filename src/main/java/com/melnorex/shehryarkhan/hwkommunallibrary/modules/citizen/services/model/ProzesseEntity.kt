package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A linked process: its name and URL.
 */
data class ProzesseEntity(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                          @Expose @SerializedName("url") var url: String) : Serializable
