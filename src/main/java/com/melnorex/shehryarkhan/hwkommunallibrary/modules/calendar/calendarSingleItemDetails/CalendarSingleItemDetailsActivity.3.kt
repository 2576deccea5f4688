/*
 * The activity shows one calendar entry together with a map and an image slider. initView looks up
 * every view and colours it from GlobalApplication's tint and background settings, or from
 * dashboardMicrositeItem when that is set. It fills the day and date from calendarItem's
 * startDatum, then sets up the toolbar, the map, the slider and the click handlers. calendarItem
 * must be set before initView runs, because it is dereferenced with !!. The full-screen map button
 * flips the map between its normal height and nearly the whole screen, using doubleTap as the
 * shared flag and screenHeight as measured in initView.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.graphics.Color
import android.graphics.PorterDuff
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.Indicators.PagerIndicator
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
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity

/**
 * By implementing the map-ready callback, both dialog click listeners and the slider click and
 * page-change listeners, the activity itself receives events from the map, the map-type dialog,
 * the general dialog and the image slider.
 */
class CalendarSingleItemDetailsActivity :
    BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    GeneralDialogFragment.OnDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {
    /**
     * Supplies the map-type dialog's titles and its window position.
     */
    private val mainConfig = MainConfig()
    private val helper = HelperDate()
    /**
     * Declared nullable, but initView dereferences it with !! in several places, so it must be
     * assigned before initView is called.
     */
    private var calendarItem: CalendarItems? = null
    /**
     * When non-null, its curve flag and detail background colour take the place of the
     * GlobalApplication defaults in initView.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Shown as the toolbar title once the support action bar exists.
     */
    private var navigationTitle =  MainConfig().titleCalendar
    /**
     * Passed to the map-type dialog as the current selection, starting from "STANDARD".
     */
    private var selectedTypeMapView = "STANDARD"
    /**
     * Dereferenced with !! in the full-screen handler, so it must be non-null by the time that
     * button is tapped.
     */
    private var mMap: GoogleMap? = null
    /**
     * False means the map is at its normal height and true means it is expanded. The full-screen
     * button reads the flag and then flips it.
     */
    private var doubleTap: Boolean = false
    /**
     * Screen height in pixels, taken from the display metrics in initView and zero until then. The
     * expanded map height is derived from it.
     */
    private var screenHeight: Int =  0
    private var screenWidth: Int = 0
    /**
     * Assigned near the end of initView, after the map has been initialised.
     */
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var calendarMapCurveView: View
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var dayTextView: TextView
    private lateinit var dateTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var locationTextView: TextView
    private lateinit var organizerTextView: TextView
    private lateinit var timingTextView: TextView
    private lateinit var locationIconImageView: ImageView
    private lateinit var personIconImageView: ImageView
    private lateinit var timingIconImageView: ImageView
    private lateinit var locationMainLinearLayout: LinearLayout
    private lateinit var personMainLinearLayout: LinearLayout
    private lateinit var timingMainLinearLayout: LinearLayout
    private lateinit var appointmentMainLinearLayout: LinearLayout
    /**
     * Stays null until initView finds it, just before webViewContentSettings is called.
     */
    private var webView: WebView? = null
    private lateinit var mSlider: SliderLayout
    private lateinit var imagesTitleTextView: TextView
    private lateinit var cameraIconImageView: ImageView
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var curveView: ArcView
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private lateinit var customSliderIndicatorPager: PagerIndicator

    companion object

    // Sets up the views of the details screen, their colours, the toolbar, the map and the slider,
    // and wires their click handling.
    private fun initView() {
        // The local declared two lines below looks up the same id, so the background set on the
        // local later lands on this same view.
        mainTopCoordinatorLayout = findViewById(R.id.calendar_details_coordinator_layout)
        val toolbar = findViewById<Toolbar>(R.id.calendar_details_toolbar)
        val mainTopCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.calendar_details_coordinator_layout)
        val calendarMapOverlayView = findViewById<View>(R.id.calendar_map_transparent_view)
        scrollView = findViewById(R.id.calendar_details_nestedScrollView)
        calendarMapCurveView  = findViewById(R.id.calendar_details_curve_view)
        mapMainRelativeLayout= findViewById(R.id.calendar_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.calendar_map_type_button_imageView)
        mapFullScreenIconImageView  = findViewById(R.id.calendar_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.calendar_map_find_me_button_imageView)
        categoryRecyclerView = findViewById(R.id.calendar_details_category_recyclerView)
        dayTextView = findViewById(R.id.calendar_details_day_textView)
        dateTextView = findViewById(R.id.calendar_details_date_textView)
        titleTextView = findViewById(R.id.calendar_details_title_textView)
        locationTextView = findViewById(R.id.calendar_details_location_textView)
        organizerTextView = findViewById(R.id.calendar_details_city_textView)
        timingTextView = findViewById(R.id.calendar_details_timing_textView)
        locationIconImageView = findViewById(R.id.calendar_details_map_pin_imageView)
        personIconImageView = findViewById(R.id.calendar_details_person_imageView)
        timingIconImageView = findViewById(R.id.calendar_details_timing_imageView)
        locationMainLinearLayout = findViewById(R.id.calendar_details_location_linearLayout)
        personMainLinearLayout  = findViewById(R.id.calendar_details_city_linearLayout)
        timingMainLinearLayout = findViewById(R.id.calendar_details_timing_linearLayout)
        appointmentMainLinearLayout = findViewById(R.id.calendar_details_appointment_linearLayout)
        mSlider= findViewById(R.id.calendar_details_images_slider)
        cameraIconImageView = findViewById(R.id.calendar_details_images_titles_camera_imageView)
        imagesTitleTextView= findViewById(R.id.calendar_details_images_titles_textView)
        sliderMainRelativeLayout = findViewById(R.id.calendar_details_slider_view_relativeLayout)
        sliderImagesTitlesLinearLayout = findViewById(R.id.calendar_details_images_title_linearLayout)
        curveView = findViewById(R.id.calendar_details_map_curveView)
        customSliderIndicatorPager = findViewById(R.id.calendar_details_slider_custom_indicator)
        // The tint is a colour string parsed here, while the non-selected colour is passed on as
        // the resource reference itself.
        val defaultIndicatorColor = GlobalApplication.calendarTintColor
        val nonSelectedIndicatorColor= R.color.colorWhite
        customSliderIndicatorPager.setDefaultIndicatorColor(Color.parseColor(defaultIndicatorColor),nonSelectedIndicatorColor)
        // The elvis operator falls back to the global flag when there is no microsite item or when
        // its flag is null.
        val curveViewTopFlag = dashboardMicrositeItem?.curveViewTopFlag ?:  GlobalApplication.curveViewTopFlagLayout
        when (curveViewTopFlag) {
            true -> {
                // 40 dp is converted to pixels for the device's density, and the false branch
                // collapses the curve to zero height.
                curveView.layoutParams.height = helper.dpsToPixels(this,40)
            }
            false -> {
                curveView.layoutParams.height = 0
            }
        }
        // The appointment row takes the calendar tint, the same colour used for the day text, the
        // indicators and the map buttons.
        appointmentMainLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.calendarTintColor))
        mLocationRequest = LocationRequest()
        when {
            // The same choice between global and microsite background is repeated below for the
            // coordinator layout.
            dashboardMicrositeItem == null -> {
                calendarMapCurveView.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            }
            else -> {
                calendarMapCurveView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
            }
        }
        categoryRecyclerView()
        dayTextView.setTextColor(Color.parseColor(GlobalApplication.calendarTintColor))
        // Both the day name and the date come from the start date, so an entry without startDatum
        // cannot be shown here.
        dayTextView.text = helper.getOnlyDaySpell(calendarItem!!.startDatum)
        dateTextView.text = helper.getDateTimeSpellWithoutLeadingZero(calendarItem!!.startDatum)
        titleTextView()
        locationTextView()
        organizerTextViewFetch()
        timingTextViewIn()
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()
        // The lookup has to come before webViewContentSettings, since the field stays null until
        // this line runs.
        webView = findViewById(R.id.calendar_details_webView)
        webViewContentSettings()
        val displayMetrics = DisplayMetrics()
        // The display size is measured before mapViewHeight is called and is later used by the
        // full-screen handler, so this must run before either of them.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut","screenHeight  $screenHeight")
        Timber.logMessage("TimberOut","screenWidth  $screenWidth")
        mapViewHeight()
        when {
            dashboardMicrositeItem == null -> {
                mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            }
            else -> {
                mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
            }
        }
        // Sets the Toolbar to act as the action bar for this Activity window.
        setSupportActionBar(toolbar)
        // Get a support ActionBar corresponding to this toolbar
        val ab = supportActionBar
        // Enable the Up button
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            @Suppress("DEPRECATION")
            onBackPressed()
        }
// Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar)
// Get a support ActionBar corresponding to this toolbar
        val actionBar = supportActionBar
// Enable the Up button
        if (actionBar != null) {
            setSupportActionBar(toolbar) // Make sure the toolbar will be used as the ActionBar
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // Title and subtitle are drawn in black, whatever the tint colour.
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = navigationTitle
        }
        toolbar.setNavigationOnClickListener {
            @Suppress("DEPRECATION")
            onBackPressed()
        }
        // navigationIcon can be null, so the tint filter is applied only when an up icon exists.
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor), PorterDuff.Mode.SRC_ATOP)
        }
        // The map is set up before the slider is prepared and before the location client is
        // created.
        initMap()
        prepareImagesSliderView()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor))
/*         on click  listener to run the map type change menu*/
        mapTypeMenuIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut","mapTypeMenuIconImageView tapped")
            // The dialog is built from the config's localised titles and receives the map type
            // that is currently selected.
            val newFragment = MapViewTypeCustomDialog.newInstance(
                mainConfig.mapTypeTitle,
                mainConfig.mapTypeStandardTitle,
                mainConfig.mapTypeSatelliteTitle,
                mainConfig.mapTypeGroundsTitle,
                selectedTypeMapView,
                mainConfig.windowPositionX,
                mainConfig.windowPositionY
            )
            // Show the dialog.
            try {
                // Showing through the fragment manager can throw, for example after the activity's
                // state has been saved. Any exception is printed and logged, so a tap never
                // crashes the screen.
                newFragment.show(supportFragmentManager, "dialog")
            }catch (e :Exception){
                e.printStackTrace()
                Timber.logMessage("e",Unit.toString())
            }
        }

