/*
 * Draws a column of section labels over one side of the list and turns touches on it into jumps.
 * labels builds the column from the adapter's SectionIndexer sections. dispatchDraw and
 * jumpToSection both divide the padded height into equal slots, one per label, so a drawn label
 * and the touch that picks it line up. A DOWN inside the bar is intercepted, and onTouchEvent then
 * keeps the gesture until UP or CANCEL. touchedSection is the state shared between touch handling
 * and drawing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.adapter.SectionFastScroll
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.Gravity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.sections.popup.SectionPopup

/**
 * A RecyclerView with a bar of section letters at one side, taken from an adapter that is a
 * SectionIndexer. Touching or dragging along the bar jumps to that section and shows the section
 * popup. Sizes and paddings are given as dimen resource ids; a right padding of 0 hides the bar.
 */
class WildScrollRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private var highlightColor = Color.BLACK
    /**
     * 0 means the highlighted label keeps the normal text size; the bar width still uses the
     * larger of the two sizes.
     */
    private var highlightTextSize = 0f
    private var barPaddingLeft = 0
    private var barPaddingRight = 0
    private var collapseDigital = false
    private var barGravity = Gravity.RIGHT
    private var sectionPopup: SectionPopup? = null
    /**
     * Index into labels() of the label under the finger, or -1 when no bar gesture is running. It
     * picks the highlighted label and makes onTouchEvent keep the gesture.
     */
    private var touchedSection = -1

    fun setTextColor(color: Int) { textPaint.color = color; invalidate() }
    fun setHighlightColor(color: Int) { highlightColor = color; invalidate() }
    fun setTextSize(dimenRes: Int) { textPaint.textSize = resources.getDimension(dimenRes); invalidate() }
    fun setTextTypeFace(typeface: Typeface) { textPaint.typeface = typeface; invalidate() }
    fun setHighlightTextSize(dimenRes: Int) { highlightTextSize = resources.getDimension(dimenRes); invalidate() }
    fun setSectionBarPaddingLeft(dimenRes: Int) { barPaddingLeft = resources.getDimensionPixelSize(dimenRes); invalidate() }
    fun setSectionBarPaddingRight(dimenRes: Int) { barPaddingRight = resources.getDimensionPixelSize(dimenRes); invalidate() }
    /** true: digit sections share one "#" entry. */
    fun setSectionBarCollapseDigital(collapse: Boolean) { collapseDigital = collapse; invalidate() }
    fun setSectionBarGravity(gravity: Gravity) { barGravity = gravity; invalidate() }
    fun setSectionPopup(popup: SectionPopup) { sectionPopup = popup }

    /** The bar's labels, each with the index of its first section in the adapter. */
    private fun labels(): List<Pair<String, Int>> {
        // An adapter that is not a SectionIndexer, or no adapter, yields no labels, and barVisible
        // then hides the bar.
        val sections = (adapter as? SectionIndexer)?.sections ?: return emptyList()
        val result = ArrayList<Pair<String, Int>>()
        sections.forEachIndexed { index, section ->
            var label = section.toString()
            if (collapseDigital && label.firstOrNull()?.isDigit() == true) label = "#"
            // Only a label equal to the one before it is merged, keeping the first section index.
            // With collapseDigital, sections "1","2","A" give ("#",0),("A",2).
            if (result.lastOrNull()?.first != label) result.add(Pair(label, index))
        }
        return result
    }

    private fun barVisible() = barPaddingRight > 0 && labels().isNotEmpty()

    /**
     * Room for the larger label size plus both paddings: left 8, right 12, text 30 and highlight
     * 40 give a 60 px bar.
     */
    private fun barWidth(): Float =
        barPaddingLeft + barPaddingRight + maxOf(textPaint.textSize, highlightTextSize)

    private fun barLeft(): Float = if (barGravity == Gravity.RIGHT) width - barWidth() else 0f

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!barVisible()) return
        val labels = labels()
        // Equal slots over the padded height: 1000 px with no padding and 20 labels give 50 px
        // slots, with label 3 centred at 175.
        val step = (height - paddingTop - paddingBottom).toFloat() / labels.size
        val centerX = barLeft() + barPaddingLeft + maxOf(textPaint.textSize, highlightTextSize) / 2f
        labels.forEachIndexed { i, (label, _) ->
            val paint = if (i == touchedSection) Paint(textPaint).apply {
                color = highlightColor
                if (highlightTextSize > 0f) textSize = highlightTextSize
            } else textPaint
            // Subtracting the mean of ascent and descent shifts the baseline so the glyphs sit
            // centred in the slot instead of standing on its middle line.
            val y = paddingTop + step * i + step / 2f - (paint.descent() + paint.ascent()) / 2f
            canvas.drawText(label, centerX - paint.measureText(label) / 2f, y, paint)
        }
    }

    private fun inBar(x: Float) = barVisible() && x >= barLeft() && x <= barLeft() + barWidth()

    /**
     * Taking a DOWN inside the bar keeps the children from getting it and sends the rest of the
     * gesture to onTouchEvent.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean =
        (e.actionMasked == MotionEvent.ACTION_DOWN && inBar(e.x)) || super.onInterceptTouchEvent(e)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Outside a bar gesture the list scrolls as usual. A bar gesture starts only with a DOWN
        // in the bar; once it has started, MOVE events count even when the finger leaves the bar
        // sideways.
        if (touchedSection < 0 && !(e.actionMasked == MotionEvent.ACTION_DOWN && inBar(e.x))) {
            return super.onTouchEvent(e)
        }
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps ancestors from taking over the drag while it runs along the bar.
                parent?.requestDisallowInterceptTouchEvent(true)
                jumpToSection(e.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Ends the gesture: the redraw drops the highlight, and later touches scroll the
                // list again.
                touchedSection = -1
                sectionPopup?.hide()
                invalidate()
            }
        }
        return true
    }

    private fun jumpToSection(y: Float) {
        val labels = labels()
        if (labels.isEmpty()) return
        val step = (height - paddingTop - paddingBottom).toFloat() / labels.size
        // Clamped, so dragging above or below the bar picks the first or last label. With
        // paddingTop 10 and 50 px slots, y 130 gives 120 / 50 = 2.
        val index = ((y - paddingTop) / step).toInt().coerceIn(0, labels.size - 1)
        touchedSection = index
        // Labels are not empty, so the adapter is a SectionIndexer and the cast holds. The label's
        // first section index gives the row.
        val position = (adapter as SectionIndexer).getPositionForSection(labels[index].second)
        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0) ?: scrollToPosition(position)
        // The popup shows the adapter's name for the row when the adapter implements
        // SectionFastScroll, and the bar label otherwise.
        val name = (adapter as? SectionFastScroll)?.getSectionName(position) ?: labels[index].first
        sectionPopup?.show(this, name)
        invalidate()
    }
}
