/*
 * Backs a RecyclerView list of selectable filter entries, each shown as one CheckedTextView with
 * the entry title as its text. Binding copies the entry's isSelected flag into the view and shows
 * a tinted check mark only for selected rows. A tap flips the view, writes the new flag back into
 * the shared model object, adds or removes the entry in checkedItems, and then passes it to the
 * listener lambda.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.abfallInterface.AbfallFilterItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity

class AbfallTypeFilterItemsListAdapter(
    private val activity: Activity,
    private val abfallFilterObject: List<AbfallTypeFilterSelectedDataModel?>,
    private var dashboardItem: DashboardEntity? = null,
    val listener: (AbfallTypeFilterSelectedDataModel) -> Unit
) : RecyclerView.Adapter<AbfallTypeFilterItemsListAdapter.CustomAbfallTypeFilterViewHolder>() {

    /**
     * The holder's onClick reads this. If that runs before setItemClickListener, it throws
     * UninitializedPropertyAccessException because the property is lateinit.
     */
    private lateinit var mItemClickListener: AbfallFilterItemClickListener
    /**
     * Starts empty and is not seeded from entries that arrive already selected. Only taps change
     * it, so tapping a pre-selected row removes an entry that was never added.
     */
    var checkedItems: ArrayList<AbfallTypeFilterSelectedDataModel?> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomAbfallTypeFilterViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.abfall_filter_item, parent, false)
        return CustomAbfallTypeFilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return abfallFilterObject.size
    }

    override fun onBindViewHolder(holder: CustomAbfallTypeFilterViewHolder, position: Int) {
        // Every entry must be non-null, or binding throws a NullPointerException. The click
        // handler below captures this object and mutates it.
        val abfallInnerItem = this.abfallFilterObject[position]!!
        holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).text = abfallFilterObject[position]!!.title.toString()
        holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).isChecked = abfallFilterObject[position]!!.isSelected

        // Both branches are needed because holders are recycled: a row last bound as selected
        // keeps its mark unless this branch clears it.
        if (abfallFilterObject[position]!!.isSelected) {
            val unwrappedDrawable: Drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)!!
            val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable)
            // Color.parseColor throws IllegalArgumentException if abfallTintColor is not a colour
            // string it can parse.
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(GlobalApplication.abfallTintColor))
            holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setCheckMarkDrawable(wrappedDrawable)
            holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).isChecked = true
        } else {
            holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).isChecked = false
        }

        // A view keeps only one click listener, so this one replaces the one set in the holder's
        // init once the row is bound.
        holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Timber.logMessage("TimberOut", "beforecheckedItems $checkedItems.size" + checkedItems.size)
                // The toggle reads the view's checked state, not the model; binding has just made
                // the two equal.
                if (!holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).isChecked) {
                    val unwrappedDrawable: Drawable = AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)!!
                    val wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable)
                    DrawableCompat.setTint(wrappedDrawable, Color.parseColor(GlobalApplication.abfallTintColor))
                    holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setCheckMarkDrawable(wrappedDrawable)
                    holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).isChecked = true
                    abfallInnerItem.isSelected = true
                    checkedItems.add(abfallInnerItem)
                } else {
                    holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).setCheckMarkDrawable(android.R.color.transparent)
                    holder.view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView).isChecked = false
                    abfallInnerItem.isSelected = false
                    checkedItems.remove(abfallInnerItem)
                }
                Timber.logMessage("TimberOut", "clikjkkik  onClick " + position)
                Timber.logMessage("TimberOut", "aftercheckedItems $checkedItems.size" + checkedItems.size)
                // Called after the model flag and checkedItems are updated, so the listener sees
                // the new state.
                listener.invoke(abfallInnerItem)
            }
        })
    }

    inner class CustomAbfallTypeFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val itemTextView: CheckedTextView
        init {
            itemTextView = view.findViewById<CheckedTextView>(R.id.abfall_filter_item_textView)
            itemTextView.setOnClickListener(this)
        }
        override fun onClick(v: View?) {
            mItemClickListener.onItemClick(v!!, layoutPosition)
        }
    }
    fun setItemClickListener(ic: AbfallFilterItemClickListener) {
        mItemClickListener = ic
    }
}
