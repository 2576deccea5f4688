/*
 * Gson-mapped, Serializable payload that pairs one calendar item with a status string, read from
 * the JSON keys singleItem and status.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems

import java.io.Serializable

data class CalendarSingleDataModel(
    @SerializedName("singleItem")
    @Expose
    var singleItem: CalendarItems,
    @SerializedName("status")
    @Expose
    var status: String
) : Serializable
