/*
 * Shows a list of filter entries as checkable text rows and keeps each row's tick in step with the
 * item's isSelected flag. onBindViewHolder draws a row from the item's title and flag, then
 * installs a click handler for that row. The handler flips the tick, writes the new flag back into
 * the same item object, adds the item to checkedItems or removes it, and then passes the item to
 * the listener lambda. The items are the caller's objects, so flags changed here are visible to
 * anyone holding that list. The tick is a drawable tinted with GlobalApplication.firmenTintColor.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import android.app.Activity
import android.graphics.Color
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

class FirmenFilterItemsListAdapter(
    private val activity: Activity,
    private val firmenFilterObject: List<FirmenFilterSelectedDataModel?>,
    private var dashboardItem: DashboardEntity? = null,
    val listener: (FirmenFilterSelectedDataModel?) -> Unit
) :
    RecyclerView.Adapter<FirmenFilterItemsListAdapter.CustomFirmenFilterViewHolder>() {

    /**
     * Must be set through setItemClickListener before the holder's init-time click handler runs,
     * because reading a lateinit property before it is assigned throws.
     */
    private lateinit var mItemClickListener: NewsFilterItemClickListener

    /**
     * Holds the items switched on by clicks in this adapter. Rows that arrive already selected are
     * only added here after they are clicked off and then on again.
     */
    var checkedItems:ArrayList<FirmenFilterSelectedDataModel?> = ArrayList()

    inner class CustomFirmenFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        private val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView)

        init {
            itemTextView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // layoutPosition is the row's position in the current layout pass, and it is passed to
            // the registered listener together with the clicked view.
            mItemClickListener.onItemClick(view!!, layoutPosition)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CustomFirmenFilterViewHolder {
        val view =
            LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false)
        return CustomFirmenFilterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return firmenFilterObject.size
    }

    override fun onBindViewHolder(holder: CustomFirmenFilterViewHolder, position: Int) {

        val firmenInnerItem = firmenFilterObject[position]
        // A null item or a null title shows as the text "null", because toString on a nullable
        // value returns that string.
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).text =firmenInnerItem?.title.toString()
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked = firmenInnerItem?.isSelected ?: false

        // Requires a non-null item whose isSelected is non-null. Both branches reset the tick
        // drawable and the checked state because a recycled holder still shows the previous row's
        // look.
        if(firmenInnerItem?.isSelected!!){
            val drawable = AppCompatResources.getDrawable(this@FirmenFilterItemsListAdapter.activity, R.drawable.ic_check_mark)!!
            val tintColor = DrawableCompat.wrap(drawable)
            // Color.parseColor throws IllegalArgumentException if the stored tint string is not a
            // colour format it accepts.
            DrawableCompat.setTint(tintColor, Color.parseColor(GlobalApplication.firmenTintColor))
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .setCheckMarkDrawable(tintColor)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .isChecked = true
        }else{
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .isChecked = false
        }

        // Toggles the selection of the item and keeps checkedItems in sync
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).setOnClickListener(object : View.OnClickListener{
            // Each bind replaces the listener the holder set in init. The toggle decision uses the
            // view's current checked state, not the item's flag.
            override fun onClick(v: View?) {

                Timber.logMessage("TimberOut", "beforecheckedItems " + checkedItems + ".size" + checkedItems.size)
                if (!holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                        .isChecked
                ) {
                    val drawable = AppCompatResources.getDrawable(this@FirmenFilterItemsListAdapter.activity, R.drawable.ic_check_mark)!!
                    val tintColor = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(tintColor, Color.parseColor(GlobalApplication.firmenTintColor))
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                        .setCheckMarkDrawable(tintColor)
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                        .isChecked = true

                    // Writing the flag into the item makes a later rebind of this row draw it as
                    // checked.
                    firmenInnerItem.isSelected = true
                    checkedItems.add(firmenInnerItem)
                } else {
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                        .setCheckMarkDrawable(android.R.color.transparent)
                    holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                        .isChecked = false

                    firmenInnerItem.isSelected = false
                    // If the item is not in checkedItems, remove leaves the list unchanged.
                    checkedItems.remove(firmenInnerItem)
                }
                // position is the value captured when the row was bound, so it can differ from the
                // row's current adapter position after items move.
                Timber.logMessage("TimberOut", "clikjkkik  onClick " + position)
                Timber.logMessage(
                    "TimberOut",
                    "aftercheckedItems " + checkedItems + ".size" + checkedItems.size
                )
                // Runs after the view, the flag and checkedItems have all been updated, so the
                // callback sees the new state.
                listener(firmenInnerItem)
            }
        })

    }

    /**
     * Sets the target for the holder's init-time click handler. Call it before any row can be
     * clicked.
     */
    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        mItemClickListener = ic
    }

}
