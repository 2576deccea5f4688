/*
 * Gson model of a JSON object keyed bezeichnung, url, regionaleErgaenzungTitle and
 * regionaleErgaenzungBool; the last is a JSON boolean, the rest strings, and all stay mutable
 * after parsing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FormulareEntity(
    @SerializedName("bezeichnung") @Expose var bezeichnung: String,
    @SerializedName("url") @Expose var url: String ,
    @SerializedName("regionaleErgaenzungTitle") @Expose var regionaleErgaenzungTitle : String,
    @SerializedName("regionaleErgaenzungBool") @Expose var regionaleErgaenzungBool : Boolean
) : Serializable
