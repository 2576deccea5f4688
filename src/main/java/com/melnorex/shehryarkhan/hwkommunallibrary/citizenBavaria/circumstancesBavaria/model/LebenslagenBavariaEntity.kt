/*
 * Holds one element of the detail record's "lebenslagen" list as Gson decodes it: bezeichnung, id,
 * url and urlType.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All four properties are vars and exposed to Gson.
 */
data class LebenslagenBavariaEntity(@Expose @SerializedName("bezeichnung") var bezeichnung: String,
                                    @Expose @SerializedName("id") var id: Int,
                                    @Expose @SerializedName("url") var url: String,
                                    @Expose @SerializedName("urlType") var urlType: String) : Serializable
