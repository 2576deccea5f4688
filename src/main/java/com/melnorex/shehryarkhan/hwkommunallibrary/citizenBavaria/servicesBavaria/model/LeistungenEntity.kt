/*
 * Holds an entry's bezeichnung, id, url and urlType as Gson maps them from the JSON keys named in
 * SerializedName, and is Serializable so it can be passed whole.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LeistungenEntity(
    @Expose
    @SerializedName("bezeichnung")
    var bezeichnung: String,
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("url")
    var url: String,
    @Expose
    @SerializedName("urlType")
    var urlType: String
) : Serializable
