/*
 * Gson-mapped, Serializable holder for one pushed calendar item plus the server's status string.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CalendarSinglePushItemDataModel (@Expose @SerializedName("singleItem") var singleItem : CalendarItems, @Expose @SerializedName("status") val status : String) :
    Serializable