/*         The  on click listener expand the map view form half to full screen to increase the readability and ease of use*/
        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor))
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut","mapFullScreenIconImageView tapped")
            // Trace: the first tap sees false, expands the map and sets the flag to true. The
            // second tap sees true, restores the height through mapViewHeight and sets the flag
            // back to false.
            when(doubleTap){
              true ->{
                  mapViewHeight()
                  doubleTap = false
                  val leftPadding = 0
                  val topPadding = 0
                  val rightPadding = 0 // Specify the desired right padding in pixels
                  val bottomPadding = 100 // Specify the desired bottom padding in pixels
                  // On GoogleMap, padding shifts the map's own controls and its visible centre.
                  // The collapsed map keeps 100 px at the bottom, against 200 px when expanded.
                  mMap!!.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
              }
                false -> {
                    runOnUiThread {
                        val leftPadding = 0
                        val topPadding = 0
                        val rightPadding = 0 // Specify the desired right padding in pixels
                        val bottomPadding = 200 // Specify the desired bottom padding in pixels
                        mMap!!.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
                        mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(this,screenHeight - 120 )
                        // The expanded container leaves 120 px of the screen uncovered. For
                        // example, a screen height of 2000 px gives 1880 px.
                        mapMainRelativeLayout.layoutParams.height = screenHeight  - 120
                        mapMainRelativeLayout.requestLayout()
                        // The container gets fresh RelativeLayout params with full width and the
                        // same reduced height, and requestLayout then applies them.
                        val layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            screenHeight - 120
                        )
                        mapMainRelativeLayout.layoutParams = layoutParams
                        mapMainRelativeLayout.requestLayout()
                        // The map fragment must exist in the layout, because it is dereferenced
                        // with !!. Its view is made the full screen height, 120 px taller than the
                        // container around it.
                        val mapFrag = supportFragmentManager
                            .findFragmentById(R.id.calendar_details_map) as SupportMapFragment?
                        val layoutParam = mapFrag!!.requireView().layoutParams
                        layoutParam.height = screenHeight
                        mapFrag.requireView().layoutParams = layoutParam
                        // Scrolling of the outer view is switched off while the map is expanded,
                        // so drags move the map rather than the page.
                        scrollView.setScrollingEnabled(false)
                    }
                    // The click listener already runs on the UI thread, so runOnUiThread runs its
                    // block at once and the flag is set after the resize.
                    doubleTap = true
                }
            }
        }
/*          on click listener to find the current location of the user*/
        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor))
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut","mapUserLocationIconImageView tapped")
                // Finding the user starts with a location permission request.
                getLocationPermission()
        }
        appointmentMainLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut","appointmentMainLinearLayout tapped")
            // Tapping the appointment row starts with a calendar permission request.
            getCalendarPermission()
        }
        // Keeps touches on the map from being taken over by the surrounding scroll view
        calendarMapOverlayView.setOnTouchListener(object : View.OnTouchListener {
            // On down and move, the parent is asked not to intercept, and false leaves the event
            // unconsumed so that it reaches the map beneath. On up, interception is allowed again
            // and the event is consumed. Every other action is consumed without clearing the
            // request.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        v.parent?.requestDisallowInterceptTouchEvent(true)
                        false
                    }
                    MotionEvent.ACTION_UP -> {
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                        true
                    }
                    else -> true
                }
            }
        })
        // The entry's id is logged at the end of setup, which again requires calendarItem to be
        // non-null.
        Timber.logMessage("FindMeIdSingle", calendarItem!!.id.toString())
    }
}
