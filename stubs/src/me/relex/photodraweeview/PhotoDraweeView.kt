// Stand-in for the PhotoDraweeView library (not served here): own code with only the members this project calls.
package me.relex.photodraweeview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Own code standing in for the PhotoDraweeView library: a Fresco image that zooms with two
 * fingers (1x to 3x), pans while zoomed and toggles 1x/2x on a double tap.
 */
class PhotoDraweeView(context: Context) : SimpleDraweeView(context) {
    var scale = 1f
        private set
    private var transX = 0f
    private var transY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setZoom(scale * detector.scaleFactor)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scale <= 1f) return false
            transX -= distanceX
            transY -= distanceY
            clampAndInvalidate()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            setZoom(if (scale > 1f) 1f else 2f)
            return true
        }
    })

    fun setZoom(newScale: Float) {
        scale = newScale.coerceIn(1f, 3f)
        clampAndInvalidate()
    }

    private fun clampAndInvalidate() {
        // The picture may move only as far as its enlarged edges reach.
        val maxX = width * (scale - 1f) / 2f
        val maxY = height * (scale - 1f) / 2f
        transX = transX.coerceIn(-maxX, maxX)
        transY = transY.coerceIn(-maxY, maxY)
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // While zoomed, the finger pans this picture instead of paging to the next one.
        parent?.requestDisallowInterceptTouchEvent(scale > 1f || event.pointerCount > 1)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val count = canvas.save()
        canvas.translate(transX, transY)
        canvas.scale(scale, scale, width / 2f, height / 2f)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }
}
