/*
 * Turns a list of waste pick-up entries into rows, with null marking the loading row, while paging
 * is driven from outside the RecyclerView. The init block hooks the enclosing scroll view and, on
 * each scroll, asks loadMore for more once the last fully visible row nears the end. isLoading is
 * set there and cleared only by setLoaded, so the owner must call setLoadMore first and setLoaded
 * after each page. abfallObject is kept without a copy and read on every count and bind.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.NestedScrollForPagination
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

/**
 * Shows the pick-up dates (weekday and date, waste type, district). A null entry is the loading
 * row. The list sits in a scroll view, so the next page is asked for when that view reaches its
 * bottom.
 */
class AbfallItemsListAdapter(
    scrollView: LockableNestedScrollView,
    recyclerView: RecyclerView,
    private val activity: Activity,
    private val abfallObject: List<AbfallItemsEntity?>,
    dashboardItem: DashboardEntity? = null,
    dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val VIEW_ITEMTYPE = 0
    private val VIEW_LOADINGTYPE = 1
    /**
     * How near the end a load starts, as in the check below: 20 items with row 15 last fully
     * visible gives 20 <= 20 and loads, while row 14 gives 20 <= 19 and waits.
     */
    internal var visibleThreshold = 5
    internal var isLoading = false
    /**
     * If this is still null when the threshold is reached, no request goes out, but isLoading is
     * still set, so later scrolls stay silent until setLoaded.
     */
    internal var loadMore: ILoadMore? = null
    private val helper = HelperDate()

    init {
        // The RecyclerView must already have a LinearLayoutManager; if it is missing or of another
        // kind, this cast throws.
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        scrollView.setOnScrollChangeListener(object : NestedScrollForPagination() {
            override fun onScroll() {
                // This is -1 when no row is fully visible, so an empty list gives 0 <= 4 and asks
                // for a page at once.
                val lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                if (!isLoading && linearLayoutManager.itemCount <= lastVisibleItem + visibleThreshold) {
                    loadMore?.onLoadMore(lastVisibleItem)
                    // The flag is set after the call, so a setLoaded made inside onLoadMore is
                    // overwritten and the flag stays true.
                    isLoading = true
                }
            }
        })
    }

    fun setLoaded() {
        isLoading = false
    }

    fun setLoadMore(iLoadMore: ILoadMore) {
        loadMore = iLoadMore
    }

    /**
     * The count includes any null loading row still in the list.
     */
    override fun getItemCount(): Int = abfallObject.size

    override fun getItemViewType(position: Int): Int =
        if (abfallObject[position] == null) VIEW_LOADINGTYPE else VIEW_ITEMTYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEMTYPE) {
            AbfallCustomViewHolder(LayoutInflater.from(activity).inflate(R.layout.abfall_item, parent, false))
        } else {
            AbfallLoadingViewHolder(LayoutInflater.from(activity).inflate(R.layout.loading_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AbfallCustomViewHolder) {
            // This entry is not null, because getItemViewType gave this position the item type.
            val item = abfallObject[position]!!
            // Only the text before the first "." is parsed, so "A.B" is parsed as "A"; a null
            // result from the helper throws here.
            val timestamp = helper.getStringToTimestamp(item.datum.date.split(".")[0])!!
            holder.day.text = helper.getOnlyDaySpell(timestamp)
            // Color.parseColor throws IllegalArgumentException if the stored colour text cannot be
            // parsed.
            holder.day.setTextColor(Color.parseColor(GlobalApplication.abfallTintColor))
            holder.date.text = helper.getDateTimeSpellWithoutLeadingZero(timestamp)
            // An empty type list leaves the text empty; two types give "a, b".
            holder.title.text = item.muelltypenEntity.joinToString(", ") { it.bezeichnung }
            holder.location.text = item.bezirkeEntity.joinToString(", ") { it.bezeichnung }
        } else if (holder is AbfallLoadingViewHolder) {
            // SRC_IN keeps the spinner's shape and paints it in the tint colour.
            holder.progressBar.indeterminateDrawable.setColorFilter(
                Color.parseColor(GlobalApplication.progressBarTintColorLayout), PorterDuff.Mode.SRC_IN
            )
        }
    }

    /**
     * The views are looked up once per holder, not on each bind.
     */
    class AbfallCustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val day: TextView = view.findViewById(R.id.abfall_item_day_textView)
        val date: TextView = view.findViewById(R.id.abfall_item_date_textView)
        val title: TextView = view.findViewById(R.id.abfall_item_title_textView)
        val location: TextView = view.findViewById(R.id.abfall_item_location_textView)
    }

    class AbfallLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
    }
}
