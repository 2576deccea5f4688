/*
 * Holds one address record that Gson maps to JSON keys matching each field name; it implements
 * Serializable so it can go through Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills these fields reflectively, so a missing JSON key can leave null despite the non-null
 * String types.
 */
data class AddressEmployeesBavariaEntity(
    @Expose @SerializedName("bezeichnung") var bezeichnung: String,
    @Expose @SerializedName("strasse") var strasse: String,
    @Expose @SerializedName("plz") var plz: String,
    @Expose @SerializedName("ort") var ort: String
) : Serializable
