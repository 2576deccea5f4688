/*
 * Holds one news article read from JSON by Gson, each property tied to its JSON key by
 * SerializedName, and Serializable so the item can be passed as Java-serialized data.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only datum, id, kategorien and topartikel are var and can change after parsing; equals and
 * hashCode compare all ten values.
 */
data class NewsItems(
  @SerializedName("autor") @Expose val autor: String,
  @SerializedName("bezeichnung") @Expose val bezeichnung: String,
  @SerializedName("content") @Expose val content: String,
  @SerializedName("datum") @Expose var datum: Int,
  @SerializedName("id") @Expose var id: Int,
  @SerializedName("kategorien") @Expose var kategorien: List<NewsCategory>,
  @SerializedName("teaserbild") @Expose val teaserbild: String,
  @SerializedName("teasertext") @Expose val teasertext: String,
  @SerializedName("topartikel") @Expose var topartikel: Boolean,
  @SerializedName("urlDetails") @Expose val urlDetails: String
) : Serializable
