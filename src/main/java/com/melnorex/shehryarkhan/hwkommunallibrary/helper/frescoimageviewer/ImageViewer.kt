/*
 * Builder gathers the context, URL list, start page, listeners and overlay, and the private
 * constructor turns them into a full-screen Dialog. The dialog holds a ViewPager whose pages are
 * PhotoDraweeViews loaded by URL. Page changes and the dialog's dismissal are forwarded to the
 * builder's listeners, and the overlay is moved into a container above the pager. Nothing appears
 * until show() is called, and onDismiss() closes the dialog, which in turn fires the dismiss
 * listener.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import me.relex.photodraweeview.PhotoDraweeView

/**
 * Full-screen gallery of image URLs (Fresco must be initialized): swipe between the pictures,
 * zoom each, with an optional overlay view above them. Built and shown with Builder.
 */
class ImageViewer private constructor(private val builder: Builder) {

    fun interface OnImageChangeListener {
        fun onImageChange(position: Int)
    }

    fun interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * This theme gives a black background with no title bar and no status bar.
     */
    private val dialog = Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

    init {
        dialog.setContentView(R.layout.image_viewer)
        val pager = dialog.findViewById<ViewPager>(R.id.image_viewer_pager)
        pager.adapter = ImagesAdapter(builder.urls)
        // Set after the adapter, because the pager clamps the value to 0..count-1; with an empty
        // list it has no effect.
        pager.currentItem = builder.startPosition
        // The listener is added after the start page is set, so that page does not trigger
        // onImageChange; only later page changes do.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                builder.imageChangeListener?.onImageChange(position)
            }
        })
        builder.overlayView?.let { overlay ->
            (overlay.parent as? ViewGroup)?.removeView(overlay)
            dialog.findViewById<FrameLayout>(R.id.image_viewer_overlay_container).addView(
                overlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
        // Runs on every dismissal, whether through onDismiss() or the back key.
        dialog.setOnDismissListener { builder.onDismissListener?.onDismiss() }
    }

    fun show(): ImageViewer {
        dialog.show()
        return this
    }

    /** Closes the viewer. */
    fun onDismiss() {
        dialog.dismiss()
    }

    private class ImagesAdapter(private val urls: List<String>) : PagerAdapter() {
        override fun getCount() = urls.size

        /**
         * Pages are keyed by the views themselves, so they are matched by identity.
         */
        override fun isViewFromObject(view: View, `object`: Any) = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photo = PhotoDraweeView(container.context)
            photo.setImageURI(urls[position])
            container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return photo
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Called when a page leaves the pager's offscreen range; swiping back to it calls
            // instantiateItem again.
            container.removeView(`object` as View)
        }
    }

    class Builder(internal val context: Context, internal val urls: List<String>) {
        internal var startPosition = 0
        internal var imageChangeListener: OnImageChangeListener? = null
        internal var overlayView: View? = null
        internal var onDismissListener: OnDismissListener? = null

        /**
         * Each setter returns the builder so calls can be chained, and a later call replaces the
         * earlier value.
         */
        fun setStartPosition(position: Int): Builder = apply { startPosition = position }

        fun setImageChangeListener(listener: OnImageChangeListener): Builder = apply { imageChangeListener = listener }

        /** The view shown above the pictures; a later call replaces an earlier one. */
        fun setOverlayView(view: View): Builder = apply { overlayView = view }

        fun setOnDismissListener(listener: OnDismissListener): Builder = apply { onDismissListener = listener }

        fun build(): ImageViewer = ImageViewer(this)

        /**
         * Each call builds a new viewer with its own dialog.
         */
        fun show(): ImageViewer = build().show()
    }
}
