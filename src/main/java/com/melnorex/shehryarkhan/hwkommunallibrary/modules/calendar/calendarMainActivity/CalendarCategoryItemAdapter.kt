/*
 * Turns an event's category list into rows that reuse the news category layout. Only each
 * category's bezeichnung reaches the row. The two optional dashboard entities are passed to every
 * holder unchanged.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity

/**
 * One label per category of an event; CalendarCategoryItemHolder colours each label.
 */
class CalendarCategoryItemAdapter(
    private val categories: List<CalendarCategory>,
    private val dashboardItem: DashboardEntity? = null,
    private val dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<CalendarCategoryItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarCategoryItemHolder {
        // The row is inflated with the parent's context and not attached here, because
        // RecyclerView adds it itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.news_category_item, parent, false)
        return CalendarCategoryItemHolder(view, dashboardItem, dashboardMicrositeItem)
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CalendarCategoryItemHolder, position: Int) {
        // The id is not passed on, so two categories with the same name show identical labels.
        holder.bindTo(categories[position].bezeichnung)
    }
}
