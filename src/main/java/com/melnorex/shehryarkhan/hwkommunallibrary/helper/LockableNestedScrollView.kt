/*
 * Gates both touch entry points on one flag. While the flag is false, the view neither handles
 * touches itself nor intercepts them from its children.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView whose scrolling can be switched off, e.g. while a finger moves a map inside it.
 */
class LockableNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Renames the property setter on the JVM so it does not clash with setScrollingEnabled below,
     * which has the same signature.
     */
    @set:JvmName("setScrollingEnabledValue")
    var isScrollingEnabled = true

    fun setScrollingEnabled(enabled: Boolean) {
        isScrollingEnabled = enabled
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = isScrollingEnabled && super.onTouchEvent(ev)

    /**
     * The && short-circuits, so while locked the parent class never sees the event.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isScrollingEnabled && super.onInterceptTouchEvent(ev)
}
