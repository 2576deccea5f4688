/*
 * Holds one element of the list response's "items" array as Gson decodes it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only id is a var; the rest are read-only. Being Serializable lets the enclosing list response
 * itself be serialized.
 */
data class CircumstancesBavariaItemsEntity(@Expose @SerializedName("bezeichnung") val bezeichnung: String,
                                           @Expose @SerializedName("id") var id: Int,
                                           @Expose @SerializedName("kategorie") val kategorie: String,
                                           @Expose @SerializedName("url") val url: String,
                                           @Expose @SerializedName("urlType") val urlType: String
)
  : Serializable
