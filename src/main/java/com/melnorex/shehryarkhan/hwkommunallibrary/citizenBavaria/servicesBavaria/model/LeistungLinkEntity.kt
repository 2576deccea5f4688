/*
 * Carries bezeichnung, beschreibung, url and a regionaleErgaenzung title and flag, which Gson
 * reads from and writes to JSON under the exact keys given in each SerializedName.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LeistungLinkEntity(
    @Expose
    @SerializedName("bezeichnung")
    var bezeichnung: String,
    @Expose
    @SerializedName("beschreibung")
    var beschreibung: String,
    @Expose
    @SerializedName("url")
    var url: String,
    @Expose
    @SerializedName("regionaleErgaenzungTitle")
    var regionaleErgaenzungTitle: String,
    @Expose
    @SerializedName("regionaleErgaenzungBool")
    var regionaleErgaenzungBool: Boolean
) : Serializable
