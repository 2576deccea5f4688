/*
 * Holds one gebaeude entry of a parent as four strings, each filled by Gson from the JSON key in
 * its annotation, so plz stays text rather than a number.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ParentBavariaGebaeudeEntity(
    @SerializedName("bezeichnung") var bezeichnung: String,
    @SerializedName("strasse") var strasse: String,
    @SerializedName("plz") var plz: String,
    @SerializedName("ort") var ort: String
) : Serializable
