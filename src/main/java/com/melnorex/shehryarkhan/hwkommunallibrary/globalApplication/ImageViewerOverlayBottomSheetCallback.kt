/*
 * Bottom sheet callback that only logs state changes under the tag "tum". It ignores slide
 * progress, and any state not listed, such as STATE_HALF_EXPANDED, logs nothing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

internal class ImageViewerOverlayBottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // A when statement with no else branch, so an unmatched newState simply skips logging.
        when (newState) {
            BottomSheetBehavior.STATE_DRAGGING -> Timber.logMessage("tum", "STATE_DRAGGING")
            BottomSheetBehavior.STATE_SETTLING -> Timber.logMessage("tum", "STATE_SETTLING")
            BottomSheetBehavior.STATE_EXPANDED -> Timber.logMessage("tum", "STATE_EXPANDED")
            BottomSheetBehavior.STATE_COLLAPSED -> Timber.logMessage("tum", "STATE_COLLAPSED")
            BottomSheetBehavior.STATE_HIDDEN -> Timber.logMessage("tum", "STATE_HIDDEN")
        }
    }
}
