package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Picasso transformation: the image with rounded corners of [radius] px, inset by [margin] px; the top
 * and the bottom corners are rounded only where [topCorners] / [bottomCorners] say so.
 */
class RoundedTransformation(
    private val radius: Int,
    private val margin: Int,
    private val topCorners: Boolean,
    private val bottomCorners: Boolean
) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val canvas = Canvas(output)
        val right = (source.width - margin).toFloat()
        val bottom = (source.height - margin).toFloat()
        val r = radius.toFloat()
        canvas.drawRoundRect(RectF(margin.toFloat(), margin.toFloat(), right, bottom), r, r, paint)
        // square off the corners that stay sharp
        if (!topCorners) canvas.drawRect(margin.toFloat(), margin.toFloat(), right, margin + r, paint)
        if (!bottomCorners) canvas.drawRect(margin.toFloat(), bottom - r, right, bottom, paint)
        if (source != output) source.recycle()
        return output
    }

    override fun key() = "rounded(radius=$radius, margin=$margin, top=$topCorners, bottom=$bottomCorners)"
}
