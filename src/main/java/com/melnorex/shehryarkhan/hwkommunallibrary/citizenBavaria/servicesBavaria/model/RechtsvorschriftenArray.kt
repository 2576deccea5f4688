/*
 * Gson-mapped record for one legal-provision entry. Each property reads from the JSON key of the
 * same name, and @Expose keeps it for Gson setups that skip unannotated fields.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * As a data class, equality and hashCode cover all five properties, the boolean flag included.
 */
data class RechtsvorschriftenArray(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                                   @Expose @SerializedName("url") var url: String,
                                   @Expose @SerializedName("beschreibung") var beschreibung: String,
                                   @Expose @SerializedName("regionaleErgaenzungTitle") var regionaleErgaenzungTitle: String,
                                   @Expose @SerializedName("regionaleErgaenzungBool") var regionaleErgaenzungBool: Boolean): Serializable
