/*
 * A RecyclerView holder that shows one gastronomie category label as a centered, rounded tag. The
 * text color comes from the microsite layout entity when one is given, otherwise from a global app
 * value. The rounded tint background is applied only when a dashboard item was passed. Under a
 * FlexboxLayoutManager the label stretches to fill its row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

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
 * The dashboard item is only checked for null, while the microsite item supplies the label text
 * color.
 */
class GastronomieCategoryItemHolder(itemView: View,
                                    private var dashboardItem: DashboardEntity? = null,
                                    private var dashboardMicrositeItem: MicrositelayoutEntity? = null) : RecyclerView.ViewHolder(itemView) {

    private val textView = itemView.findViewById<TextView>(R.id.news_category_item_textView)

    /**
     * The given string is shown as the label text; the colors depend only on which entities the
     * holder was built with.
     */
    internal fun bindTo(drawableRes: String) {
        textView.text = drawableRes
        val shape = GradientDrawable()
        // GradientDrawable takes its corner radius in pixels, and this shape is only filled and
        // used in the dashboard-item branch below.
        shape.cornerRadius = 29f


        if (dashboardMicrositeItem != null){
            dashboardMicrositeItem?.let {
                dashboardMicrositeItem = it
                Timber.logMessage("MicrositeItemFD", "categoryLabelTextColor: " + it.categoryLabelTextColor + " " + javaClass.name)
                // Color.parseColor throws IllegalArgumentException if the stored value is not a
                // color string such as "#RRGGBB".
                textView.setTextColor(Color.parseColor(it.categoryLabelTextColor))
            }

        } else {
            // Without microsite layout, fall back to the global label color
            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: " + GlobalApplication.categoryLabelTextColorLayout)
            textView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout))
        }


        if(dashboardItem != null){
            textView.setBackgroundColor(Color.parseColor(GlobalApplication.gastronomieTintColor))

            // The shape gets the same tint, so the label keeps the color with rounded corners once
            // the shape becomes its background.
            shape.setColor(Color.parseColor(GlobalApplication.gastronomieTintColor))
            textView.background = shape

        } else {
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: " + this.javaClass.name)
        }

        textView.gravity = Gravity.CENTER
        val layoutParams = textView.layoutParams
        // flexGrow 1 lets each label share leftover row width, but only when the holder is laid
        // out by Flexbox.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1f
        }
    }
}
