package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A linked organisation unit: its name, URL and address.
 */
data class OrganisationseinheitenEntity(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                                        @Expose @SerializedName("url") var url: String,
                                        @Expose @SerializedName("strasse") var strasse: String,
                                        @Expose @SerializedName("hausnummer") var hausnummer: String,
                                        @Expose @SerializedName("plz") var plz: String,
                                        @Expose @SerializedName("ort") var ort: String) : Serializable
