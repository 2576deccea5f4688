/*
 * Lists a place's GeoMapIIDateienEntity files by name: each row inflates geo_map_data_item, its
 * holder keeps the one text view, and binding writes the name and, only when a dashboard item was
 * given, the global geo map II tint.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIDateienEntity

/** The files of one place, one row each with the file's name; with a dashboard item the name takes the map's tint. */
class GeoMapIIDataItemAdapter(
    private val dateien: List<GeoMapIIDateienEntity>,
    private val dashboardItem: DashboardEntity?
) : RecyclerView.Adapter<GeoMapIIDataItemAdapter.DataItemHolder>() {

    class DataItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.geo_map_data_item_textView)
    }

    /**
     * No click listener is set here, so this adapter does not use the file's url.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DataItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.geo_map_data_item, parent, false))

    override fun getItemCount() = dateien.size

    override fun onBindViewHolder(holder: DataItemHolder, position: Int) {
        holder.textView.text = dateien[position].bezeichnung
        if (dashboardItem != null) {
            // Color.parseColor throws IllegalArgumentException unless geomapTwoTintColor is a
            // colour string such as "#FF0000"; without a dashboard item the text keeps the
            // layout's colour.
            holder.textView.setTextColor(Color.parseColor(GlobalApplication.geomapTwoTintColor))
        }
    }
}
