package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of one event (layout calendar_item); the adapter looks its views up through view.
 */
class CalendarCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
