package com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes

import android.content.Context
import android.util.AttributeSet

/**
 * The curved view of the details and list screens: ShapeOfView's ArcView, with the arc height also
 * settable in whole pixels and the crop direction settable (CROP_OUTSIDE bulges the arc out,
 * CROP_INSIDE cuts it in; the library keeps the direction as the sign of the arc height).
 */
class ArcView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    io.github.florent37.shapeofview.shapes.ArcView(context, attrs) {

    var arcHeight: Int
        @JvmName("getArcHeightPixels") get() = getArcHeight().toInt()
        @JvmName("setArcHeightPixels") set(value) = setArcHeight(value.toFloat())

    fun setCropDirection(cropDirection: Int) {
        val height = Math.abs(getArcHeight())
        setArcHeight(if (cropDirection == CROP_OUTSIDE) height else -height)
    }
}
