/*
 * Shows the section text as a large centred label in a popup window over the anchor view. show
 * swaps in the new text on every call but opens the window only while it is closed, and hide
 * dismisses it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A big letter in the middle of the list. The arguments are resource ids (colour, text size
 * dimen, background drawable, padding dimen) and the typeface.
 */
class SectionLetterPopup(
    context: Context,
    textColorRes: Int,
    textSizeRes: Int,
    typeface: Typeface,
    backgroundRes: Int,
    paddingRes: Int
) : SectionPopup() {

    private val textView = TextView(context).apply {
        setTextColor(context.getColor(textColorRes))
        // The unit is px because getDimension already returns pixels, and a scaled unit would
        // scale the size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(textSizeRes))
        this.typeface = typeface
        setBackgroundResource(backgroundRes)
        val padding = context.resources.getDimensionPixelSize(paddingRes)
        // The horizontal padding is twice the vertical, so a single letter gets a box wider than
        // it is tall.
        setPadding(padding * 2, padding, padding * 2, padding)
        gravity = Gravity.CENTER
    }

    private val popupWindow = PopupWindow(
        textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )

    override fun show(anchor: View, text: String) {
        textView.text = text
        // Opening needs an anchor attached to a window, since the popup uses its window token;
        // before that only the text changes.
        if (!popupWindow.isShowing && anchor.windowToken != null) {
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0)
        }
    }

    override fun hide() {
        popupWindow.dismiss()
    }
}
