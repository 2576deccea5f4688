/*
 * Shows a gastronomy item's pictures in a slider and opens them full screen in an image viewer
 * with an overlay that holds the picture title in a bottom sheet. The two fetch methods copy
 * picture URLs and titles from gastronomieItem into two lists that line up by index, so entry i of
 * each comes from the same picture. showPicker builds the viewer at a given position and wires the
 * overlay. As the user swipes, its listener moves the slider and calls changeFullImageDetails to
 * refresh the overlay. The overlay fields and bottomSheetBehavior are assigned only inside
 * showPicker, so changeFullImageDetails depends on showPicker having run first.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer.ImageViewer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieBildEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity

class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {
    private lateinit var mSlider: SliderLayout
    private lateinit var imageViewer: ImageViewer
    private val helper = HelperDate()
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView

    /**
     * Stays null until assigned; both fetch methods dereference it with !! and throw
     * NullPointerException if it is still null.
     */
    private var gastronomieItem: GastronomieItemsEntity? = null
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    /**
     * Only ever appended to, so running a fetch method twice repeats every entry.
     */
    private var listImagesUrl: ArrayList<String> = arrayListOf()
    private var listImageTitles: ArrayList<String> = arrayListOf()
    private lateinit var imagesTitleTextView: TextView

    companion object

    /**
     * Opens the full-screen viewer at position, an index into listImagesUrl.
     */
    private fun showPicker(position: Int) {

        // screen size, the height is used for the height of the bottom sheet
        val metrics: DisplayMetrics = DisplayMetrics()
        // Only the height is used, to size the bottom sheet below.
        windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        val width = metrics.widthPixels

        Timber.logMessage("showPicker()", " zubi")

        // Fresco is initialized on every call, with progressive JPEG decoding, resizing and
        // rotation of network images, and downsampling.
        val config = ImagePipelineConfig.newBuilder(this)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()

        Fresco.initialize(this, config)


        imageViewer = ImageViewer.Builder(
            this,
            listImagesUrl
        )
            .setStartPosition(position)
            .setImageChangeListener { position ->
                try {
                    // Keeps the slider on the same picture as the viewer before refreshing the
                    // title overlay; an IllegalStateException is logged instead of crashing the
                    // swipe.
                    mSlider.currentPosition = position
                    changeFullImageDetails(position)
                } catch (e: java.lang.IllegalStateException) {
                    e.printStackTrace()
                    Timber.logMessage("CrashTeZT", "Url_Not_found_error")
                }
            }
            .setOverlayView(ImageViewerOverlay(this@GastronomieSingleItemDetailsActivity))
            .apply {
                // overlay with the image title in a bottom sheet and a close button
                val popupLayoutView: View =
                    ImageViewerOverlay(this@GastronomieSingleItemDetailsActivity)
                // Stored in fields so changeFullImageDetails can update this overlay on later
                // swipes.
                detailsFullScreenTextView = popupLayoutView.findViewById(R.id.upon_image_view_text)
                fullDetailsBtnImageView = popupLayoutView.findViewById(R.id.text_segment_imageView)
                popupLayoutView.findViewById<ImageView>(R.id.close_btn).setOnClickListener {
                    imageViewer.onDismiss()
                }
                // With 3 URLs but 2 titles, position 2 fails this check, so the text keeps its
                // layout default.
                if (position < listImageTitles.size)
                    popupLayoutView.findViewById<TextView>(R.id.upon_image_view_text).text = listImageTitles[position]

                popupLayoutView.findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
                    ScrollingMovementMethod()
                bottomSheetBehavior = BottomSheetBehavior.from(popupLayoutView.findViewById<NestedScrollView>(R.id.bottom_sheet))
                // The sheet fills the screen minus 110 dp; if dpsToPixels returns 330 on a
                // 1920-pixel-high screen, the height is 1590 pixels.
                popupLayoutView.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
                    height - helper.dpsToPixels(
                        this@GastronomieSingleItemDetailsActivity,
                        110
                    )
                // Needed so the changed height is applied to a view that may already be laid out.
                popupLayoutView.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
                popupLayoutView.findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {
                    // The title button toggles the sheet: any state other than expanded expands
                    // it, and expanded collapses it.
                    if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
                setOverlayView(
                    popupLayoutView
                )
            }
            .setOnDismissListener {
                Timber.logMessage("listGaso()", "setOnDismissListener")

                // When the viewer closes, the status bar color is set back to colorWhite.
                window.statusBarColor = resources.getColor(
                    R.color.colorWhite,
                    theme
                )
            }
            .show()
    }

    /**
     * Syncs the overlay with the title at position. A non-empty title shows the button and a
     * collapsed sheet. An empty title clears the text and hides the sheet. An out-of-range
     * position or an empty list also hides the sheet, but the previous text stays.
     */
    private fun changeFullImageDetails(position: Int) {
        if (!listImageTitles.isEmpty()) {
            if (position < listImageTitles.size) {
                val imageTitleGetter = listImageTitles[position]
                if (imageTitleGetter.isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = imageTitleGetter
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

    private fun imagesUrlsFetchForSlider() {
        // Throws if gastronomieItem is null; a null bilderEntity adds nothing.
        this.gastronomieItem!!.let { gastronomieItem ->
            gastronomieItem.bilderEntity?.let { bilderEntity ->
                for (i in 0 until bilderEntity.size) {
                    // URLs are added in bilderEntity order, which keeps them aligned with
                    // listImageTitles.
                    listImagesUrl.add(bilderEntity[i].url)
                    Timber.logMessage("listGaso()", " " + bilderEntity[i].url)
                }
            }
        }
    }

    private fun imagesTitlesFetchForSlider() {
        this.gastronomieItem!!.let { gastronomieItem ->
            gastronomieItem.bilderEntity?.let { bilderEntity ->
                for (i in 0 until bilderEntity.size) {
                    // Every title is added, empty ones included, so indexes stay aligned with
                    // listImagesUrl.
                    listImageTitles.add(bilderEntity[i].bezeichnung)
                }

                if (listImageTitles.isNotEmpty()) {
                    Timber.logMessage("listImageTitles()", " " + listImageTitles.size)
                    // Only the first title is shown under the slider.
                    imagesTitleTextView.text = listImageTitles[0]

                    // The title strip is removed based only on the first title; later pictures
                    // with titles do not bring it back here.
                    if (imagesTitleTextView.text == "") {
                        // Zero height and zero padding, along with GONE, ensure the strip takes up
                        // no space.
                        sliderImagesTitlesLinearLayout.layoutParams.height = 0
                        sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                        sliderImagesTitlesLinearLayout.requestLayout()
                        sliderImagesTitlesLinearLayout.visibility = View.GONE
                    }

                } else {
                    // With pictures present but no titles, the strip collapses the same way; when
                    // bilderEntity is null, neither branch runs.
                    Timber.logMessage("listImageTitles else()", " empty")
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            }
        }
    }
}
