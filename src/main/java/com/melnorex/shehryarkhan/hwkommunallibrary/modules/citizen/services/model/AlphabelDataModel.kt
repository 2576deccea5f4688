package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The letters of the A-Z bar, as the server sends them under "items".
 */
data class AlphabelDataModel(@Expose @SerializedName("items") var items: List<AlphabetItems>) : Serializable
