/*
 * Binds one calendar category label into a chip-like TextView arranged by a Flexbox layout
 * manager. Text color comes from the microsite entity when one was given, otherwise from a global
 * layout color. When a dashboard entity is given, the background becomes a rounded shape filled
 * with the calendar tint color. All colors are strings parsed by Color.parseColor, which throws on
 * a malformed value.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.shape.MaterialShapeDrawable
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity

class CalendarCategoryItemHolder(itemView: View, private var dashboardItem: DashboardEntity?=null, private var dashboardMicrositeItem : MicrositelayoutEntity?= null) : RecyclerView.ViewHolder(itemView)
{

    private val textView: TextView = itemView.findViewById(R.id.news_category_item_textView)
    /**
     * The string argument becomes the label text; nothing is loaded from resources.
     */
    internal fun bindTo(drawableRes: String)
    {
        textView.text = drawableRes
        val materialShapeDrawable = MaterialShapeDrawable()


        var roundedBackground = GradientDrawable()
        // The radius is in pixels, so the rounding looks smaller on denser screens.
        roundedBackground.cornerRadius=29f


        // The let block ends with setTextColor, which returns Unit, so the run fallback runs only
        // when the microsite entity is null.
        dashboardMicrositeItem?.let {
            this.dashboardMicrositeItem = it

            Timber.logMessage("MicrositeItemFD", "categoryLabelTextColor: ${dashboardMicrositeItem!!.categoryLabelTextColor} ${this.javaClass.name}")

            val labelColor = Color.parseColor(dashboardMicrositeItem!!.categoryLabelTextColor)
            textView.setTextColor(labelColor)

        }?:kotlin.run {
            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")

            val labelColor = Color.parseColor(GlobalApplication.categoryLabelTextColorLayout)
            textView.setTextColor(labelColor)

        }


        // Only the entity's presence is checked and none of its fields are read; without it the
        // layout's own background stays.
        dashboardItem?.let {
            textView.setBackgroundColor(Color.parseColor(GlobalApplication.calendarTintColor))
            roundedBackground.setColor(Color.parseColor(GlobalApplication.calendarTintColor))
            textView.background = roundedBackground
        }?:kotlin.run {
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
        }


        // align the text in the center of textview
        textView.gravity = Gravity.CENTER

        // let the item grow to fill its flex line
        val layoutParams = textView.layoutParams
        // A grow of 1 makes the chips in a flex line share the leftover width; with other layout
        // managers the params are left untouched.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.setFlexGrow(1.0f)
        }

    }

}
