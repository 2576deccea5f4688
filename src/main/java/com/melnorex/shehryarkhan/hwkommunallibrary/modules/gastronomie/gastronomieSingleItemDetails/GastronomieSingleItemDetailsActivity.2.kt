package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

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
 * Detail screen for a single gastronomy entry: it shows an embedded map, an image slider, contact
 * buttons and text rows, and a web view. The class receives map readiness, the map-type dialog's
 * choice, slider clicks and slider page changes through the interfaces it implements.
 */
class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    // region Variables
    // Layouts Elements
    private var mMap: GoogleMap? = null
    /**
     * Root layout whose background takes the detail-view colour from the microsite item when one
     * is present, and from the global default otherwise.
     */
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * Scroll container for the whole page; the full-screen map branch switches its scrolling off
     * so drags reach the map instead of the page.
     */
    private lateinit var scrollView: LockableNestedScrollView
    /**
     * Backdrop behind the map curve; initView tints it with the same colour source as the root
     * layout.
     */
    private lateinit var gastronomieMapCurveView: View
    /**
     * Starts at 0; the full-screen handler derives both the container height (screenHeight - 120)
     * and the map fragment height (screenHeight) from it, so it must hold the real height before
     * that button is tapped.
     */
    private var screenHeight: Int = 0
    /**
     * Map container that the full-screen toggle switches between its normal height (via
     * mapViewHeight) and nearly the whole screen.
     */
    private lateinit var mapMainRelativeLayout: RelativeLayout
    /**
     * Opens MapViewTypeCustomDialog; tinted with the gastronomy tint colour.
     */
    private lateinit var mapTypeMenuIconImageView: ImageView
    /**
     * Toggles the map between normal and full-screen size, tracked by doubleTap.
     */
    private lateinit var mapFullScreenIconImageView: ImageView
    /**
     * Starts the location permission flow through getLocationPermission.
     */
    private lateinit var mapUserLocationIconImageView: ImageView

    /**
     * Category list, filled by categoryRecyclerViewGastronomie during initView.
     */
    private lateinit var categoryRecyclerView: RecyclerView

    private lateinit var titleTextView: TextView

    /**
     * Row that holds the phone, email and web buttons and the padding views between them.
     */
    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    /**
     * Bound to the same layout id as callBtnLinearLayout, so both fields refer to one view.
     */
    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var webBtnLinearLayout: LinearLayout
    /**
     * Spacer view between the action buttons; buttonsPadding2TextView is the second spacer.
     */
    private lateinit var buttonsPadding1TextView: TextView
    private lateinit var buttonsPadding2TextView: TextView
    /**
     * Looked up by the same id as phoneBtnLinearLayout.
     */
    private lateinit var callBtnLinearLayout: LinearLayout
    /**
     * Contact button container, tinted with the gastronomy colour along with the phone, email and
     * web buttons.
     */
    private lateinit var contactBtnRelativeLayout: RelativeLayout

    /**
     * Containers for the address, phone, fax, email and web rows; each row's TextView is held in a
     * matching field below.
     */
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var faxTextLinearLayout: LinearLayout
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var webTextLinearLayout: LinearLayout
    /**
     * Nullable because it is only assigned partway through initView, after the slider has been set
     * up.
     */
    private var webView: WebView? = null
    private lateinit var webViewRelativeLayout: RelativeLayout
    private lateinit var locationTxtTextView: TextView
    private lateinit var telephoneTextTextView: TextView
    private lateinit var faxTextTextView: TextView
    private lateinit var emailTextTextView: TextView
    private lateinit var webTextTextView: TextView

    /**
     * Slider section: the image slider, its camera icon and the title row above the images.
     */
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var mSlider: SliderLayout
    private lateinit var cameraIconImageView: ImageView
    private lateinit var imagesTitleTextView: TextView
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    /**
     * Arc shape whose height initView sets to 40 dp or to 0, depending on curveViewTopFlag.
     */
    private lateinit var curveView: ArcView


    // Layouts Elements
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null

    /**
     * Current map type name, passed to the map-type dialog as the preselected option; it starts as
     * "STANDARD".
     */
    private var selectedTypeMapView = "STANDARD"

    // Main Config Value Initialization
    private val mainConfig = MainConfig()

    /**
     * Converts between dp and pixels for the curve and map sizing.
     */
    private val helper = HelperDate()

    /**
     * Shown as the action-bar title in initView; it stays an empty string unless it is assigned
     * before the toolbar block runs.
     */
    private var navigationTitle = ""

    /**
     * Full-screen state of the map: false means normal height, true means expanded. Each tap on
     * the full-screen icon flips it.
     */
    private var doubleTap: Boolean = false
    // Main Config Value Initialization
    // endregion

    // region InitViews and MapView Toggling Methods
    private fun initView() {
        // Observers are registered with this activity as owner, so the email-app and browser-app
        // failure notifications reach the receivers of this screen.
        NotificationCenter.addObserver(this, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)

        // Initializing Views
        mainTopCoordinatorLayout = findViewById(R.id.gastronomie_details_coordinator_layout)
        val toolbar = findViewById<Toolbar>(R.id.gastronomie_details_toolbar)
        // Transparent overlay above the map; its touch listener decides whether the scroll view or
        // the map handles a gesture.
        val mapTransparentView = findViewById<View>(R.id.gastronomie_details_map_transparent_view)
        scrollView = findViewById(R.id.gastronomie_details_nestedScrollView)
        gastronomieMapCurveView = findViewById(R.id.gastronomie_details_curve_view)
        mapMainRelativeLayout = findViewById(R.id.gastronomie_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.gastronomie_details_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.gastronomie_details_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.gastronomie_details_map_find_me_button_imageView)

        categoryRecyclerView = findViewById(R.id.gastronomie_details_category_recyclerView)

        titleTextView = findViewById(R.id.gastronomie_details_title_textView)

        phoneEmailBtnsLinearLayout = findViewById(R.id.gastronomie_details_buttons_linearLayout)
        phoneBtnLinearLayout = findViewById(R.id.gastronomie_details_phone_btn_linearLayout)
        emailBtnLinearLayout = findViewById(R.id.gastronomie_details_email_btn_linearLayout)
        webBtnLinearLayout = findViewById(R.id.gastronomie_details_web_btn_linearLayout)
        buttonsPadding1TextView = findViewById(R.id.gastronomie_details_btn_padding_textView)
        buttonsPadding2TextView = findViewById(R.id.gastronomie_details_btn_padding_2_textView)
        callBtnLinearLayout = findViewById(R.id.gastronomie_details_phone_btn_linearLayout)
        contactBtnRelativeLayout = findViewById(R.id.gastronomie_details_contact_btn_relativeLayout)

        locationTxtLinearLayout = findViewById(R.id.gastronomie_details_location_linearLayout)
        telephoneTextLinearLayout = findViewById(R.id.gastronomie_details_phone_linearLayout)
        faxTextLinearLayout = findViewById(R.id.gastronomie_details_fax_linearLayout)
        emailTextLinearLayout = findViewById(R.id.gastronomie_details_email_linearLayout)
        webTextLinearLayout = findViewById(R.id.gastronomie_details_web_linearLayout)
        webViewRelativeLayout = findViewById(R.id.gastronomie_details_webView_relativeLayout)
        locationTxtTextView = findViewById(R.id.gastronomie_details_location_textView)
        telephoneTextTextView = findViewById(R.id.gastronomie_details_phone_textView)
        faxTextTextView = findViewById(R.id.gastronomie_details_fax_textView)
        emailTextTextView = findViewById(R.id.gastronomie_details_email_textView)
        webTextTextView = findViewById(R.id.gastronomie_details_web_textView)

        // Color.parseColor throws IllegalArgumentException for a string that is not a valid
        // colour, so both colour sources must hold parseable values.
        if (this.dashboardMicrositeItem != null) {
            // Initial view Background Color Tinting...
            gastronomieMapCurveView.setBackgroundColor(Color.parseColor(this.dashboardMicrositeItem!!.detailViewBackgroundColor))
        } else {
            gastronomieMapCurveView.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        }

        // Slider Elements
        sliderMainRelativeLayout = findViewById(R.id.gastronomie_details_middle_image_relativeLayout)
        mSlider = findViewById(R.id.gastronomie_details_images_slider)
        cameraIconImageView = findViewById(R.id.gastronomie_details_images_titles_camera_imageView)
        imagesTitleTextView = findViewById(R.id.gastronomie_details_images_titles_textView)
        sliderImagesTitlesLinearLayout = findViewById(R.id.gastronomie_details_images_title_linearLayout)
        curveView = findViewById(R.id.gastronomie_details_map_curveView)

        // The flag comes from the microsite item when present, otherwise from GlobalApplication.
        // True gives a 40 dp arc, false collapses it to zero height.
        if (if (this.dashboardMicrositeItem != null) this.dashboardMicrositeItem!!.curveViewTopFlag else GlobalApplication.curveViewTopFlagLayout) {
            curveView.layoutParams.height = helper.dpsToPixels(this@GastronomieSingleItemDetailsActivity, 40)
        } else {
            curveView.layoutParams.height = 0
        }

        // Initial view Background Color Tinting...
        phoneBtnLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.gastronomieTintColor))
        emailBtnLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.gastronomieTintColor))
        contactBtnRelativeLayout.setBackgroundColor(Color.parseColor(GlobalApplication.gastronomieTintColor))
        webBtnLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.gastronomieTintColor))

        mLocationRequest = LocationRequest()

        // Slider Setup
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()
        this.prepareImagesSliderView()
        // Slider Setup
        webView = findViewById(R.id.gastronomie_details_webView)
        // screenSize runs before mapViewHeight and before any click listener that reads
        // screenHeight.
        this.screenSize()

        // region Calling Methods
        this.titleTextView()
        valueInitialization()
        categoryRecyclerViewGastronomie()
        // Same colour choice as the curve view above, applied to the root layout.
        if (this.dashboardMicrositeItem == null) {
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout)) // Initial view Background Color Tinting...
        } else {
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(this.dashboardMicrositeItem!!.detailViewBackgroundColor)) // Initial view Background Color Tinting...
        }
        // Web view settings are applied only after webView has been looked up at the slider step.
        this.webViewContentSettings()
        this.mapViewHeight()
        // endregion Calling Methods

        // region Toolbar Things
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            // Title and subtitle text are black regardless of the tint colour; only the navigation
            // icon is tinted.
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            //Setting Title of ActionBar...
            it.title = navigationTitle
            (toolbar.getChildAt(0) as TextView).textSize = 18f //Setting Size of ActionBar title...
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // SRC_ATOP keeps the icon's shape and replaces its colour with the tint.
        toolbar.navigationIcon?.setColorFilter(Color.parseColor(GlobalApplication.gastronomieTintColor), PorterDuff.Mode.SRC_ATOP) // Initial view Button Color Tinting...
        // endregion Toolbar Things
        // region Map Things
        this.initMap()

        // Location client used by the user-location flow; it is created after initMap.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // region StandardMap Type Icon handling
        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.gastronomieTintColor)) // Initial view Button Color Tinting...
        // Builds the dialog from MainConfig titles, the current map type and the configured window
        // position. The chosen type comes back through OnMapViewTypeDialogFragmentClickListener.
        mapTypeMenuIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")
            val mapViewTypeCustomDialog = MapViewTypeCustomDialog.newInstance(
                this@GastronomieSingleItemDetailsActivity.mainConfig.mapTypeTitle,
                this@GastronomieSingleItemDetailsActivity.mainConfig.mapTypeStandardTitle,
                this@GastronomieSingleItemDetailsActivity.mainConfig.mapTypeSatelliteTitle,
                this@GastronomieSingleItemDetailsActivity.mainConfig.mapTypeGroundsTitle,
                this.selectedTypeMapView,
                this@GastronomieSingleItemDetailsActivity.mainConfig.windowPositionX,
                this@GastronomieSingleItemDetailsActivity.mainConfig.windowPositionY
            )
            // If show throws (for example when the fragment manager cannot commit), the exception
            // is logged and the tap has no further effect.
            try {
                mapViewTypeCustomDialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                Timber.logMessage("e", e.printStackTrace().toString())
            }
        }
        // endregion StandardMap Type Icon handling

        // region Full Screen MAP Icon handling
        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.gastronomieTintColor)) // Initial view Button Color Tinting...
        // Toggle example with screenHeight 1920. Expanding sets map bottom padding 200, the
        // container to 1800 px (1920 - 120) and the map fragment view to 1920 px, then locks
        // scrolling. The next tap calls mapViewHeight and sets padding 100. mMap!! throws if the
        // map has not been delivered yet.
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")

            if (this.doubleTap) {
                this.mapViewHeight()
                this.doubleTap = false
                mMap!!.setPadding(0, 0, 0, 100)
            } else {
                this.runOnUiThread {
                    mMap!!.setPadding(0, 0, 0, 200)
                    this.mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(
                        this@GastronomieSingleItemDetailsActivity,
                        (this@GastronomieSingleItemDetailsActivity.screenHeight - 120)
                    )
                    this.mapMainRelativeLayout.layoutParams.height = this@GastronomieSingleItemDetailsActivity.screenHeight - 120
                    this.mapMainRelativeLayout.requestLayout()
                    // Replaces the container's params with new RelativeLayout params: full width,
                    // screenHeight - 120 high.
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, this@GastronomieSingleItemDetailsActivity.screenHeight - 120
                    )
                    this.mapMainRelativeLayout.layoutParams = params
                    this.mapMainRelativeLayout.requestLayout()
                    // Both !! operators throw if the map fragment or its view is missing from the
                    // layout.
                    val mapFragmentFullScreen = supportFragmentManager.findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
                    val mParams = mapFragmentFullScreen?.view!!.layoutParams
                    mParams.height = this@GastronomieSingleItemDetailsActivity.screenHeight
                    mapFragmentFullScreen?.view!!.layoutParams = mParams
                    this.scrollView.setScrollingEnabled(false)
                }
                this.doubleTap = true
            }
        }
        // endregion Full Screen MAP Icon handling

        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.gastronomieTintColor)) // Initial view Button Color Tinting...

        // Starts the location flow through getLocationPermission when the user asks for their own
        // position.
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")
            this.getLocationPermission()
        }

        // This will for now for MapView focus (not able to record map panning even if its inside Scrollview)
        mapTransparentView.setOnTouchListener(InitViewOnTouchListener())
        // endregion Map Things
        this.telephoneEmailWebContent()
        this.contactAddBtnContent()
        this.locationContent()
        this.telephoneTextContent()
        this.faxTextContent()
        this.emailTextContent()
        this.webTextContent()
    }
    // endregion InitViews and MapView Toggling Methods
    // region Methods of this Class
    inner class InitViewOnTouchListener :
        View.OnTouchListener {
        /**
         * On down and move, the scroll view is told not to intercept, and false is returned so the
         * event falls through to the map beneath and panning works inside the scroll view. On up,
         * interception is allowed again and the event is consumed.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    // Disallow ScrollView to intercept touch events.
                    scrollView.requestDisallowInterceptTouchEvent(true)
                    // Disable touch on transparent view
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    // Allow ScrollView to intercept touch events.
                    scrollView.requestDisallowInterceptTouchEvent(false)
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    scrollView.requestDisallowInterceptTouchEvent(true)
                    return false
                }
                else -> return true
            }
        }
    }

    companion object

    /**
     * Assigned in initView after initMap, so it stays null until initView has run.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    // endregion Methods of this Class
}
