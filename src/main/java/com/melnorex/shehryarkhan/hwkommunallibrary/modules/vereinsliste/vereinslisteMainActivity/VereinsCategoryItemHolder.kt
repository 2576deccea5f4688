/*
 * Binds one category label in a RecyclerView row to a rounded, colored text chip. The text color
 * comes from the microsite item when one was passed to the constructor, and otherwise from a
 * global application setting. The tinted rounded background is applied only when a dashboard item
 * was passed. Inside a flexbox layout the chip also grows to share its line's spare width.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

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

class VereinsCategoryItemHolder(
    itemView: View,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * Looked up once per holder, so each bind restyles the same view instead of searching the
     * hierarchy again.
     */
    private val textView: TextView = itemView.findViewById(R.id.news_category_item_textView)
    /**
     * The string parameter is shown directly as the label text.
     */
    internal fun bindTo(drawableRes: String) {
        textView.text = drawableRes
        // GradientDrawable takes the radius in pixels; a new shape is built on each bind, so
        // recycled chips never share one mutable drawable.
        val cornerRadius = 29f
        val shape = GradientDrawable()
        shape.cornerRadius = cornerRadius
        if (dashboardMicrositeItem != null) {
            dashboardMicrositeItem = dashboardMicrositeItem
            Timber.logMessage(
                "MicrositeItemFD",
                "categoryLabelTextColor: ${dashboardMicrositeItem!!.categoryLabelTextColor} ${this::class.java.name}"
            )
            // Color.parseColor throws IllegalArgumentException when the string is not a format it
            // accepts, such as #RRGGBB, which aborts the whole bind.
            textView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.categoryLabelTextColor))
        } else {
            Timber.logMessage(
                "MicrositeItemNull",
                "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}"
            )
            textView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout))

        }

        // Without a dashboard item the view keeps whatever background the layout or an earlier
        // bind left on it, because holders are recycled.
        if (dashboardItem != null) {
            textView.setBackgroundColor(Color.parseColor(GlobalApplication.vereinsTintColor))
            shape.setColor(Color.parseColor(GlobalApplication.vereinsTintColor))
            textView.background = shape
        } else {
            Timber.logMessage(
                "MicrositeItemNull",
                "dashboardMicrositeItem is null: ${this::class.java.name}"
            )
        }

        textView.gravity = Gravity.CENTER

        // A flex grow of 1.0 lets the chips on one flexbox line split the leftover width; under
        // other layout managers the params stay untouched.
        val layoutParams = textView.layoutParams
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            val flexboxLp = layoutParams as FlexboxLayoutManager.LayoutParams
            flexboxLp.setFlexGrow(1.0f)
        }
    }

}
