package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

/**
 * The categories of the filter screen as check rows. A tap toggles the row's model (isSelected),
 * keeps checkedItems (the categories switched on) in step and then calls listener.
 */
class GeoMapIIFilterItemsListAdapter(
    private var activity: Activity,
    private val geoMapIIFilterObject: List<GeoMapIIFilterSelectedDataModel?>,
    private var dashboardItem: DashboardEntity? = null,
    val listener: (GeoMapIIFilterSelectedDataModel) -> Unit
) : RecyclerView.Adapter<GeoMapIIFilterItemsListAdapter.CustomGeoMapIIFilterViewHolder>() {

    /** Kept as the geo map I adapter keeps it; the row's own click handler does the toggling. */
    private lateinit var mItemClickListener: NewsFilterItemClickListener

    /** The checked categories; the filter screen seeds it with the restored ones. */
    var checkedItems: ArrayList<GeoMapIIFilterSelectedDataModel?> = ArrayList()

    inner class CustomGeoMapIIFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CustomGeoMapIIFilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false))

    override fun getItemCount() = geoMapIIFilterObject.size

    override fun onBindViewHolder(holder: CustomGeoMapIIFilterViewHolder, position: Int) {
        val itemData = geoMapIIFilterObject[position]!!
        holder.itemTextView.text = itemData.title
        showChecked(holder.itemTextView, itemData.isSelected)
        holder.itemTextView.setOnClickListener {
            itemData.isSelected = !holder.itemTextView.isChecked
            showChecked(holder.itemTextView, itemData.isSelected)
            if (itemData.isSelected) checkedItems.add(itemData) else checkedItems.remove(itemData)
            listener(itemData)
        }
    }

    /** A checked row shows the check mark, an unchecked one none. */
    private fun showChecked(textView: CheckedTextView, checked: Boolean) {
        textView.setCheckMarkDrawable(if (checked) R.drawable.ic_check_mark else android.R.color.transparent)
        textView.isChecked = checked
    }

    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        mItemClickListener = ic
    }
}
