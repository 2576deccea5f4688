package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The circumstances list, as the server sends it under "items" (sorted by name).
 */
data class CircumstancesDataModel(@Expose @SerializedName("items") var itemsEntity: List<CircumstancesItemsEntity>) : Serializable
