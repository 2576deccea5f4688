/*
 * Binds one category string per row from categories, in list order; the row count is the list
 * size.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity

/** The category chips of one company. */
class FirmenCategoryItemAdapter(
    private val categories: List<String>,
    private val dashboardItem: DashboardEntity? = null,
    private val dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<FirmenCategoryItemHolder>() {

    /**
     * Each holder is built from news_category_item and gets both dashboard entries, which may be
     * null. With attachToRoot false, RecyclerView itself adds the view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FirmenCategoryItemHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.news_category_item, parent, false),
        dashboardItem, dashboardMicrositeItem
    )

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: FirmenCategoryItemHolder, position: Int) {
        // The position indexes categories directly, so the list must not change without notifying
        // the adapter.
        holder.bindTo(categories[position])
    }
}
