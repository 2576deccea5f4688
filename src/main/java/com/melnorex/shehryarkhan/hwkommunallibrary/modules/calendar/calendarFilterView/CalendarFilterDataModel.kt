/*
 * Gson model for the calendar filter response: a list of filter items and a status string, mapped
 * by their JSON keys and Serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CalendarFilterDataModel(
    @Expose
    @SerializedName("items")
    var items: List<CalendarFilterItems>,
    @Expose
    @SerializedName("status")
    var status: String
): Serializable
