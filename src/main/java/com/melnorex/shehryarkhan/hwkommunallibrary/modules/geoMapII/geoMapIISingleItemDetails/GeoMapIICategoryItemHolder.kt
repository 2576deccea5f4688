/*
 * Binds one category label in a RecyclerView. If the microsite entity is present it sets the text
 * color, otherwise a global color does. A non-null dashboard entity adds a rounded background in
 * the global tint. Under Flexbox params each label grows to fill free row space.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity

/**
 * Both entities default to null and are checked separately in bindTo, so either, both or neither
 * may be given.
 */
class GeoMapIICategoryItemHolder internal constructor(itemView: View, private var dashboardItem: DashboardEntity? = null, private var dashboardMicrositeItem: MicrositelayoutEntity? = null)
    : RecyclerView.ViewHolder(itemView) {
    private val textView: TextView = itemView.findViewById(R.id.news_category_item_textView)
    /**
     * Shows drawableRes as the label text. Color.parseColor throws IllegalArgumentException if any
     * color string used here is not a valid color.
     */
    internal fun bindTo(drawableRes: String) {
        textView.text = drawableRes

        val shape = GradientDrawable()
        // GradientDrawable takes this radius in pixels, so the curve does not scale with screen
        // density.
        shape.cornerRadius = 29F

        if (dashboardMicrositeItem != null) {
            this.dashboardMicrositeItem = dashboardMicrositeItem!!
            Timber.logMessage("MicrositeItemFD", "categoryLabelTextColor: " + dashboardMicrositeItem!!.categoryLabelTextColor + " " + javaClass.name)
            textView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.categoryLabelTextColor))
        } else {
            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: " + GlobalApplication.categoryLabelTextColorLayout)
            textView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout))
        }

        if (dashboardItem != null) {
            textView.setBackgroundColor(Color.parseColor(GlobalApplication.geomapTwoTintColor))
            shape.setColor(Color.parseColor(GlobalApplication.geomapTwoTintColor))
            // The shape carries the same tint, so the label keeps its color and gains rounded
            // corners.
            textView.background = shape
        } else {
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + javaClass.name)
        }

        textView.gravity = Gravity.CENTER

        //Setting param to give every text view equal space.
        val params = textView.layoutParams
        // Only Flexbox params have flexGrow, so other parents skip this step. With flexGrow 1 on
        // every label, leftover width splits equally: two labels with 20px spare get 10px each.
        if (params is FlexboxLayoutManager.LayoutParams) {
            val flexboxLp = params
            flexboxLp.flexGrow = 1.0f
        }
    }

}
