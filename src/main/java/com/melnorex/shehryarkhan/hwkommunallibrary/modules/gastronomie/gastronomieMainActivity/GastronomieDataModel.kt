/*
 * A Gson-mapped response holding the item list under "items" and a "status" string, Serializable
 * so it can travel in Bundles.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GastronomieDataModel(@Expose @SerializedName("items") var itemsEntity: List<GastronomieItemsEntity>,
                                @Expose @SerializedName("status") val status: String) : Serializable
