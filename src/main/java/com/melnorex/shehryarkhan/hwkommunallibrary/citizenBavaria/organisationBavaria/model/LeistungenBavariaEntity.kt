/*
 * Binds one service entry from JSON, a name, numeric id, link and link type, onto a Serializable
 * Kotlin object using Gson key names.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LeistungenBavariaEntity(@Expose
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
