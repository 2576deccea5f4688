package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import androidx.core.widget.NestedScrollView

/**
 * Calls onScroll whenever the user scrolls down to the bottom of the scroll view, where a list
 * inside it asks for its next page.
 */
abstract class NestedScrollForPagination : NestedScrollView.OnScrollChangeListener {
    abstract fun onScroll()

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val child = v.getChildAt(v.childCount - 1) ?: return
        if (scrollY > oldScrollY && scrollY >= child.measuredHeight - v.measuredHeight) {
            onScroll()
        }
    }
}
