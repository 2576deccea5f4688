package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One letter and the URL of the list that belongs to it. Serializable, as the list travels in an
 * Intent extra to the alphabet screen.
 */
data class AlphabetItems(@Expose @SerializedName("buchstabe") var buchstabe: String,
                         @Expose @SerializedName("url") var url: String) : Serializable
