/*
 * Shows a calendar item's images in a slider and, when a slide is tapped, opens a full-screen
 * image viewer whose overlay holds a bottom sheet with that image's title. listImagesUrl and
 * listImageTitles are matched by index, and titles may be fewer than URLs. prepareImagesSliderView
 * builds the slider from the URLs. onSliderClick turns the status bar black and calls showPicker,
 * and paging inside the viewer moves the slider and calls changeFullImageDetails. showPicker must
 * run before changeFullImageDetails, because it assigns the lateinit overlay fields that the
 * method uses. Dismissing the viewer turns the status bar white again.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.DefaultSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer.ImageViewer

class CalendarSingleItemDetailsActivity :
    BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    GeneralDialogFragment.OnDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    companion object

    /**
     * Assigned only while showPicker builds the overlay, so any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private lateinit var customSliderIndicatorPager: PagerIndicator
    private lateinit var detailsFullScreenTextView: TextView
    /**
     * Start index handed to showPicker; it stays 0 unless assigned elsewhere, so the viewer opens
     * on the first image.
     */
    private var imageOnSliderSelected: Int = 0
    private lateinit var imageViewer: ImageViewer
    private lateinit var mSlider: SliderLayout
    /**
     * Title for each URL at the same index; bounds are checked before every read because this list
     * can be shorter than listImagesUrl.
     */
    private var listImageTitles: ArrayList<String> = ArrayList()
    private lateinit var fullDetailsBtnImageView: ImageView
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private var listImagesUrl: ArrayList<String> = ArrayList()
    private val helper: HelperDate = HelperDate()


    /**
     * With URLs, adds one slide per URL and shows the container; with none, hides the container
     * entirely.
     */
    private fun prepareImagesSliderView() {
        if (listImagesUrl.isNotEmpty()) {
            // Adds 20dp of top padding, converted to pixels, above the visible slider.
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, 20), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE

            // A single centre-cropping RequestOptions instance is shared by every slide.
            val requestOptions: RequestOptions = RequestOptions()
            requestOptions.centerCrop()

            for (i in 0 until listImagesUrl.size) {
                val defDefaultSliderView = DefaultSliderView(this)
                defDefaultSliderView.image(listImagesUrl[i])
                    .setRequestOption(requestOptions)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)
                // Each slide carries its own URL in its bundle under the key "extra".
                defDefaultSliderView.bundle(Bundle())
                defDefaultSliderView.bundle.putString("extra", listImagesUrl[i])
                mSlider.addSlider(defDefaultSliderView)
            }

            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            mSlider.setCustomIndicator(customSliderIndicatorPager)
            // Starts on the first slide and registers this activity for page-change callbacks.
            mSlider.currentPosition = 0
            mSlider.clearAnimation()
            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()

            // For one URL (size 1 < 2), paging is given a transformer that does nothing, so no
            // transition effect is applied.
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                // A single image gets no page transition effect
                mSlider.setPagerTransformer(false, object : BaseTransformer() {
                    override fun onTransform(view: View?, position: Float) {
                    }
                })
            }
        } else {
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, 0, 0, 0)
            sliderMainRelativeLayout.requestLayout()
            // GONE takes the container out of layout, so it leaves no empty gap.
            sliderMainRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * Opens the full-screen viewer at the given index and builds its overlay with the title sheet,
     * toggle button and close button.
     */
    private fun showPicker(position: Int) {
        val displayMetrics = DisplayMetrics()
        // The screen height read here sizes the bottom sheet further down.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        Timber.logMessage("showPicker()", " kiro")
        // Fresco is set up with progressive JPEG, network resize/rotate and downsampling before
        // the viewer is built.
        Fresco.initialize(
            this,
            ImagePipelineConfig
                .newBuilder(this)
                .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build()
        )

        val imageViewerBuilder = ImageViewer
            .Builder(this, listImagesUrl)
            .setStartPosition(position)
            .setImageChangeListener { position ->
                mSlider.currentPosition = position
                changeFullImageDetails(position)
            }
            .setOverlayView(ImageViewerOverlay(this))

        imageViewer = imageViewerBuilder
            .setOverlayView(
                ImageViewerOverlay(this).apply {
                    // Inside apply, findViewById searches the overlay, and these assignments fill
                    // the lateinit fields that changeFullImageDetails needs.
                    detailsFullScreenTextView = findViewById<TextView>(R.id.upon_image_view_text)
                    fullDetailsBtnImageView = findViewById<ImageView>(R.id.text_segment_imageView)
                    findViewById<ImageView>(R.id.close_btn).setOnClickListener {
                        // imageViewer is read only when the button is clicked, which is after the
                        // assignment below has finished.
                        imageViewer.onDismiss()
                    }

                    // With 3 titles, opening at index 4 leaves the text view's layout default
                    // untouched.
                    if (position < listImageTitles.size) {
                        detailsFullScreenTextView.text = listImageTitles[position]
                    }
                    findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
                        ScrollingMovementMethod()
                    bottomSheetBehavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))
                    // The sheet is as tall as the screen minus 110dp, so even when expanded it
                    // leaves that strip at the top uncovered.
                    findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
                        height - helper.dpsToPixels(this@CalendarSingleItemDetailsActivity, 110)
                    findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
                    findViewById<ImageView>(R.id.text_segment_imageView)
                        .setOnClickListener {
                            // Toggles the sheet: from any state other than expanded it expands,
                            // and from expanded it collapses.
                            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

                            } else {
                                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                            }
                        }
                }
            )
            .setOnDismissListener {
                Timber.logMessage("listGaso()", "setOnDismissListener")
                // Reverses the black status bar that onSliderClick set before opening the viewer.
                window.statusBarColor = resources.getColor(R.color.colorWhite, theme)
            }.show()
    }

    /**
     * With a non-empty title, the toggle button is shown and the sheet is collapsed with the text;
     * otherwise the button is invisible and the sheet hidden. For titles ["A", ""], position 0
     * shows "A", position 1 clears the text and hides the sheet, and position 2 also hides it.
     */
    private fun changeFullImageDetails(position: Int) {
        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                if (listImageTitles[position].isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    // Collapsing resets any sheet expanded for the previous image, so each new
                    // title starts out collapsed.
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = listImageTitles[position]
                } else {
                    fullDetailsBtnImageView.visibility = View.INVISIBLE
                    detailsFullScreenTextView.text = ""
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            } else {
                fullDetailsBtnImageView.visibility = View.INVISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else {
            fullDetailsBtnImageView.visibility = View.INVISIBLE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    override fun onSliderClick(slider: BaseSliderView?) {
        Timber.logMessage("TimberOut", "onSliderClick ")
        // A black status bar matches the full-screen viewer, and the dismiss listener turns it
        // white again.
        window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        showPicker(imageOnSliderSelected)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Only logs the scroll state; slider behaviour is not affected.
        Timber.logMessage("TimberOut", "onPageScrollStateChanged  $state")

    }

}
