package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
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

/**
 * Full screen image slider for geo map item details
 */
class GeoMapIISliderFullScreenActivity : BaseActivityOrientation(), BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    /**
     * Defining Variables
     */

    // Slider
    lateinit var mSlider: SliderLayout
    private lateinit var imageTitleEditTextView: TextView

    // Defining config
    private val config = AppConfig()

    // Image urls, image titles and index of the selected image
    private var listImageUrls: ArrayList<String> = ArrayList()
    private var listImageTitles: ArrayList<String> = ArrayList()
    private var imageUrlIndex : Int = 0

    /**
     * On create function
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_ii_slider_full_screen_activity)

        mSlider = findViewById(R.id.geo_map_ii_details_fullscreen_slider)
        imageTitleEditTextView = findViewById(R.id.geo_map_ii_details_fullscreen_slider_editText)

        initView()
    }

    /**
     * Initalising views
     */
    private fun initView() {

        // Making status bar black color
        initStatusBar()

        // Making the title text view scrollable
        imageTitleEditTextView.movementMethod = ScrollingMovementMethod()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val weight = displayMetrics.widthPixels

        // The title area takes about a quarter of the screen height: on a 1920 px screen, 1920 /
        // 3.8 = 505.26, truncated to 505 px.
        imageTitleEditTextView.layoutParams.height = (height.div(3.8)).toInt()
        imageTitleEditTextView.requestLayout()


        // Close Button
        findViewById<Button>(R.id.geo_map_ii_slider_full_screen_close_button).setOnClickListener {
            finish()
        }

        // Both lists must be in the intent, or the non-null assertions throw. A missing index
        // falls back to the first image.
        listImageUrls = intent.getStringArrayListExtra("IMAGES_URL_ARRAY")!!
        listImageTitles = intent.getStringArrayListExtra("IMAGES_TITLES_ARRAY")!!
        imageUrlIndex = intent.getIntExtra("INDEX_OF_SELECTED_URL", 0)

        for(i in listImageUrls){
            Timber.logMessage("TimberOut", "listUrlTest  $i")
        }


        for(i in listImageTitles){
            Timber.logMessage("TimberOut", "listImageTitles  $i")

        }

        // The titles may be fewer than the URLs. An index past the end shows an empty title, and
        // an empty list leaves the text unchanged.
        if(listImageTitles.isNotEmpty()){
            if(imageUrlIndex < listImageTitles.size){
                imageTitleEditTextView.text = listImageTitles[imageUrlIndex]
            }else{
                imageTitleEditTextView.text = ""
            }
        }

        // Displays the Slider Images
        sliderViewHandling()
    }


    /**
     * Method to set status bar colour
     */
    private fun initStatusBar() {
        window.statusBarColor =
            ContextCompat.getColor(this, R.color.colorBlack)

        val window = window
        val decorView = window.decorView
        // Clearing every system UI flag, including a light status bar flag, keeps the status bar
        // icons light against the black bar.
        decorView.systemUiVisibility = 0
    }

    /**
     * Setting Slider View according to required settings
     * Getting Url List here
     */
    private fun sliderViewHandling() {
        // Options and adding to a text Slider
        val options = RequestOptions()
        options.centerInside()

        if (listImageUrls.isNotEmpty()) {

            for (i in listImageUrls.indices) {

                /** Slide effect will start from here */
                val textSliderView = TextSliderView(this)
                textSliderView // initialize a SliderLayout
                    .image(listImageUrls[i])
                    .setRequestOption(options)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)

                //add your extra information
                textSliderView.bundle(Bundle())
                // The URL is stored under "extra" so onSliderClick can read back which image was
                // tapped.
                textSliderView.bundle.putString("extra", listImageUrls[i])
                mSlider.addSlider(textSliderView)

            }
        }

        mSlider.setPresetTransformer(SliderLayout.Transformer.Default)

        // Setting Custom slider indicators
        mSlider.setCustomIndicator(findViewById<PagerIndicator>(R.id.geo_map_ii_details_fullscreen_slider_custom_indicator))

        // setting Slider page with index
        mSlider.currentPosition = imageUrlIndex

        // Clearing earlier animation
        mSlider.clearAnimation()

        // Adding View Page Lister
        mSlider.addOnPageChangeListener(this)

        mSlider.stopAutoCycle()

        // if only one image is there in urlList then auto transience won't work
        // auto cycling is stopped and a transformer without page effect is set
        if (listImageUrls.size < 2) {
            mSlider.stopAutoCycle()
            mSlider.setPagerTransformer(false, object : BaseTransformer() {
                override fun onTransform(view: View, position: Float) {
                }
            })
        }


        /* Calculation Slider images size (1:1 ration)*/
        mSlider.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed before changing the size, because assigning layoutParams triggers
                    // another layout pass that would call this listener again.
                    mSlider.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    val width = mSlider.measuredWidth
                    val params =
                        mSlider.layoutParams as ConstraintLayout.LayoutParams


                    // Changes the height to the specified *pixels*
                    params.height = width
                    mSlider.layoutParams = params
                }
            })


    }


    /**
     * Finishes the activity with a fade transition
     */
    override fun finish() {
        super.finish()
        // Called after super.finish() so the closing animation is a fade instead of the default.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

    }

    /**
     * Stop auto Cycle of Slider
     */
    override fun onStop() {
        super.onStop()
        // Auto cycling is stopped again on stop so the pager does not keep advancing while the
        // activity is hidden.
        mSlider.stopAutoCycle()
    }

    /**
     * Starts an activity with a fade transition
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onSliderClick(slider: BaseSliderView?) {
        Timber.logMessage("TimberOut", ": ${slider!!.bundle.get("extra")}")
        Timber.logMessage("TimberOut", "onSliderClick ")

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        Timber.logMessage("TimberOut", "onPageScrollStateChanged  $state")

    }

    override fun onPageSelected(position: Int) {
        Timber.logMessage("TimberOut", "onPageSelected  $position")

        // Uses the same bounds rule as initView, so the title follows the selected page.
        if(listImageTitles.isNotEmpty()){
            if(position < listImageTitles.size){
                imageTitleEditTextView.text = listImageTitles[position]
            }else{
                imageTitleEditTextView.text = ""
            }
        }

    }
}
