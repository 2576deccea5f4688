/*
 * Describes one form entry, with bezeichnung and beschreibung texts, a regional supplement title
 * plus its boolean flag, and a url.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills fields reflectively, so a key missing from the JSON can leave a non-null property
 * holding null instead of failing.
 */
data class ProcessBavariaEntity(
        @Expose
        @SerializedName("bezeichnung")
        var bezeichnung: String,
        @Expose
        @SerializedName("beschreibung")
        var beschreibung: String,
        @Expose
        @SerializedName("regionaleErgaenzungTitle")
        var regionaleErgaenzungTitle: String,
        @Expose
        @SerializedName("regionaleErgaenzungBool")
        var regionaleErgaenzungBool: Boolean,
        @Expose
        @SerializedName("url")
        var url: String
) : Serializable
