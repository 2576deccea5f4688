/*
 * Styles one category label in a RecyclerView row: it sets the text, then the text color from the
 * microsite entity if one was given, or else from the app-wide default. Only when a dashboard
 * entity is given does the label get a rounded background in the global tint color. Last, it is
 * centred and allowed to grow inside a flexbox row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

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

class FirmenCategoryItemHolder(itemView: View,
                               private var dashboardItem: DashboardEntity? = null,
                               private var dashboardMicrositeItem: MicrositelayoutEntity? = null) : RecyclerView.ViewHolder(itemView) {


    /**
     * The cast throws when the holder is built if the row layout lacks a TextView with this id.
     */
    private val textView = itemView.findViewById(R.id.news_category_item_textView) as TextView


    // Fill out subviews and other properties with the model data
    internal fun bindTo(drawableRes: String) {

        textView.text = drawableRes
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = 29.0F


        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so both
        // color sources must hold valid color strings.
        dashboardMicrositeItem?.also {

            dashboardMicrositeItem = it
            Timber.logMessage("MicrositeItemFD", "categoryLabelTextColor: ${dashboardMicrositeItem!!.categoryLabelTextColor} ${javaClass.name}")
            textView.setTextColor(Color.parseColor(dashboardMicrositeItem!!.categoryLabelTextColor))

        }  ?: run { Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")
            textView.setTextColor(Color.parseColor(GlobalApplication.categoryLabelTextColorLayout)) }


        // Only whether dashboardItem is null matters here; its fields are not read.
        dashboardItem?.also {
            textView.setBackgroundColor(Color.parseColor(GlobalApplication.firmenTintColor))
            gradientDrawable.setColor(Color.parseColor(GlobalApplication.firmenTintColor))
            // This drawable replaces the plain background color set two lines above, so the
            // rounded corners are what shows.
            textView.background = gradientDrawable
        } ?: run { Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}") }

        textView.gravity = Gravity.CENTER


        val layoutParams = textView.layoutParams

        // Only flexbox rows get flexGrow; under any other layout manager the params are left
        // unchanged.
        if (layoutParams is FlexboxLayoutManager.LayoutParams) {
            layoutParams.flexGrow = 1.0f //set to 1.0f for justified.
        }


    }


}
