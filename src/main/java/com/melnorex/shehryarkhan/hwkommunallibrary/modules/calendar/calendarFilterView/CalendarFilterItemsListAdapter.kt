/*
 * Lists calendar filter entries as checkable rows and lets the user toggle them. Binding reads
 * each entry's title and isSelected flag, and shows a check mark tinted with
 * GlobalApplication.calendarTintColor when the entry is selected. A tap flips the row, writes the
 * new flag back into the same entry object, adds the entry to or removes it from checkedItems, and
 * then hands it to the listener lambda. Selection state lives in the shared entry objects, so a
 * rebind shows whatever the last toggle stored.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarInterface.CalendarFilterItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity

/**
 * The list type allows null entries, but binding needs a non-null entry; listener receives each
 * toggled entry after its state has been updated.
 */
class CalendarFilterItemsListAdapter(private var activity: Activity, private val calendarFilterObject:
List<CalendarFilterSelectedDataModel?>, private var dashboardItem: DashboardEntity ?=null,  val listener: (CalendarFilterSelectedDataModel) -> Unit ): RecyclerView.Adapter<CalendarFilterItemsListAdapter.CustomCalendarFilterViewHolder>() {
    /**
     * Read by the holder's onClick, which throws UninitializedPropertyAccessException if
     * setItemClickListener was not called first.
     */
    private lateinit var mItemClickListener: CalendarFilterItemClickListener
    /**
     * Starts empty and is filled only by taps in this adapter, so entries already selected when
     * the list arrives are absent until toggled off and on again.
     */
    var checkedItems: ArrayList<CalendarFilterSelectedDataModel?> = arrayListOf()

    inner class CustomCalendarFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener
    {
        private val itemTextView: CheckedTextView = view.findViewById(R.id.calendar_filter_item_textView) as CheckedTextView


        init {
            itemTextView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // layoutPosition is the row's position as of the latest layout pass.
            mItemClickListener .onItemClick(v!!, layoutPosition)
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomCalendarFilterViewHolder
    {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.calendar_filter_item, parent, false)
        return CustomCalendarFilterViewHolder(itemView)
    }

    override fun getItemCount(): Int
    {
        return calendarFilterObject.size
    }

    override fun onBindViewHolder(holder: CustomCalendarFilterViewHolder, position: Int)
    {
        val calendarInnerItem = calendarFilterObject[position]

        holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).text = calendarInnerItem?.title.toString()
        // A null entry shows as unchecked here, but the branch below throws NullPointerException
        // for a null entry.
        holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked = calendarInnerItem?.isSelected ?: false
        if(calendarInnerItem?.isSelected!!)
        {
            //hex to color
            val unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)

            val wrappedDrawable: Drawable = DrawableCompat.wrap(unwrappedDrawable!!)
            // Color.parseColor throws IllegalArgumentException unless calendarTintColor is a color
            // string it accepts, such as "#RRGGBB".
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(GlobalApplication.calendarTintColor))

            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).setCheckMarkDrawable(wrappedDrawable)
            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked = true
        }
        else
        {
            // The transparent color resource serves as the check mark, so no mark is visible.
            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked = false
        }

        // A view keeps a single click listener, so this replaces the one set in the holder's init
        // block, and taps on a bound row run this handler instead.
        holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).setOnClickListener(object :
            View.OnClickListener
        {
            override fun onClick(v: View?)
            {

                Timber.logMessage("TimberOut", "beforecheckedItems ${checkedItems}.size${checkedItems.size}")


                // Toggles from the view's current checked state rather than from the entry:
                // unchecked shows the tinted mark and selects, checked clears both.
                if (!holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked)
                {
                    //hex to color
                    val unwrappedDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)

                    val wrappedDrawable: Drawable = DrawableCompat.wrap(unwrappedDrawable!!)
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(GlobalApplication.calendarTintColor))

                    holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).setCheckMarkDrawable(wrappedDrawable)
                    holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked = true

                    calendarInnerItem?.isSelected = true
                    checkedItems.add(calendarInnerItem)
                }
                else
                {
                    holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).setCheckMarkDrawable(android.R.color.transparent)
                    holder.view.findViewById<CheckedTextView>(R.id.calendar_filter_item_textView).isChecked = false

                    calendarInnerItem?.isSelected = false
                    checkedItems.remove(calendarInnerItem)

                }

                // position is the value captured when this row was bound.
                Timber.logMessage("TimberOut", "clikjkkik  onClick $position")

                Timber.logMessage("TimberOut", "aftercheckedItems ${checkedItems}.size${checkedItems.size}")

                // Called on every tap, after the entry and checkedItems already hold the new
                // state.
                listener(calendarInnerItem!!)
            }

        })

    }

    fun setItemClickListener(ic: CalendarFilterItemClickListener)
    {
        mItemClickListener = ic
    }
}
