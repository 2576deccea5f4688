/*
 * Builds the detail screen for a single club entry. It wires every view, colours them from either
 * the passed microsite item or the global defaults, fills the image slider, toolbar, map controls
 * and contact rows, and registers this activity for notifications about missing email and browser
 * apps. Nearly everything happens in initView. There, view lookups must come before the steps that
 * style or fill those views. The map control listeners share state through mMap, doubleTap,
 * screenHeight and selectedTypeMapView.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

/**
 * Acts as its own map-ready callback, map-type dialog listener and slider click and page-change
 * listener, so the map, dialog and slider report back into this one instance.
 */
class VereinsSingleItemDetailsActivity : BaseActivityOrientation(),

    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {


    /**
     * Holds the map type currently chosen; it is passed to the map-type dialog as the preselected
     * option, starting at "STANDARD".
     */
    private var selectedTypeMapView = "STANDARD"

    /**
     * Stays null until the map is ready; the full-screen toggle dereferences it with !!, so that
     * button needs onMapReady to have run first.
     */
    private var mMap: GoogleMap? = null
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient


    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    /**
     * Tracks whether the map is expanded: false means normal height, true means full screen, and
     * each full-screen tap flips it.
     */
    private var doubleTap = false
    /**
     * Read by the full-screen toggle to size the map; with a height of 2000 the map container
     * becomes 1880 and the fragment view 2000.
     */
    private var screenHeight: Int = 0
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var scrollView: LockableNestedScrollView
    private val mainConfig = MainConfig()
    private lateinit var curveView: ArcView


    private lateinit var ownerPersonIconImageView: ImageView
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var titleTextView: TextView

    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var webBtnLinearLayout: LinearLayout
    private lateinit var buttonsPadding1TextView: TextView
    private lateinit var buttonsPadding2TextView: TextView
    private lateinit var callBtnLinearLayout: LinearLayout
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var faxTextLinearLayout: LinearLayout
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var webTextLinearLayout: LinearLayout
    private lateinit var ownerTextLinearLayout: LinearLayout
    private lateinit var webViewRelativeLayout: RelativeLayout

    private lateinit var locationTxtTextView: TextView
    private lateinit var telephoneTextTextView: TextView
    private lateinit var faxTextTextView: TextView
    private lateinit var emailTextTextView: TextView
    private lateinit var webTextTextView: TextView
    private var webView: WebView? = null
    private lateinit var vereinsMapCurveView: View

    private lateinit var ownerTextTextView: TextView

    private lateinit var mSlider: SliderLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout

    private lateinit var cameraIconImageView: ImageView

    private lateinit var imagesTitleTextView: TextView
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout

    private val helper = HelperDate()
    /**
     * When null, the background colour and curve flag come from GlobalApplication defaults;
     * otherwise they come from this item.
     */
    private var dashboardMicrositeItem : MicrositelayoutEntity? = null

    /**
     * Becomes the toolbar title; stays empty unless assigned before initView builds the action
     * bar.
     */
    private var navigationTitle = ""

    companion object

    /**
     * Looks up and styles all views, then calls the content helpers. The views must be resolved
     * before any helper touches them, because the lateinit fields throw if read unassigned.
     */
    private fun initView(){

        // Registers the receivers for the no-email-app and no-browser-app notifications before any
        // button can trigger them.
        NotificationCenter.addObserver(this@VereinsSingleItemDetailsActivity, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this@VereinsSingleItemDetailsActivity, NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)
        mainTopCoordinatorLayout = findViewById(R.id.vereins_details_coordinator_layout)
        val toolBar = findViewById<Toolbar>(R.id.vereins_details_toolbar)
        val mapTransparentView = findViewById<View>(R.id.vereins_details_map_transparent_view)
        scrollView = findViewById(R.id.vereins_details_nestedScrollView)
        vereinsMapCurveView = findViewById(R.id.vereins_details_curve_view)

        mapMainRelativeLayout = findViewById(R.id.vereins_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.vereins_details_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.vereins_details_map_full_button_imageView)
        mapUserLocationIconImageView =
            findViewById(R.id.vereins_details_map_find_me_button_imageView)

        ownerPersonIconImageView = findViewById(R.id.vereins_details_owner_text_icon_imageView)

        categoryRecyclerView = findViewById(R.id.vereins_details_category_recyclerView)
        titleTextView = findViewById(R.id.vereins_details_title_textView)

        phoneEmailBtnsLinearLayout = findViewById(R.id.vereins_details_buttons_linearLayout)
        phoneBtnLinearLayout = findViewById(R.id.vereins_details_phone_btn_linearLayout)
        emailBtnLinearLayout = findViewById(R.id.vereins_details_email_btn_linearLayout)
        webBtnLinearLayout = findViewById(R.id.vereins_details_web_btn_linearLayout)
        buttonsPadding1TextView = findViewById(R.id.vereins_details_btn_padding_textView)
        buttonsPadding2TextView = findViewById(R.id.vereins_details_btn_padding_2_textView)
        // Resolves the same view ID as phoneBtnLinearLayout, so both fields refer to one layout.
        callBtnLinearLayout = findViewById(R.id.vereins_details_phone_btn_linearLayout)
        contactBtnRelativeLayout = findViewById(R.id.vereins_details_contact_btn_relativeLayout)
        locationTxtLinearLayout = findViewById(R.id.vereins_details_location_linearLayout)
        telephoneTextLinearLayout = findViewById(R.id.vereins_details_phone_linearLayout)
        faxTextLinearLayout = findViewById(R.id.vereins_details_fax_linearLayout)
        emailTextLinearLayout = findViewById(R.id.vereins_details_email_linearLayout)
        webTextLinearLayout = findViewById(R.id.vereins_details_web_linearLayout)
        ownerTextLinearLayout = findViewById(R.id.vereins_details_owner_linearLayout)
        webViewRelativeLayout = findViewById(R.id.vereins_details_webView_relativeLayout)
        locationTxtTextView = findViewById(R.id.vereins_details_location_textView)
        telephoneTextTextView = findViewById(R.id.vereins_details_phone_textView)
        faxTextTextView = findViewById(R.id.vereins_details_fax_textView)
        emailTextTextView = findViewById(R.id.vereins_details_email_textView)
        webTextTextView = findViewById(R.id.vereins_details_web_textView)

        // Color.parseColor throws IllegalArgumentException for an unparseable string, so the
        // chosen colour source must hold a valid colour string.
        if(dashboardMicrositeItem == null){
            vereinsMapCurveView.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        }else{
            vereinsMapCurveView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        }

        ownerTextTextView = findViewById(R.id.vereins_details_owner_textView)
        sliderMainRelativeLayout = findViewById(R.id.verein_details_middle_image_relativeLayout)
        mSlider = findViewById(R.id.verein_details_images_slider)
        cameraIconImageView = findViewById(R.id.verein_details_images_titles_camera_imageView)
        imagesTitleTextView = findViewById(R.id.verein_details_images_titles_textView)
        sliderImagesTitlesLinearLayout = findViewById(R.id.verein_details_images_title_linearLayout)

        curveView = findViewById(R.id.vereins_details_map_curveView)

        // The item's curve flag, or the global one when no item is given, chooses between a 40 dp
        // arc converted to pixels by the helper and a height of 0, which hides the curve.
        if(dashboardMicrositeItem != null){
            if (dashboardMicrositeItem!!.curveViewTopFlag) {
                curveView.layoutParams.height = helper.dpsToPixels(this@VereinsSingleItemDetailsActivity,40)
            } else {
                curveView.layoutParams.height = 0
            }
        }else{
            if (GlobalApplication.curveViewTopFlagLayout) {
                curveView.layoutParams.height = helper.dpsToPixels(this@VereinsSingleItemDetailsActivity,40)
            } else {
                curveView.layoutParams.height = 0
            }
        }

        // All four action buttons share the club tint colour.
        phoneBtnLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.vereinsTintColor))
        emailBtnLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.vereinsTintColor))
        contactBtnRelativeLayout.setBackgroundColor(Color.parseColor(GlobalApplication.vereinsTintColor))
        webBtnLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.vereinsTintColor))

        // Both fetch calls run before prepareImagesSliderView, which builds the slider afterwards.
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()

        prepareImagesSliderView()

        // Location Initialization
        mLocationRequest = LocationRequest()

        webView = findViewById(R.id.vereins_details_webView)
        // Calling Different Functions

        screenSize()
        titleTextView()
        valueInitialization()
        categoryRecyclerViewVereins()

        // Uses the same item-or-global rule as the curve view, so the whole screen matches the
        // curve colour.
        if(dashboardMicrositeItem == null){
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        }else{
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        }

        webViewContentSettings()
        mapViewHeight()

        // The toolbar must be the support action bar before supportActionBar returns non-null, so
        // the up button and title are set only after this call.
        setSupportActionBar(toolBar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolBar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        toolBar.setNavigationOnClickListener { onBackPressed() }

        // Set custom Title
        // Define Instance Of Tool Bar
        // define Supporting Action Bar
        setSupportActionBar(toolBar)
        val titleActionBar = supportActionBar
        if (titleActionBar != null) {
            setSupportActionBar(toolBar)
            titleActionBar.setDisplayHomeAsUpEnabled(true)
            titleActionBar.setDisplayShowHomeEnabled(true)

            // Change Color Of Toolbar
            toolBar.setTitleTextColor(Color.BLACK)
            toolBar.setSubtitleTextColor(Color.BLACK)

            // Change Title
            titleActionBar.title = navigationTitle

            // Assumes the toolbar's first child is its title TextView; any other first child makes
            // this cast throw ClassCastException.
            val pageTitle = toolBar.getChildAt(0) as TextView
            pageTitle.textSize = 18f
        }
        toolBar.setNavigationOnClickListener { onBackPressed() }

        // change color of back icon Navigation Bar
        toolBar.navigationIcon?.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor), PorterDuff.Mode.SRC_ATOP)

        // Init Map
        initMap()
        // Created after initMap, and used when the find-me button requests the user's location.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // Change Icon Color
        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor))
        // Opens the map-type dialog, passing the titles, the current selection and the window
        // position from MainConfig; the choice comes back through the dialog listener this
        // activity implements.
        mapTypeMenuIconImageView.setOnClickListener {

            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")

            //Instantiate the custom dialog
            val dialog = MapViewTypeCustomDialog.newInstance(
                mainConfig.mapTypeTitle,
                mainConfig.mapTypeStandardTitle,
                mainConfig.mapTypeSatelliteTitle,
                mainConfig.mapTypeGroundsTitle,
                selectedTypeMapView,
                mainConfig.windowPositionX,
                mainConfig.windowPositionY
            )

            // DialogFragment.show can throw, for example IllegalStateException once the activity
            // state is saved, so the failure is logged instead of crashing the tap.
            try {
                //show the dialog
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                Timber.logMessage("e", e.printStackTrace().toString())
            }
        }

            // Change Icon Color
        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor))
        // Toggles between normal and full-screen map. Collapsing restores the height through
        // mapViewHeight and sets a bottom padding of 100. Expanding grows the map, sets the
        // padding to 200 and locks page scrolling.
        mapFullScreenIconImageView.setOnClickListener {

            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")

            // When already expanded, mapViewHeight recomputes the normal height and the flag
            // resets, so the next tap expands again.
            if(doubleTap) {
                mapViewHeight()
                doubleTap = false

                mMap!!.setPadding(0, 0, 0, 100)
            } else {

                // Changes the padding, the container height and the fragment size in one pass on
                // the UI thread.
                runOnUiThread {

                    mMap!!.setPadding(0, 0, 0, 200)

                    // The height is assigned again on the next line and then replaced by new
                    // params, so the pixel value screenHeight - 120 is the one that takes effect.
                    mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(this@VereinsSingleItemDetailsActivity, (screenHeight - 120))
                    mapMainRelativeLayout.layoutParams.height = (screenHeight - 120)
                    mapMainRelativeLayout.requestLayout()

                    // Replaces the container's layout params outright with MATCH_PARENT width and
                    // screenHeight - 120 height, for example 1880 when screenHeight is 2000.
                    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenHeight - 120))
                    mapMainRelativeLayout.layoutParams = params
                    mapMainRelativeLayout.requestLayout()

                    // The fragment view is made the full screenHeight, taller than its container,
                    // and !! throws if the fragment or its view is missing.
                    val mapFragment = supportFragmentManager.findFragmentById(R.id.vereins_details_map) as SupportMapFragment?
                    val layoutParams = mapFragment?.view!!.layoutParams
                    layoutParams.height = screenHeight
                    mapFragment.view!!.layoutParams = layoutParams

                    // Disable Scrolling
                    scrollView.setScrollingEnabled(false)
                }

                doubleTap = true
            }
        }

        // Change Icon Color
        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor))
        // The find-me button only starts the permission check; the location lookup follows from
        // getLocationPermission.
        mapUserLocationIconImageView.setOnClickListener {

            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")

            // Location Of User
            getLocationPermission()
        }

        // Transparent View Listener: keeps the scroll view from taking touches meant for the map
        mapTransparentView.setOnTouchListener(object : View.OnTouchListener {
            // Touches on the transparent overlay above the map decide whether the surrounding
            // scroll view may intercept the gesture.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return when (event.action) {
                    // While a finger is down or moving, the scroll view is told not to intercept,
                    // and returning false lets the event reach the map beneath, so dragging pans
                    // the map instead of scrolling the page.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        scrollView.requestDisallowInterceptTouchEvent(true)
                        false
                    }
                    // On release, the scroll view may intercept again and the event is consumed,
                    // so page scrolling resumes after the map gesture.
                    MotionEvent.ACTION_UP -> {
                        scrollView.requestDisallowInterceptTouchEvent(false)
                        true
                    }
                    else -> true
                }
            }
        })

        // Calling Different Functions

        telephoneEmailWebContent()

        // Button content
        contactAddBtnContent()

        // Address, Telephone, Fax, Email, Web content
        locationContent()
        // Each contact row is filled by its own helper, running after the views above are
        // resolved.
        telephoneTextContent()
        faxTextContent()
        emailTextContent()
        webTextContent()

        // Owner content
        ownerTextContent()
    }
}
