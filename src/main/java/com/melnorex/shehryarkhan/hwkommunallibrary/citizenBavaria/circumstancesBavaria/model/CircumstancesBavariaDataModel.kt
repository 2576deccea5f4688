/*
 * Gson-decoded list response pairing the "items" array with a "status" string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * itemsEntity is a var, so the list can be swapped after decoding, while status stays fixed.
 */
data class CircumstancesBavariaDataModel(@Expose @SerializedName("items")   var itemsEntity: List<CircumstancesBavariaItemsEntity>,
                                         @Expose @SerializedName("status") val status: String) :
  Serializable
