/*
 * Shows a place's GeoMapIIKategorienEntity list as chips: rows inflate the news category chip
 * layout into GeoMapIICategoryItemHolder together with the dashboard items, and binding hands over
 * only the category's name.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIKategorienEntity

/** The category chips of one place, each showing the category's name. */
class GeoMapIICategoryItemAdapter(
    private val kategorien: List<GeoMapIIKategorienEntity>,
    private val dashboardItem: DashboardEntity?,
    private val dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.Adapter<GeoMapIICategoryItemHolder>() {

    /**
     * dashboardItem has no default and must be passed, though null is allowed; the microsite item
     * defaults to null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GeoMapIICategoryItemHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.news_category_item, parent, false),
        dashboardItem, dashboardMicrositeItem
    )

    override fun getItemCount() = kategorien.size

    override fun onBindViewHolder(holder: GeoMapIICategoryItemHolder, position: Int) {
        // The category's icon is not read here; two categories with the same name show as two
        // equal chips.
        holder.bindTo(kategorien[position].bezeichnung)
    }
}
