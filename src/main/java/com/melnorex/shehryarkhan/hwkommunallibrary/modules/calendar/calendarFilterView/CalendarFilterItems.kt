package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One category the events can be filtered by.
 */
data class CalendarFilterItems(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("id") @Expose val id: Int
) : Serializable
