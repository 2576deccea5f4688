/*
 * Holds four string values that Gson maps to and from the JSON keys bezeichnung, strasse, plz and
 * ort; Serializable lets instances go through Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AddressEmployeesBavariaEntity(
    @SerializedName("bezeichnung") @Expose var bezeichnung : String,
    @SerializedName("strasse") @Expose var strasse : String,
    @SerializedName("plz") @Expose var plz : String,
    @SerializedName("ort") @Expose var ort : String

) : Serializable
