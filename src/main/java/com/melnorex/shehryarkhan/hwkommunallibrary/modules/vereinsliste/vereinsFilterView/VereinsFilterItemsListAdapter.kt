/*
 * Shows club filter categories as checkable rows. Each tap keeps three things in step: the row's
 * check mark, the item's isSelected flag and the checkedItems list, and only then calls listener.
 * Binding draws the check from isSelected, so a recycled row follows its item rather than the
 * view's last state. checkedItems starts empty and records only taps made in this adapter.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView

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
class VereinsFilterItemsListAdapter(
    private val activity: Activity,
    private val vereinsFilterObject: List<VereinsFilterSelectedDataModel?>,
    private var dashboardItem: DashboardEntity? = null,
    val listener: (VereinsFilterSelectedDataModel) -> Unit
) : RecyclerView.Adapter<VereinsFilterItemsListAdapter.CustomVereinsFilterViewHolder>() {

    /**
     * Set only through setItemClickListener; because it is lateinit, reading it before that call
     * throws.
     */
    private lateinit var mItemClickListener: NewsFilterItemClickListener

    private val checkedItems: ArrayList<VereinsFilterSelectedDataModel?> = ArrayList()

    /**
     * Returns the live list, not a copy, so later taps change what callers hold.
     */
    fun getCheckedItems() = checkedItems

    inner class CustomVereinsFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CustomVereinsFilterViewHolder(LayoutInflater.from(activity).inflate(R.layout.news_filter_item, parent, false))

    override fun getItemCount() = vereinsFilterObject.size

    override fun onBindViewHolder(holder: CustomVereinsFilterViewHolder, position: Int) {
        // Every entry in vereinsFilterObject must be non-null; a null one throws when its row
        // binds.
        val vereinsInnerItem = vereinsFilterObject[position]!!
        holder.itemTextView.text = vereinsInnerItem.title
        setChecked(holder.itemTextView, vereinsInnerItem.isSelected ?: false)
        holder.itemTextView.setOnClickListener {
            // The new state comes from the view's check, which binding set from isSelected.
            val checked = !holder.itemTextView.isChecked
            setChecked(holder.itemTextView, checked)
            vereinsInnerItem.isSelected = checked
            // An item that was already selected before any tap is not in checkedItems. Unchecking
            // it calls remove, which matches by equals, finds nothing and leaves the list
            // unchanged.
            if (checked) checkedItems.add(vereinsInnerItem) else checkedItems.remove(vereinsInnerItem)
            // isSelected is already updated here, so listener sees the new state.
            listener(vereinsInnerItem)
        }
    }

    // A checked row shows the check mark in the clubs tint
    private fun setChecked(textView: CheckedTextView, checked: Boolean) {
        if (checked) {
            val drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)!!)
            DrawableCompat.setTint(drawable, Color.parseColor(GlobalApplication.vereinsTintColor))
            textView.checkMarkDrawable = drawable
        } else {
            // An unchecked row shows a transparent drawable in place of the mark.
            textView.setCheckMarkDrawable(android.R.color.transparent)
        }
        textView.isChecked = checked
    }

    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        mItemClickListener = ic
    }
}
