/*
 * Gson model binding the JSON keys bezeichnung, id, url and urlType, with id as an Int and the
 * rest as strings; Serializable permits Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LebenslagenEntity(
    @SerializedName("bezeichnung") @Expose var bezeichnung: String,
    @SerializedName("id") @Expose var id: Int,
    @SerializedName("url") @Expose var url: String,
    @SerializedName("urlType") @Expose var urlType: String

) : Serializable
