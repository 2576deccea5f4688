/*
 * Gson model for a JSON object with ten keys: id binds as an Int, the other nine as strings.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Data-class equals and hashCode use all ten properties, so an equal id alone does not make two
 * entries equal.
 */
data class KonktaktpersonenEntity(
    @SerializedName("bild") @Expose var bild: String,
    @SerializedName("titel") @Expose var titel: String,
    @SerializedName("anrede") @Expose var anrede: String,
    @SerializedName("vorname") @Expose var vorname: String,
    @SerializedName("nachname") @Expose var nachname: String,
    @SerializedName("id") @Expose var id: Int,
    @SerializedName("funktion") @Expose var funktion: String,
    @SerializedName("geschlecht") @Expose var geschlecht: String,
    @SerializedName("url") @Expose var url: String,
    @SerializedName("urlType") @Expose var urlType: String
) : Serializable
