/*
 * Shows one club entry's image in a slider and, when it is tapped, in a full-screen viewer whose
 * overlay holds a caption inside an expandable bottom sheet. The entry's image URL and caption go
 * into two parallel lists that share the same index. The slider is built from the URL list, and
 * its page changes arrive in onPageSelected. Tapping a slide opens the viewer at
 * imageOnSliderSelected and turns the status bar black until the viewer is dismissed. Paging
 * inside the viewer moves the slider to the same position, so both views stay in step.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.DefaultSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber.Companion.logMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer.ImageViewer
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity

// Details screen for a single club entry: the image slider, its title row,
// and the full-screen image viewer with its overlay.
class VereinsSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    companion object

    /**
     * Image URLs used by both the slider and the viewer; entry n here pairs with entry n in
     * listImageTitles.
     */
    private var listImagesUrl: ArrayList<String> = ArrayList<String>()
    /**
     * Captions parallel to listImagesUrl; this list can be shorter, so reads by position are
     * bounds-checked.
     */
    private var listImageTitles: ArrayList<String> = ArrayList<String>()
    /**
     * Must be set before imagesUrlsFetchForSlider runs, because that method dereferences it with
     * !!.
     */
    private var vereinsItem: VereinsItemsEntity? = null
    private lateinit var mSlider: SliderLayout

    private lateinit var imagesTitleTextView: TextView
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout


    /**
     * Reassigned on every showPicker call; the close button reads it only after show() has run, so
     * it is initialized by then.
     */
    private lateinit var imageViewer: ImageViewer
    /**
     * Bound to the overlay's bottom sheet inside showPicker, so it can only be used once a viewer
     * has been opened.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    /**
     * Start page handed to showPicker when a slide is tapped.
     */
    private var imageOnSliderSelected: Int = 0

    private val helper: HelperDate = HelperDate()

    override fun onPageScrollStateChanged(state: Int) {
        logMessage("TimberOut", "onPageScrollStateChanged  $state")
    }


    override fun onPageSelected(position: Int) {
        setDetailsChangeForSlider(position)
    }

    /**
     * The status bar turns black to match the viewer; the dismiss listener in showPicker sets it
     * back to white.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
        window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        showPicker(imageOnSliderSelected)
    }

    /**
     * The screen height is read first because the overlay's bottom sheet is sized from it.
     */
    private fun showPicker(i: Int) {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels

        logMessage("showPicker()", " zubi")
        val mContext: Context = this

        // Fresco is configured before the viewer is built, with progressive JPEG decoding, resize
        // and rotate for network images, and downsampling.
        Fresco.initialize(
            mContext, ImagePipelineConfig.newBuilder(mContext)
                .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build()
        )

        imageViewer =
            ImageViewer.Builder(mContext, listImagesUrl).setStartPosition(i).setImageChangeListener {
                // When the user pages in the viewer, the slider is moved to the same index and the
                // full-screen details are updated; an IllegalStateException is logged and
                // swallowed so paging continues.
                try {
                    mSlider.currentPosition = it
                    changeFullImageDetails(it)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    logMessage("CrashTeZT", "Url_Not_found_error")
                }
            }.setOverlayView(ImageViewerOverlay(mContext))
                .setOverlayView(ImageViewerOverlay(mContext).apply {
                    // The caption view and toggle icon are kept in fields so they can be reached
                    // outside this block.
                    detailsFullScreenTextView = findViewById(R.id.upon_image_view_text)
                    fullDetailsBtnImageView = findViewById(R.id.text_segment_imageView)

                    findViewById<ImageView>(R.id.close_btn).setOnClickListener {
                        imageViewer.onDismiss()
                    }
                    // The caption list can be shorter than the URL list, so the start index is
                    // checked before a title is read; otherwise the text stays as inflated.
                    if (i < listImageTitles.size) {
                        findViewById<TextView>(R.id.upon_image_view_text).text =
                            listImageTitles[i]
                    }

                    // Lets long captions scroll inside the text view.
                    findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
                        ScrollingMovementMethod()

                    bottomSheetBehavior =
                        BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))

                    // The sheet's height is the screen height minus helper.dpsToPixels(this, 110),
                    // so even when expanded it leaves that strip of screen uncovered.
                    findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
                        screenHeight - helper.dpsToPixels(this@VereinsSingleItemDetailsActivity, 110)

                    findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
                    // Any state other than expanded (collapsed, dragging, settling, hidden)
                    // switches to expanded, and expanded switches to collapsed.
                    findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {
                        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) bottomSheetBehavior.state =
                            BottomSheetBehavior.STATE_EXPANDED
                        else bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }

                }).setOnDismissListener {
                    logMessage("listGaso()", "setOnDismissListener")
                    window.statusBarColor = resources.getColor(R.color.colorWhite, theme)
                }.show()

    }


    /**
     * Adds at most one URL, the entry's bild, so the slider holds zero or one image; a null bild
     * leaves the list empty and prepareImagesSliderView then hides the slider.
     */
    private fun imagesUrlsFetchForSlider() {
        if (vereinsItem!!.bild != null)
            listImagesUrl.add(vereinsItem!!.bild!!)
    }

    /**
     * An empty caption is appended first, so the list is never empty when checked and the title
     * row takes the first caption. When that caption is empty, the row is collapsed to zero height
     * with no padding and set to GONE so it takes no space.
     */
    private fun imagesTitlesFetchForSlider() {
        listImageTitles.add("")

        if (listImageTitles.isNotEmpty()) {
            logMessage("listImageTitles()", " ${listImageTitles.size}")
            imagesTitleTextView.text = listImageTitles[0]
            if (imagesTitleTextView.text == "") {
                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        } else {
            logMessage("listImageTitles else()", " empty")
            sliderImagesTitlesLinearLayout.layoutParams.height = 0
            sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
            sliderImagesTitlesLinearLayout.requestLayout()
            sliderImagesTitlesLinearLayout.visibility = View.GONE
        }
    }

    private fun prepareImagesSliderView() {
        // The slider is shown only when there is a first URL and it is non-empty; otherwise the
        // else branch collapses and hides the container.
        if (listImagesUrl.isNotEmpty() && listImagesUrl[0] != "") {
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE

            val requestOptions = RequestOptions().centerInside()

            for (country in listImagesUrl.indices) {
                val listSliderView = DefaultSliderView(this).image(listImagesUrl[country])
                    .setRequestOption(requestOptions).setOnSliderClickListener(this)
                    .setProgressBarVisible(true)

                // Each slide carries its own URL in a bundle under the key "extra".
                listSliderView.bundle(Bundle())
                listSliderView.bundle!!.putString("extra", listImagesUrl[country])
                mSlider.addSlider(listSliderView)
            }
            // Once the slides are added, the pager starts at page 0, reports page changes to this
            // activity, and does not auto-cycle.
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            mSlider.currentPosition = 0
            mSlider.clearAnimation()
            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()

            // With fewer than two images, a transformer whose onTransform does nothing replaces
            // the preset, so the single page is drawn without transition effects.
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                // No page transformation when there is only a single image
                mSlider.setPagerTransformer(false, object : BaseTransformer() {
                    override fun onTransform(view: View, position: Float) {}
                })
            }

        } else {
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.GONE
        }
    }

}
