/*
 * Holds one building's address and contact details as read from JSON by Gson, with each property
 * bound to its German key through SerializedName.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Postcode, phone and fax are all strings, so leading zeros and separators pass through unchanged
 * rather than being parsed as numbers.
 */
data class GebaeudeEntity(
    @Expose
    @SerializedName("bezeichnung")
    var bezeichnung: String,
    @Expose
    @SerializedName("strasse")
    var strasse: String,
    @Expose
    @SerializedName("plz")
    var plz: String,
    @Expose
    @SerializedName("ort")
    var ort: String,
    @Expose
    @SerializedName("telefon")
    var telefon: String,
    @Expose
    @SerializedName("fax")
    var fax: String,
    @Expose
    @SerializedName("oeffnungszeiten")
    var oeffnungszeiten: String
) : Serializable
