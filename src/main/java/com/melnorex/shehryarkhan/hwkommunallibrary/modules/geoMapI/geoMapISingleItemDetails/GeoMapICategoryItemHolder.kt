/*
 * Binds one category label inside a RecyclerView row, styled for a FlexboxLayoutManager. bindTo
 * sets the text, then takes the text color from the microsite layout when one was passed and
 * otherwise from the GlobalApplication default. When a dashboard item was passed, it also gives
 * the label a rounded background in the geomap tint color. The two optional constructor items are
 * the holder's only state, so every label bound by one holder is styled the same way.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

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

class GeoMapICategoryItemHolder(
    itemView: View,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
) : RecyclerView.ViewHolder(itemView) {

    private val textView: TextView = itemView.findViewById<View>(R.id.news_category_item_textView) as TextView

    /**
     * The string passed in is shown as the label text. Color.parseColor throws
     * IllegalArgumentException if any color string used here is not a valid color.
     */
    internal fun bindTo(drawableRes: String) {
        textView.text = drawableRes
        val shape = GradientDrawable()
        shape.cornerRadius = 29f
        if (dashboardMicrositeItem != null) {
            this.dashboardMicrositeItem = dashboardMicrositeItem
            Timber.logMessage(
                "MicrositeItemFD",
                "categoryLabelTextColor: ${dashboardMicrositeItem!!.categoryLabelTextColor} ${javaClass.name}"
            )
            textView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.categoryLabelTextColor))
        } else {
            Timber.logMessage(
                "MicrositeItemNull",
                "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}"
            )
            textView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout))
        }

        if (dashboardItem != null) {
            textView.setBackgroundColor(Color.parseColor(GlobalApplication.geomapOneTintColor))
            shape.setColor(Color.parseColor(GlobalApplication.geomapOneTintColor))
            // Assigning the shape replaces the plain background color set two lines above, so the
            // label ends up filled with the tint and rounded with a corner radius of 29 pixels.
            textView.background = shape
        } else {
            Timber.logMessage(
                "MicrositeItemNull",
                "dashboardMicrositeItem is null: ${javaClass.name}"
            )
        }

        textView.gravity = Gravity.CENTER
        val layoutParams = textView.layoutParams
        // flexGrow 1 lets the label stretch to share a row's spare width; under any other layout
        // manager the params are left unchanged.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1.0f
        }
    }
}
