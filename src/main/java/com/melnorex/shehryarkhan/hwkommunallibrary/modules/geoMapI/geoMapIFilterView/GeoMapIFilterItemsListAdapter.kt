/*
 * Shows filter options as checkable rows and lets the user toggle each one. Each row's text and
 * check mark come from the item's title and isSelected, and selected rows get a check mark tinted
 * with the app-wide geomap colour. A tap flips the row and writes the new state back into the
 * item's isSelected. It also keeps checkedItems in step and hands the item to the listener lambda.
 * The holder can forward clicks to a NewsFilterItemClickListener, which must first be given
 * through setItemClickListener.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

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

class GeoMapIFilterItemsListAdapter(
    private var activity: Activity,
    private val geoMapIFilterObject: List<GeoMapIFilterSelectedDataModel?>,
    private var dashboardItem: DashboardEntity? = null,
    val listener: (GeoMapIFilterSelectedDataModel) -> Unit
) :
    RecyclerView.Adapter<GeoMapIFilterItemsListAdapter.CustomGeoMapIFilterViewHolder>() {

    /**
     * Set only by setItemClickListener; if the holder's onClick runs before that, reading this
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mItemClickListener: NewsFilterItemClickListener

    /**
     * Records only toggles made by taps in this adapter and starts empty, so items already
     * selected when bound are absent until a tap turns them on.
     */
    var checkedItems: ArrayList<GeoMapIFilterSelectedDataModel?> = ArrayList()

    inner class CustomGeoMapIFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        private val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView)

        init {
            itemTextView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {

            // Passes the tapped view and its current layout position; v!! throws if the view is
            // null.
            mItemClickListener.onItemClick(v!!, layoutPosition)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoMapIFilterItemsListAdapter.CustomGeoMapIFilterViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false)
        return CustomGeoMapIFilterViewHolder(view)
    }

    /**
     * The count includes null entries, and binding any of them throws at the !! below.
     */
    override fun getItemCount() = geoMapIFilterObject.size

    override fun onBindViewHolder(
        holder: GeoMapIFilterItemsListAdapter.CustomGeoMapIFilterViewHolder,
        position: Int
    ) {

        // Null entries are not allowed here: the !! throws a NullPointerException when the row is
        // bound.
        val geoMapIFilterObjectItemData = geoMapIFilterObject[position]!!
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).text =
            geoMapIFilterObjectItemData.title.toString()

        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
            geoMapIFilterObjectItemData.isSelected


        // Re-applies the whole visual state on every bind because holders are recycled, and a
        // reused row may still show the previous item's mark.
        if (geoMapIFilterObjectItemData.isSelected) {
            val checkMarkDrawable =
                AppCompatResources.getDrawable(
                    activity,
                    R.drawable.ic_check_mark
                )
            // Wrapping before tinting lets DrawableCompat apply the tint on every API level;
            // getDrawable returning null would throw at the !!.
            val wrappedDrawable = DrawableCompat.wrap(checkMarkDrawable!!)
            // Color.parseColor throws IllegalArgumentException unless geomapOneTintColor is a
            // colour string it accepts, such as "#RRGGBB".
            DrawableCompat.setTint(wrappedDrawable, Color.parseColor(GlobalApplication.geomapOneTintColor))
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .setCheckMarkDrawable(wrappedDrawable)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
                true
        } else {

            // Clears the visible mark by passing a transparent colour resource as the check-mark
            // drawable.
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                .setCheckMarkDrawable(android.R.color.transparent)
            holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
                false
        }


        // A view keeps only one click listener, so this one takes the place of the listener the
        // holder set in its init.
        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Timber.logMessage(
                    "TimberOut",
                    "beforecheckedItems $checkedItems.size${checkedItems.size}"
                )

                    // The choice follows the view's checked state, which binding set from
                    // isSelected, so tapping a selected row unchecks it.
                    if (
                        !holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked
                    ) {
                        val checkMarkDrawable =
                            AppCompatResources.getDrawable(
                                activity,
                                R.drawable.ic_check_mark
                            )
                        val wrappedDrawable = DrawableCompat.wrap(checkMarkDrawable!!)
                        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(GlobalApplication.geomapOneTintColor))
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                            .setCheckMarkDrawable(wrappedDrawable)
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
                            true
                        // Writing isSelected back into the item keeps the tick in place when the
                        // row is rebound after scrolling.
                        geoMapIFilterObjectItemData.isSelected = true
                        checkedItems.add(geoMapIFilterObjectItemData)
                    } else {

                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView)
                            .setCheckMarkDrawable(android.R.color.transparent)
                        holder.view.findViewById<CheckedTextView>(R.id.news_filter_item_textView).isChecked =
                            false
                        geoMapIFilterObjectItemData.isSelected = false
                        // Removes one equal entry if present; unchecking an item that was already
                        // selected when bound leaves checkedItems unchanged.
                        checkedItems.remove(geoMapIFilterObjectItemData)
                    }
                    Timber.logMessage("TimberOut", "clikjkkik  onClick $position")

                    Timber.logMessage(
                    "TimberOut",
                    "aftercheckedItems " + checkedItems + ".size" + checkedItems.size
                )
                    // Runs after each toggle, so the listener sees the item with isSelected
                    // already holding its new value.
                    listener(geoMapIFilterObjectItemData)
                }
            })


    }

    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        mItemClickListener = ic
    }
}
