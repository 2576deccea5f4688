package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

import android.content.Context
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * The layer above the full-screen image viewer: a close button and a bottom sheet with the
 * picture's title (close_btn, bottom_sheet, upon_image_view_text, text_segment_imageView).
 */
class ImageViewerOverlay(context: Context) : CoordinatorLayout(context) {
    init {
        inflate(context, R.layout.image_viewer_overlay, this)
        BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))
            .addBottomSheetCallback(ImageViewerOverlayBottomSheetCallback())
    }
}
