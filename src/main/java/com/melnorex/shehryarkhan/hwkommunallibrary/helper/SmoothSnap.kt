package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls [recyclerView] smoothly until the row at [position] stands at the top of the list;
 * [millisecondsPerInch] sets the speed (larger is slower).
 */
fun RecyclerView.smoothSnapToPosition(recyclerView: RecyclerView, context: Context, position: Int, millisecondsPerInch: Float = 25f) {
    val scroller = object : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference() = SNAP_TO_START
        override fun getHorizontalSnapPreference() = SNAP_TO_START
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics) = millisecondsPerInch / displayMetrics.densityDpi
    }
    scroller.targetPosition = position
    recyclerView.layoutManager?.startSmoothScroll(scroller)
}
