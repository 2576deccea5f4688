/*
 * Carries a calendar response, a list of items and a status string, mapped by Gson and
 * Serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CalendarDataModel (
    @SerializedName("items") @Expose var items: List<CalendarItems>,
    @SerializedName("status") @Expose var status: String) : Serializable
