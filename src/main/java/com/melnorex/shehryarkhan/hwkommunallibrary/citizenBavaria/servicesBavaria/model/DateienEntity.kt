/*
 * Pairs a title with a url string; Gson binds both to JSON keys of the same name.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DateienEntity(
    @SerializedName("title") @Expose var title: String,
    @SerializedName("url") @Expose var url: String
) : Serializable
