/*
 * Binds each category of a news entry to a centred label whose colours come from the microsite
 * entity or from GlobalApplication. When the list uses a FlexboxLayoutManager, the labels stretch
 * to share their line.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity

/**
 * One label per category of a news entry: text in the microsite's (or the layout's) label colour,
 * on a rounded background in the news tint when a dashboard item is given.
 */
class NewsCategoryItemAdapter(
    private val categories: List<NewsCategory>,
    private val dashboardItem: DashboardEntity? = null,
    private val dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<NewsCategoryItemAdapter.CategoryHolder>() {

    class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.news_category_item_textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder =
        CategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.news_category_item, parent, false))

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val textView = holder.textView
        textView.text = categories[position].bezeichnung
        // The microsite's colour takes precedence over the layout colour. Either one must be a
        // string Color.parseColor accepts, such as "#RRGGBB", or binding throws.
        textView.setTextColor(Color.parseColor(dashboardMicrositeItem?.categoryLabelTextColor ?: GlobalApplication.categoryLabelTextColorLayout))
        // Without a dashboard item the row keeps the background from news_category_item. The
        // choice is the same for every row of one adapter, so recycled rows never mix backgrounds.
        if (dashboardItem != null) {
            val background = GradientDrawable()
            // The radius is in pixels, not dp.
            background.cornerRadius = 29f
            background.setColor(Color.parseColor(GlobalApplication.newsTintColor))
            textView.background = background
        }
        textView.gravity = Gravity.CENTER
        val layoutParams = textView.layoutParams
        // Only rows laid out by flexbox carry flexGrow. With a value of 1, the labels of a line
        // split its spare width among themselves.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1.0f
        }
    }
}
