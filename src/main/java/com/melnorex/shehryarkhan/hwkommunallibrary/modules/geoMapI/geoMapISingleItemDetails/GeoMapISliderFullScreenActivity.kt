/*
 * Shows a full-screen image slider. onCreate binds the slider and caption views, then initView
 * reads the URL list, title list and start index from the launching intent, sizes the caption, and
 * calls sliderViewHandling to build one slide per URL. The activity registers itself as the click
 * and page-change listener for its slides, and onPageSelected keeps the caption in step with the
 * visible page. Titles and URLs are matched only by position, so a title list shorter than the URL
 * list leaves the later pages with an empty caption. Opening and closing other screens both use
 * fade transitions.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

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
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.TextSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class GeoMapISliderFullScreenActivity : BaseActivityOrientation(),
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    private lateinit var imageTitleEditTextView: TextView
    /**
     * The page shown first, taken from the intent; it also picks the first caption.
     */
    private var imageUrlIndex = 0
    lateinit var mSlider: SliderLayout
    private val config = AppConfig()
    //  Image Urls and titles array
    private var listImageTitles: ArrayList<String> = arrayListOf()
    private var listImageUrls: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_i_slider_full_screen_activity)
        mSlider =
            findViewById(R.id.geo_map_i_details_fullscreen_slider) as SliderLayout
        imageTitleEditTextView =
            findViewById(R.id.geo_map_i_details_fullscreen_slider_editText) as TextView
        // initView needs both views already bound, because it sizes the caption and
        // sliderViewHandling configures mSlider.
        initView()

    }

    private fun initView() {
        initStatusBar()

        imageTitleEditTextView.movementMethod = ScrollingMovementMethod()

        //Finding screen height & set the height of editText
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels
        // The caption gets a fixed share of the screen height. For example, 1920 px / 3.8 =
        // 505.26, which truncates to 505 px; requestLayout then applies the changed params.
        imageTitleEditTextView.layoutParams.height = (screenHeight / 3.8).toInt()
        imageTitleEditTextView.requestLayout()

        //Closing the Slider Activity when user clicks on close button
        val button: Button = findViewById(R.id.geo_map_i_slider_full_screen_close_button)
        button.setOnClickListener {
            finish()
        }

        // Both list extras must be present, because a missing one throws at !! before any slide is
        // built. The index extra falls back to 0.
        listImageUrls =
            intent.getStringArrayListExtra("IMAGES_URL_ARRAY")!!
        listImageTitles =
            intent.getStringArrayListExtra("IMAGES_TITLES_ARRAY")!!
        imageUrlIndex =
            intent.getIntExtra("INDEX_OF_SELECTED_URL", 0)
        for (url in listImageUrls) {
            Timber.logMessage("TimberOut", "listUrlTest  $url")
        }

        for (titles in listImageTitles) {
            Timber.logMessage("TimberOut", "listImageTitles  $titles")
        }

        // An index past the end of the titles clears the caption. An empty titles list leaves the
        // caption text as it was.
        if (listImageTitles.isNotEmpty()) {
            if (imageUrlIndex < listImageTitles.size) {
                imageTitleEditTextView.setText(listImageTitles[imageUrlIndex])
            } else {
                imageTitleEditTextView.setText("")
            }
        }
        sliderViewHandling()
    }

    //Change Status bar color
    private fun initStatusBar() {
        this.window.statusBarColor = resources.getColor(R.color.colorBlack, this.theme)
        val decorView = window.decorView
        decorView.systemUiVisibility = 0
    }

    private fun sliderViewHandling() {
        val options: RequestOptions = RequestOptions()
        options.centerInside() //Image scale type

        if (listImageUrls.isNotEmpty()) {
            // Each slide keeps its URL under "extra" in its own bundle, which onSliderClick reads
            // back. The bundle is created first so putString has a target.
            for (url in listImageUrls.indices) {
                // Initialize a TextSliderView
                val mImageSliderView = TextSliderView(this)
                mImageSliderView
                    .image(listImageUrls[url])
                    .setRequestOption(options)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)
                mImageSliderView.bundle(Bundle())
                mImageSliderView.bundle.putString("extra", listImageUrls[url])
                mSlider.addSlider(mImageSliderView)
            }
        }

        mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
        mSlider.setCustomIndicator(findViewById(R.id.geo_map_i_details_fullscreen_slider_custom_indicator))
        // This runs after every slide is added, so the index refers to an existing page.
        mSlider.setCurrentPosition(imageUrlIndex)
        mSlider.clearAnimation()
        mSlider.addOnPageChangeListener(this)
        mSlider.stopAutoCycle()

        // With zero or one image, the pager gets a transformer whose onTransform does nothing, so
        // no page animation is applied.
        if (listImageUrls.size < 2) {
            mSlider.stopAutoCycle()
            // No page transformation when there is only a single image
            mSlider.setPagerTransformer(false, object : BaseTransformer() {
                override fun onTransform(view: View?, position: Float) {
                }
            })
        }

        //Resize the image view in Slider Layout
        mSlider.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                mSlider.viewTreeObserver.removeGlobalOnLayoutListener(this)
                val width = mSlider.measuredWidth
                // resize the slider to be squared
                val params = mSlider.layoutParams as ConstraintLayout.LayoutParams
                params.height = width
                mSlider.layoutParams = params

            }

        })
    }

    /**
     * The close button calls finish, so closing fades out as well.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onStop() {
        super.onStop()
        mSlider.stopAutoCycle()
    }

    /**
     * Any activity started from here opens with the same fade.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onSliderClick(slider: BaseSliderView?) {
        // This logs the URL that sliderViewHandling stored under "extra".
        Timber.logMessage("TimberOut", ": ${slider!!.bundle.get("extra")}")
        Timber.logMessage("TimberOut", "onSliderClick ")
    }

    override fun onPageScrollStateChanged(state: Int) {
        Timber.logMessage("TimberOut", "onPageScrollStateChanged  $state")
    }

    /**
     * This applies the same caption rule as initView, but to the newly selected page.
     */
    override fun onPageSelected(position: Int) {
        Timber.logMessage("TimberOut", "onPageSelected  $position")
        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                imageTitleEditTextView.setText(listImageTitles[position])
            } else {
                imageTitleEditTextView.setText("")
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

}
