/*
 * Rows are bound by position from gastronomieFilterObject, and each bind rebuilds the row's
 * checked look from the item's isSelected, so the state survives recycling. checkedItems starts
 * empty and records only taps made through this adapter.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView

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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

/**
 * The categories as checkable rows. A tap toggles isSelected in the passed item, keeps checkedItems
 * in step and then calls listener.
 */
class GastronomieFilterItemsListAdapter(
    private val activity: Activity,
    private val gastronomieFilterObject: List<GastronomieFilterSelectedDataModel?>,
    private var dashboardItem: DashboardEntity? = null,
    val listener: (GastronomieFilterSelectedDataModel) -> Unit
) : RecyclerView.Adapter<GastronomieFilterItemsListAdapter.CustomGastronomieFilterViewHolder>() {

    private lateinit var mItemClickListener: NewsFilterItemClickListener

    /**
     * An item already selected when bound is not in this list until it is unchecked and then
     * checked again by taps.
     */
    var checkedItems: ArrayList<GastronomieFilterSelectedDataModel?> = ArrayList()

    inner class CustomGastronomieFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CustomGastronomieFilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false))

    override fun getItemCount() = gastronomieFilterObject.size

    override fun onBindViewHolder(holder: CustomGastronomieFilterViewHolder, position: Int) {
        // Entries must not be null, because !! throws on a null entry; a null isSelected counts as
        // unchecked.
        val gastronomieInnerItem = gastronomieFilterObject[position]!!
        holder.itemTextView.text = gastronomieInnerItem.title
        setChecked(holder.itemTextView, gastronomieInnerItem.isSelected ?: false)
        holder.itemTextView.setOnClickListener {
            // The new state comes from the view, not the model; setChecked on each bind keeps the
            // two in step.
            val checked = !holder.itemTextView.isChecked
            setChecked(holder.itemTextView, checked)
            gastronomieInnerItem.isSelected = checked
            // add and remove use data class equality on title and id, so remove drops the first
            // equal entry and isSelected plays no part.
            if (checked) checkedItems.add(gastronomieInnerItem) else checkedItems.remove(gastronomieInnerItem)
            listener(gastronomieInnerItem)
        }
    }

    // A checked row shows the check mark in the gastronomy tint
    private fun setChecked(textView: CheckedTextView, checked: Boolean) {
        if (checked) {
            // The check mark is wrapped and tinted with gastronomieTintColor each time a row is
            // checked.
            val drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)!!)
            DrawableCompat.setTint(drawable, Color.parseColor(GlobalApplication.gastronomieTintColor))
            textView.checkMarkDrawable = drawable
        } else {
            // A transparent colour resource as the check mark drawable shows no mark.
            textView.setCheckMarkDrawable(android.R.color.transparent)
        }
        // isChecked is set after the drawable, and it is the value the next tap reads.
        textView.isChecked = checked
    }

    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        mItemClickListener = ic
    }
}
