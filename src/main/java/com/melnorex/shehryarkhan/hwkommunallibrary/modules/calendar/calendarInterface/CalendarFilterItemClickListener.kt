package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarInterface

import android.view.View

/**
 * Told of a tap on a row of the calendar filter list.
 */
interface CalendarFilterItemClickListener {
    fun onItemClick(v: View, pos: Int)
}
