/*
 * Calendar filter click listener that only logs the clicked position; it never uses the clicked
 * view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import android.view.View

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarInterface.CalendarFilterItemClickListener

class CalendarFilterItemClickHandler : CalendarFilterItemClickListener {

    override fun onItemClick(v: View, pos: Int) {
        Timber.logMessage("TimberOut", "onItemClick  ${pos}")
    }
}
