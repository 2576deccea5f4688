/*
 * One entry of an event's kategorien list as Gson reads it; CalendarCategoryItemAdapter shows only
 * its bezeichnung.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CalendarCategory(
    @SerializedName("bezeichnung") @Expose val bezeichnung: String,
    @SerializedName("id") @Expose var id: Int
) : Serializable
