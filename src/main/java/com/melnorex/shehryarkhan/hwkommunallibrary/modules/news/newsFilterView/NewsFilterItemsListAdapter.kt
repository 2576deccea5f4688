/*
 * Shows filter options as checkable rows in a RecyclerView and tracks which ones the user ticks.
 * Each bind sets the row's text, checked state and tinted check mark from the item's isSelected
 * flag. It then installs a click handler that flips the view, the item's isSelected and
 * checkedItems together, and passes the item to the listener lambda given at construction.
 * isSelected is changed on the caller's own objects, so the caller's list reflects the taps.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView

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

import kotlinx.android.synthetic.main.news_filter_item.view.*

 class NewsFilterItemsListAdapter(
    private var activity: Activity,
    private val newsFilterObject: List<NewsFilterSelectedDataModel?>,
    private var dashboardItem: DashboardEntity? = null, val listener: (NewsFilterSelectedDataModel) -> Unit
) : RecyclerView.Adapter<NewsFilterItemsListAdapter.CustomNewsFilterViewHolder>() {

    // Set only through setItemClickListener and read only by the holder's own click handler.
    lateinit private var mItemClickListener: NewsFilterItemClickListener
    // Items turned on by taps in this adapter, in tap order; turning an item off removes it again.
    var checkedItems = ArrayList<NewsFilterSelectedDataModel?>()

    inner class CustomNewsFilterViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        private val itemTextView: CheckedTextView = view.findViewById(R.id.news_filter_item_textView)


        // onBindViewHolder sets its own listener on this same view, which replaces this one once
        // the row is bound.
        init {

            itemTextView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            mItemClickListener.onItemClick(v!!, layoutPosition)
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CustomNewsFilterViewHolder {
        val inflater = LayoutInflater.from(activity)
        var v: View

        v = inflater.inflate(
            R.layout.news_filter_item,
            parent, false
        )


        return CustomNewsFilterViewHolder(v)
    }


    override fun getItemCount(): Int {
        return newsFilterObject.size
    }


    override fun onBindViewHolder(holder: CustomNewsFilterViewHolder, position: Int) {
        val newsInnerItem = newsFilterObject.get(position)

        holder.view.news_filter_item_textView.text = newsInnerItem?.title.toString()
        holder.view.news_filter_item_textView.isChecked = newsInnerItem?.isSelected ?: false

        // Items must be non-null here, because the !! throws for a null entry. Both branches set
        // the mark explicitly, since a recycled row still holds the previous item's drawable.
        if (newsInnerItem?.isSelected!!) {
            val checkMark = AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)
            // parseColor throws if newsTintColor is not a valid colour string.
            val wrapDrawable = DrawableCompat.wrap(checkMark!!)
            DrawableCompat.setTint(
                wrapDrawable,
                Color.parseColor(GlobalApplication.newsTintColor)
            )
            holder.view.news_filter_item_textView.setCheckMarkDrawable(wrapDrawable)
            holder.view.news_filter_item_textView.isChecked = true
        } else {
            holder.view.news_filter_item_textView.setCheckMarkDrawable(android.R.color.transparent)
            holder.view.news_filter_item_textView.isChecked = false
        }

        // Tapping toggles the item's selection and keeps checkedItems in sync
        holder.view.news_filter_item_textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Timber.logMessage("TimberOut", "beforecheckedItems "+checkedItems+".size"+checkedItems.size)
                // The view's checked state, copied from isSelected during bind, picks the
                // direction. For example, an unselected row becomes checked, gets isSelected true
                // and is appended to checkedItems.
                if(!holder.view.news_filter_item_textView.isChecked){
                    val checkMark = AppCompatResources.getDrawable(activity, R.drawable.ic_check_mark)
                    val wrapDrawable = DrawableCompat.wrap(checkMark!!)
                    DrawableCompat.setTint(
                        wrapDrawable,
                        Color.parseColor(
                            GlobalApplication.newsTintColor
                        )
                    )
                    holder.view.news_filter_item_textView.setCheckMarkDrawable(wrapDrawable)
                    holder.view.news_filter_item_textView.isChecked = true


                    newsInnerItem?.isSelected = true
                    checkedItems.add(newsInnerItem!!)


                }else{
                    holder.view.news_filter_item_textView.setCheckMarkDrawable(android.R.color.transparent)
                    holder.view.news_filter_item_textView.isChecked = false

                    newsInnerItem?.isSelected = false
                    // remove drops the first equal element, so an item added by an earlier tap
                    // leaves the list.
                    checkedItems.remove(newsInnerItem!!)
                }

                // position is the value captured when the row was bound.
                Timber.logMessage("TimberOut", "clikjkkik  onClick "+position)
                Timber.logMessage("TimberOut", "aftercheckedItems "+checkedItems+".size"+checkedItems.size)
                // The listener runs after the change, so it sees the item's new isSelected value.
                listener(newsInnerItem!!)

            }
        })

    }

    // Must be called before a holder click reaches onClick, because mItemClickListener is
    // lateinit.
    fun setItemClickListener(ic: NewsFilterItemClickListener) {
        mItemClickListener = ic


    }


}
