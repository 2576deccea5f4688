/*
 * Draws the item_divider_shape drawable below every visible child of a RecyclerView, before the
 * children themselves are drawn, spanning the width between the list's paddings.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.helperNotdienste

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * A line under each shown row of a vertical list; collapsed (gone) rows of past duties get none.
 */
class CustomDividerItemDecoration(context: Context, private val orientation: Int) : RecyclerView.ItemDecoration() {
    /**
     * Throws at construction if the drawable cannot be resolved.
     */
    private val divider = ContextCompat.getDrawable(context, R.drawable.item_divider_shape)!!

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (child.visibility == View.GONE) continue
            // Starts below the child's bottom margin, so the line sits in the gap rather than over
            // the row.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
