/*
 * Shows a full-screen, swipeable gallery of images passed in through the Intent, with a scrollable
 * caption below it. onCreate binds the views, and initView reads the URL list, the title list and
 * the start index from the extras and sets the first caption. sliderViewHandling then builds one
 * slide per URL, jumps to the start index and makes the slider square after layout. Titles are
 * matched to images by position, both at start and in onPageSelected as the user swipes. The close
 * button and finish both fade the screen out.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.sliderDetails

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.TextSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class CalendarSliderFullScreenActivity : BaseActivityOrientation(),
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {
    private val config = AppConfig()

    lateinit var mSlider: SliderLayout
    /**
     * This list and listImageTitles run in parallel: the title at index i captions the image at
     * index i.
     */
    private var imageUrls = ArrayList<String>()
    private var listImageTitles = ArrayList<String>()
    private lateinit var imageTitleEditTextView: TextView

    /**
     * Slide shown first, taken from the Intent and 0 when the extra is absent.
     */
    private var imageUrlIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_slider_full_screen_activity)
        mSlider = findViewById(R.id.calendar__details_fullscreen_slider)
        imageTitleEditTextView = findViewById(R.id.calendar_details_fullscreen_slider_editText)
        initView()
    }

    private fun initView() {
        initStatusBar()

        // Lets long titles scroll inside the fixed-height caption instead of growing it.
        imageTitleEditTextView.movementMethod = ScrollingMovementMethod()

        val metrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(metrics)
        // The caption height is a fixed fraction of the screen height: a 1920 px tall display
        // gives 1920 / 3.8 = 505.26, truncated to 505 px.
        val height = metrics.heightPixels
        val width = metrics.widthPixels
        //Set height of the title text view
        imageTitleEditTextView.layoutParams.height = (height / 3.8).toInt()
        imageTitleEditTextView.requestLayout()

        val backButton = findViewById<Button>(R.id.calendar_slider_full_screen_close_button)
        backButton.setOnClickListener {
            this@CalendarSliderFullScreenActivity.finish()
        }
        //region Retrieve Extras from Intent
        imageUrls = intent.getStringArrayListExtra("IMAGES_URL_ARRAY") as ArrayList<String>
        // Both list extras are required: if either is missing, getStringArrayListExtra returns
        // null and the cast to ArrayList throws.
        listImageTitles = intent.getStringArrayListExtra("IMAGES_TITLES_ARRAY") as ArrayList<String>
        imageUrlIndex = intent.getIntExtra("INDEX_OF_SELECTED_URL",0)
        //endregion

        for (urlImage in imageUrls) {
            Timber.logMessage("TimberOut", "listUrlTest  $urlImage")
        }

        for (imageTitle in listImageTitles) {
            Timber.logMessage("TimberOut", "listImageTitles  $imageTitle")
        }


        //region Setting TextView Text with the Title of Image

        if (listImageTitles.isNullOrEmpty().not()) {
            // A start index past the titles clears the caption, for example index 2 with two
            // titles; an empty title list leaves the layout's text as it is.
            if (imageUrlIndex < listImageTitles.size) {
                imageTitleEditTextView.text = listImageTitles[imageUrlIndex]
            } else {
                imageTitleEditTextView.text = ""
            }
        }
        //endregion

        sliderViewHandling()
    }

    private fun initStatusBar() {
        window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        val decorView = window.decorView
        // Zero clears any system UI visibility flags set earlier on the decor view.
        decorView.systemUiVisibility = 0
    }

    private fun sliderViewHandling() {
        val options = RequestOptions()
        // centerInside scales each image to fit wholly inside its slide without cropping.
        options.centerInside()

        if (imageUrls.isNullOrEmpty().not()) {
            for (i in 0 until imageUrls.size) {
                val textSliderView = TextSliderView(this)

                textSliderView
                    .image(imageUrls[i])
                    .setRequestOption(options)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)
                // Each slide carries its own URL under "extra", which onSliderClick reads back.
                textSliderView.bundle(Bundle())
                textSliderView.bundle.putString("extra", "${imageUrls[i]}")
                mSlider.addSlider(textSliderView)
            }
        }
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default)

        //Setting custom animated indicator
        mSlider.setCustomIndicator(findViewById<PagerIndicator>(R.id.calendar_details_fullscreen_slider_custom_indicator))

        //setting initial index of image to slider
        mSlider.setCurrentPosition(imageUrlIndex)

        mSlider.clearAnimation()
        mSlider.addOnPageChangeListener(this)

        mSlider.stopAutoCycle()
        // With fewer than two images there is nothing to swipe to, so the pager gets a transformer
        // that leaves the page untouched.
        if (imageUrls.size < 2) {
            mSlider.stopAutoCycle()
            // A single image gets a transformer that does not animate the page
            mSlider.setPagerTransformer(false, object : BaseTransformer() {
                override fun onTransform(view: View, position: Float) {
                }
            })
        }

        mSlider.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so the layout pass caused by the height
                    // change below does not run it again; the slider is made square, with its
                    // height set to its measured width.
                    mSlider.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    val width = mSlider.measuredWidth
                    mSlider.layoutParams.also {
                        val params = it as ConstraintLayout.LayoutParams
                        params.height = width
                        mSlider.layoutParams = params
                    }
                }
            })
    }

    override fun finish() {
        super.finish()
        // The fade is applied both when leaving and, in startActivity, when opening another screen
        // from here.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onStop() {
        super.onStop()
        // Keeps the slider from auto-cycling while the screen is not visible.
        mSlider.stopAutoCycle()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onSliderClick(slider: BaseSliderView?) {
        // Logs the URL stored in the clicked slide's bundle.
        Timber.logMessage("TimberOut", ": ${slider!!.bundle[("extra")]}")
        Timber.logMessage("TimberOut", "onSliderClick ")
    }

    override fun onPageScrollStateChanged(state: Int) {
        Timber.logMessage("TimberOut", "onPageScrollStateChanged  $state")
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        Timber.logMessage("TimberOut", "onPageSelected  $position")

        //region Setting TextView Text with the Title of Image
        if (listImageTitles.isNullOrEmpty().not()) {
            // Follows the same rule as initView, so the caption matches the selected slide or is
            // blank past the last title.
            if (position < listImageTitles.size) {
                imageTitleEditTextView.text = listImageTitles[position]
            } else {
                imageTitleEditTextView.text = ""
            }
        }
        //endregion
    }

}
