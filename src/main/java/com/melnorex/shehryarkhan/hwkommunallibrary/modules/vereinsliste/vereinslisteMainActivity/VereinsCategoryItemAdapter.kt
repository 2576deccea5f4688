/*
 * Binds each category string of one club to a chip row inflated from news_category_item. The two
 * optional dashboard entities are handed to every holder it creates.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity

/** The category chips of one club. */
class VereinsCategoryItemAdapter(
    private val categories: List<String>,
    private val dashboardItem: DashboardEntity? = null,
    private val dashboardMicrositeLayoutItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<VereinsCategoryItemHolder>() {

    /**
     * Every new holder gets the same two dashboard entities, which stay null when the adapter was
     * built without them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VereinsCategoryItemHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.news_category_item, parent, false),
        dashboardItem, dashboardMicrositeLayoutItem
    )

    /**
     * An empty category list gives no rows.
     */
    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: VereinsCategoryItemHolder, position: Int) {
        // Only the category text is bound per position, and position lies within 0 until
        // categories.size.
        holder.bindTo(categories[position])
    }
}
