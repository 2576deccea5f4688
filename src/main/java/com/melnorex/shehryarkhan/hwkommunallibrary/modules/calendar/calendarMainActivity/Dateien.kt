/*
 * One entry of an event's dateien list as Gson reads it: url, id and bezeichnung, the same shape
 * as Bilder.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Dateien(
    @SerializedName("url") @Expose val url: String,
    @SerializedName("id") @Expose var id: Int,
    @SerializedName("bezeichnung") @Expose val bezeichnung: String
) : Serializable
