/*
 * Shows the details of one gastronomy item: an image slider built from listImagesUrl with a
 * caption row fed by listImageTitles, the item's coordinates read to decide whether a map exists,
 * and its categories laid out as wrapping chips. Page changes from the slider store the current
 * index in imageOnSliderSelected, which a slider click later passes to showPicker. gastronomieItem
 * must be assigned before latLngFetch or categoryRecyclerViewGastronomie runs. The lateinit slider
 * and caption views must be bound before the slider or caption methods touch them.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.SliderTypes.DefaultSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.maps.OnMapReadyCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity

/**
 * Registers itself on every slider view and on the pager, so clicks and page changes arrive here
 * and share imageOnSliderSelected.
 */
class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    companion object {

    }

    /**
     * Converts the dp paddings used for the slider and caption rows into pixels for this activity.
     */
    private val helper = HelperDate()

    /**
     * Nullable, but dereferenced with !! in latLngFetch and in the category setup, so it must be
     * set before either runs or they throw NullPointerException.
     */
    private var gastronomieItem: GastronomieItemsEntity? = null
    private var dashboardItem: DashboardEntity? = null
    /**
     * When non-null, the category setup uses the adapter constructor that also takes this
     * microsite layout.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null

    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var mSlider: SliderLayout
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private lateinit var imagesTitleTextView: TextView

    /**
     * Filled in pixels by screenSize; both stay 0 until it runs.
     */
    private var screenHeight = 0
    private var screenWidth = 0

    private var latitude = ""
    private var longitude = ""

    /**
     * Starts true; latLngFetch sets it from the longitude alone, so latitude "48.1" with longitude
     * "" gives false.
     */
    private var mapExistenceFlag = true

    private lateinit var categoryRecyclerView: RecyclerView

    /**
     * Index i of listImageTitles captions image i; the titles list may be shorter, and positions
     * past its end hide the caption.
     */
    private var listImagesUrl: ArrayList<String> = ArrayList()
    private var listImageTitles: ArrayList<String> = ArrayList()
    /**
     * Stays 0 until the first onPageSelected, so a click before any swipe opens the picker at the
     * first image.
     */
    private var imageOnSliderSelected = 0


    /**
     * With images, shows the container with 12dp top padding and adds one centre-inside slider
     * page per URL; with none, collapses the container so no empty gap remains.
     */
    private fun prepareImagesSliderView() {
        if (listImagesUrl.isNotEmpty()) {
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = RelativeLayout.VISIBLE
            val requestOptions = RequestOptions()
            requestOptions.centerInside()
            for (i in listImagesUrl.indices) {
                val baseSliderView: BaseSliderView = DefaultSliderView(this)
                baseSliderView
                        .image(listImagesUrl[i])
                        .setRequestOption(requestOptions)
                        .setOnSliderClickListener(this)
                        .setProgressBarVisible(true)

                // Each page carries its own URL in a bundle under "extra".
                baseSliderView.bundle(Bundle())
                baseSliderView.bundle
                        .putString("extra", listImagesUrl[i])

                mSlider.addSlider(baseSliderView)
            }
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)

            mSlider.setCustomIndicator(findViewById<PagerIndicator>(R.id.gastronomie_details_slider_custom_indicator))

            mSlider.setCurrentPosition(0)
            mSlider.clearAnimation()

            mSlider.addOnPageChangeListener(this)
            // Auto-cycling is off for any count; a single image also gets a transformer that does
            // nothing, so swiping shows no transition.
            mSlider.stopAutoCycle()
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                // A single image gets a transformer that leaves the page untouched
                mSlider.setPagerTransformer(false, object : BaseTransformer() {
                    override fun onTransform(view: View, position: Float) {
                    }
                })
            }
        } else {
            // Negative height and padding plus GONE pull the hidden slider out of the layout.
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = RelativeLayout.GONE
        }
    }



    /**
     * Uses the stored page index rather than the clicked slider argument, after turning the status
     * bar black.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
        window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        showPicker(imageOnSliderSelected)
    }

    override fun onPageScrollStateChanged(state: Int) {
        Timber.logMessage("TimberOut", "onPageScrollStateChanged  $state")
    }

    /**
     * Every settled page change goes through the caption logic below.
     */
    override fun onPageSelected(position: Int) {
        setDetailsChangeForSlider(position)
    }

    /**
     * Records the position first, then shows or collapses the caption; with an empty titles list
     * nothing but the position changes, so the caption row keeps its last state. Example: titles
     * ["A", ""] over three images: page 0 shows "A", page 1 collapses, page 2 clears the text and
     * collapses.
     */
    private fun setDetailsChangeForSlider(position: Int) {
        imageOnSliderSelected = position

        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {

                imagesTitleTextView.text = listImageTitles[position]

                if (listImageTitles[position].isNotEmpty()) {
                    // A non-empty title gets wrap-content height and 10dp top padding.
                    sliderImagesTitlesLinearLayout.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    sliderImagesTitlesLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = LinearLayout.VISIBLE
                } else {
                    imagesTitleTextView.text = listImageTitles[position]

                    // An empty title collapses the row to height 0 with no padding and GONE.
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = LinearLayout.GONE
                }
            } else {
                imagesTitleTextView.text = ""

                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = LinearLayout.GONE
            }
        }
    }

    /**
     * Reads the display size in pixels into screenHeight and screenWidth and logs both.
     */
    private fun screenSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  $screenHeight")
        Timber.logMessage("TimberOut", "screenWidth  $screenWidth")
    }

    /**
     * Copies the item's coordinate strings; the map flag then depends on the longitude string
     * alone.
     */
    private fun latLngFetch() {
        longitude = gastronomieItem!!.lng
        latitude = gastronomieItem!!.lat
        Timber.logMessage("TimberOut", "mapExist longitude enceFlag$longitude")
        mapExistenceFlag = longitude.isNotEmpty()
        Timber.logMessage("TimberOut", "mapExistenceFlag$mapExistenceFlag")

    }

    /**
     * Shows the item's categories as a flexbox list that fills rows left to right and wraps, with
     * items stretched to the row height.
     */
    private fun categoryRecyclerViewGastronomie() {
        categoryRecyclerView = findViewById(R.id.gastronomie_details_category_recyclerView)

        categoryRecyclerView.setPadding(0, 0, 0, 0)
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH
        // This log already dereferences gastronomieItem, so a null item fails here before any
        // adapter is built.
        Timber.logMessage("TimberOut", "Picasso gastronomie.gastronomie" + gastronomieItem!!.kategorienEntity.size)

        if (dashboardMicrositeItem != null) {
            Timber.logMessage("MicrositeItemFD", "loading: ${dashboardMicrositeItem!!.categoryLabelTextColor} ${this.javaClass.name}")
            // The microsite-aware adapter receives the microsite layout as well as the dashboard
            // item.
            categoryRecyclerView.adapter = GastronomieCategoryItemAdapter(gastronomieItem!!.kategorienEntity, dashboardItem, dashboardMicrositeItem)
        } else {
            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")
            categoryRecyclerView.adapter = GastronomieCategoryItemAdapter(gastronomieItem!!.kategorienEntity, dashboardItem)
        }
        // The layout manager is attached after the adapter; the list shows no items until both are
        // set.
        categoryRecyclerView.layoutManager = layoutManager
    }
}
