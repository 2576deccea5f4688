package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.employees.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * An organisation unit the employee belongs to: its name, URL and address.
 */
data class OrganisationsEmployeeEntity(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                                       @Expose @SerializedName("url") var url: String,
                                       @Expose @SerializedName("strasse") var strasse: String,
                                       @Expose @SerializedName("hausnummer") var hausnummer: String,
                                       @Expose @SerializedName("plz") var plz: String,
                                       @Expose @SerializedName("ort") var ort: String) : Serializable
