/*
 * Displays one NotdiensteItemsEntity passed in the launching intent: its title, address, phone
 * number and from/to times, a map with a marker at its coordinates, and a button that opens the
 * dialer. onCreate reads the intent extras and styles the background image from either the
 * microsite item or the GlobalApplication values. It then runs latLngFetch before initView,
 * because initView's map sizing and initMap both depend on the mapExistenceFlag that latLngFetch
 * sets. The map arrives asynchronously in onMapReady, which stores mMap; the map-type buttons and
 * location callbacks dereference mMap with !!, so they assume the map is already ready. The
 * find-me button starts a chain of steps: permission check, an optional yes/no dialog, the system
 * permission result, and possibly a trip to app settings that is tracked by goToSettingsFlag and
 * handled in onResume. Any fix obtained from the fused provider is written to SharedPreference and
 * to the GlobalApplication user coordinates.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber.Companion.logMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * Implements OnMapReadyCallback so initMap can hand itself to getMapAsync. Also implements the
 * map-type dialog listener, so the dialog's three buttons change mMap's type and update the
 * selection the dialog shows next time.
 */
class NotdiensteSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {

    /**
     * Optional DASHBOARD_ITEM extra. When DASHBOARD_MICROSITE_ITEM is absent this extra is
     * required, because onCreate then dereferences it with !! to get the toolbar title.
     */
    private var dashboardItem: DashboardEntity? = null
    /**
     * The entry being shown. It comes from the required NOTDIENSTE_ITEM extra and is read with !!
     * everywhere afterwards.
     */
    private var notdiensteItem: NotdiensteItemsEntity? = null
    /**
     * When present, supplies the background image, its size and margins, the curve flag and the
     * background colour in place of the GlobalApplication defaults.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Supplies navigationTitle, but only in the microsite branch of onCreate.
     */
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Null until onMapReady runs. Never assigned when mapExistenceFlag is false, because initMap
     * then skips getMapAsync.
     */
    private var mMap: GoogleMap? = null
    private lateinit var phoneTextTextView: TextView
    private lateinit var locationTxtTextView: TextView
    private lateinit var timeTextTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var curveView: ArcView
    /**
     * State of the full-screen button. False means the map has its normal configured height; true
     * means it has been enlarged to screenHeight - 120 pixels.
     */
    private var doubleTap = false
    /**
     * Display size in pixels, filled by screenSize during initView before the full-screen toggle
     * can read it.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    /**
     * Key of the current map type. It is passed into MapViewTypeCustomDialog so the dialog can
     * mark the selection, and it always holds one of the companion constants.
     */
    private var selectedTypeMapView = STANDARD
    /**
     * Created in initView. getMyLocation and stopLocationUpdates dereference it with !!.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Set true only after the fine permission, or both permissions, are confirmed granted.
     * getMyLocation does nothing while it is false.
     */
    private var mLocationPermissionsGranted = false
    private lateinit var notdiensteMapCurveView: View
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var telephoneBtnRelativeLayout: RelativeLayout
    private var mainTitleIn = ""
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    /**
     * Street, a newline, then postal code and place. Built in valueInitialization and rebuilt in
     * locationTextView.
     */
    private var locationString = ""
    private var telephoneString = ""
    /**
     * Raw coordinate strings copied from the entry. Only the longitude's length is used, to set
     * mapExistenceFlag.
     */
    private var latitude = ""
    private var longitude = ""
    /**
     * True when the entry has a non-empty longitude string. Controls whether the map container is
     * sized and shown and whether the map is loaded at all.
     */
    private var mapExistenceFlag = true
    /**
     * Set when the user follows the snackbar action into app settings. onResume checks and clears
     * it so permissions are re-read on return.
     */
    private var goToSettingsFlag = false
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var phoneTextLinearLayout: LinearLayout
    private lateinit var timeTextLinearLayout: LinearLayout
    /**
     * Created in initView. getMyLocation reconfigures it for high-accuracy periodic updates when
     * no last location is available.
     */
    internal lateinit var mLocationRequest: LocationRequest
    private lateinit var sharedPreference: SharedPreference
    /**
     * Toolbar title. It comes from the sub-module item in the microsite case and from
     * dashboardItem otherwise; it stays empty if a microsite item arrives without a sub-module
     * item.
     */
    private var navigationTitle = ""
    lateinit var backgroundImageView: ImageView


    /**
     * Reads the extras, then applies the background image, its size and its margins. latLngFetch
     * has to run before initView, because initView uses mapExistenceFlag both for the map height
     * and in initMap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notdienste_single_item_details_activity)

        // Required extra. A missing value fails the cast to the non-null type, so the activity
        // cannot open without an entry.
        notdiensteItem = intent.extras?.get("NOTDIENSTE_ITEM") as NotdiensteItemsEntity
        sharedPreference = SharedPreference(this)

        // Optional extra. Here it is only logged; later it provides the title when there is no
        // microsite item.
        if(intent.extras?.get("DASHBOARD_ITEM") != null) {
            dashboardItem = intent.extras!!.get("DASHBOARD_ITEM") as DashboardEntity
            logMessage("dashboardItem", "${dashboardItem!!.navTitle} ${this.javaClass.name}")
        } else {
            logMessage("dashboardItem", "null ${this.javaClass.name}")
        }

        if(intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            dashboardSubSingleItem = intent.extras!!.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity
            logMessage("dashboardSubSingleItem", "${dashboardSubSingleItem!!.navTitle} ${this.javaClass.name}")
        } else {
            logMessage("dashboardItem", "null ${this.javaClass.name}")
        }

        backgroundImageView = findViewById(R.id.notdienste_details_background_imageView)
        // With a microsite item, the image name, size and margins come from that item; without one
        // they come from GlobalApplication. Both branches apply them in the same way.
        if(intent.extras?.get("DASHBOARD_MICROSITE_ITEM") != null) {
            dashboardMicrositeItem = intent.extras!!.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
            }
            logMessage("IAmMicrosite", "${dashboardMicrositeItem!!.title}${this.javaClass.name}")

            // An unknown name falls back to R.drawable.dummy_empty inside getIdFromRes, so
            // getDrawable always receives a non-zero id.
            val resourceIntegerId = getIdFromRes("drawable",this, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val drawable = resources.getDrawable(resourceIntegerId)
            backgroundImageView.setImageDrawable(drawable)
            backgroundImageView.requestLayout()

            // The configured constants are used as raw pixel values through toInt, which truncates
            // any fraction; for example 120.7 becomes 120.
            val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()

            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()


            val constraintLayout: ConstraintLayout = findViewById(R.id.notdienste_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            // Cloning copies the layout's existing constraints, so only the image's end and bottom
            // anchors are replaced. applyTo then writes the whole set back to the layout.
            constraintSet.clone(constraintLayout)
            // The margin from the parent's end edge, in pixels after truncation. The bottom margin
            // on the next line works the same way.
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        } else {
            logMessage("IAmNULLMicrosite", "${this.javaClass.name}")
            // No microsite item: dashboardItem must be present here, since it is dereferenced with
            // !!.
            navigationTitle = dashboardItem!!.navTitle

            val resourceIntegerId = getIdFromRes("drawable",this, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val drawable = resources.getDrawable(resourceIntegerId)
            backgroundImageView.setImageDrawable(drawable)
            backgroundImageView.requestLayout()

            val params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()

            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val constraintLayout: ConstraintLayout = findViewById(R.id.notdienste_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)
            // Same end and bottom anchoring as the microsite branch, with margins taken from
            // GlobalApplication.
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        }



        // Must come before initView, which reads mapExistenceFlag.
        latLngFetch()
        initView()
    }

    /**
     * Looks up a resource id by name and type within this package. getIdentifier returns 0 for an
     * unknown name; that case, and any RuntimeException, yields R.drawable.dummy_empty, so callers
     * never receive 0.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        return try {
            val resourceId = context.resources.getIdentifier(name, defType, context.packageName)
            if (resourceId != 0) {
                logMessage("found", "getIdFromRes")
                resourceId
            } else {
                logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
            logMessage("eefrfrfrf", "${Unit}")
            R.drawable.dummy_empty
        }
    }

    /**
     * Binds the views, fills the text rows, sizes the map, sets up the toolbar, starts loading the
     * map, and wires the map buttons, the map touch overlay and the phone click.
     */
    private fun initView() {


        mainTopCoordinatorLayout = findViewById(R.id.notdienste_details_coordinator_layout)
        val toolbar = findViewById<Toolbar>(R.id.notdienste_details_toolbar)
        val mapTransparentView: View = findViewById(R.id.notdienste_details_map_transparent_view)
        scrollView = findViewById(R.id.notdienste_details_nestedScrollView)
        notdiensteMapCurveView = findViewById(R.id.notdienste_details_curve_view)
        mapMainRelativeLayout = findViewById(R.id.notdienste_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.notdienste_details_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.notdienste_details_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.notdienste_details_map_find_me_button_imageView)
        titleTextView = findViewById(R.id.notdienste_details_title_textView)
        telephoneBtnRelativeLayout = findViewById(R.id.notdienste_details_contact_btn_relativeLayout)
        locationTxtLinearLayout = findViewById(R.id.notdienste_details_location_linearLayout)
        phoneTextLinearLayout = findViewById(R.id.notdienste_details_phone_linearLayout)
        timeTextLinearLayout = findViewById(R.id.notdienste_details_time_linearLayout)
        locationTxtTextView = findViewById(R.id.notdienste_details_location_textView)
        timeTextTextView = findViewById(R.id.notdienste_details_time_textView)
        phoneTextTextView = findViewById(R.id.notdienste_details_phone_textView)
        curveView = findViewById(R.id.notdienste_details_map_curveView)

        // Curve View condition
        if (dashboardMicrositeItem?.curveViewTopFlag ?: GlobalApplication.curveViewTopFlagLayout){
            // The Elvis operator uses the microsite flag when a microsite item exists and falls
            // back to GlobalApplication.curveViewTopFlagLayout otherwise. True gives a 40 dp
            // curve; false collapses the curve view to zero height.
            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView.layoutParams.height = 0
        }

        // Telephone Button tint color;
        telephoneBtnRelativeLayout.setBackgroundColor(Color.parseColor(GlobalApplication.notdiensteTintColor))

        // Created before any location call so that getMyLocation can configure it.
        mLocationRequest = LocationRequest()
        // screenSize runs first so the full-screen handler has real dimensions.
        // valueInitialization must precede telephoneTextView, which reads telephoneString.
        screenSize()
        valueInitialization()
        titleTextView()
        locationTextView()
        telephoneTextView()
        timeTextView()
        // Background Color implementation start

        if (dashboardMicrositeItem == null) {
            // Color.parseColor throws IllegalArgumentException for a malformed colour string, so
            // the configured colour strings must be valid.
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        } else {
            mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        }
        if (dashboardMicrositeItem != null) {
            // The curve view takes its colour from the same source as the coordinator background
            // above.
            notdiensteMapCurveView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        } else {
            notdiensteMapCurveView.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        }

        // Background Color implementation end

        mapViewHeight()
        // Set toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // This second block additionally sets black title and subtitle colours and
        // navigationTitle, and enlarges the title to 18.
        setSupportActionBar(toolbar)
        val titledActionBar = supportActionBar
        titledActionBar?.let {
            setSupportActionBar(toolbar)
            titledActionBar.setDisplayHomeAsUpEnabled(true)
            titledActionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            titledActionBar.title = navigationTitle

            // Relies on the toolbar's first child being a TextView; the cast fails otherwise.
            val textView = toolbar.getChildAt(0) as TextView
            textView.textSize = 18f
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Tints the back arrow with the same colour used for the phone button and the map buttons.
        // SRC_ATOP keeps the icon's shape and replaces its colour.
        val drawable = toolbar.navigationIcon
        drawable?.let {
            val colorCode = Color.parseColor(GlobalApplication.notdiensteTintColor)
            val mode = PorterDuff.Mode.SRC_ATOP
            drawable.setColorFilter(colorCode, mode)
        }
        // Does nothing when there are no coordinates, which leaves mMap null.
        initMap()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.notdiensteTintColor))
        // map type click
        mapTypeMenuIconImageView.setOnClickListener {
            logMessage("TimberOut", "mapTypeMenuIconImageView tapped")
            val fragmentManager = supportFragmentManager
            // The current selection is passed in so the dialog can reflect it. The chosen button
            // calls back into onStandardClicked, onSatelliteClicked or onGroundsClicked.
            val mapViewTypeDialog =
                MapViewTypeCustomDialog.newInstance(
                    mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle,
                    selectedTypeMapView,
                    mainConfig.windowPositionX,
                    mainConfig.windowPositionY
                )
            // show can throw when the fragment manager's state is already saved; the exception is
            // only logged.
            try {
                mapViewTypeDialog.show(fragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                logMessage("e", "${Unit}")
            }
        }
        // map full screen
        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.notdiensteTintColor))
        // Toggles between the normal and the enlarged map. Both branches skip the map padding
        // while mMap is still null.
        mapFullScreenIconImageView.setOnClickListener {
            logMessage("TimberOut", "mapFullScreenIconImageView tapped")
            // Enlarged to normal: mapViewHeight restores the configured height and re-enables page
            // scrolling, and the bottom padding returns to the 100 px set in onMapReady.
            if (doubleTap) {
                mapViewHeight()
                doubleTap = false
                mMap?.setPadding(0, 0, 0, 100)
            } else {
                runOnUiThread {
                    mMap?.setPadding(0, 0, 0, 200)
                    mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(this,
                        screenHeight - 120
                    )
                    // The final container height is screenHeight - 120 pixels; for example, a 2000
                    // px display gives a 1880 px map container.
                    mapMainRelativeLayout.layoutParams.height = screenHeight - 120
                    mapMainRelativeLayout.requestLayout()
                    // Replacing the layout params entirely also resets the width to MATCH_PARENT.
                    val rlParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        screenHeight - 120
                    )
                    mapMainRelativeLayout.layoutParams = rlParams
                    mapMainRelativeLayout.requestLayout()

                    val supportMapFragment: SupportMapFragment? =
                        supportFragmentManager.findFragmentById(R.id.notdienste_details_map) as SupportMapFragment?
                    val layoutParams = supportMapFragment!!.view!!.layoutParams
                    // The map fragment's view gets the full screenHeight, so it is 120 px taller
                    // than its container.
                    layoutParams.height = screenHeight
                    supportMapFragment.view!!.layoutParams = layoutParams

                    // Locks the outer scroll view so vertical drags pan the enlarged map instead
                    // of scrolling the page.
                    scrollView.setScrollingEnabled(false)
                }
                // Set after runOnUiThread. A click listener already runs on the UI thread, so the
                // block has run synchronously by this point.
                doubleTap = true
            }

        }
        // map user location
        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.notdiensteTintColor))
        mapUserLocationIconImageView.setOnClickListener {
            logMessage("TimberOut", "mapUserLocationIconImageView tapped")
            // Starts the permission flow, which reaches getMyLocation only when both permissions
            // are held.
            getLocationPermission()
        }

        // Map Touch controller
        mapTransparentView.setOnTouchListener(object : View.OnTouchListener {
            // A transparent overlay sits over the map. While a finger is down or moving, the
            // parent is asked not to intercept, and returning false passes the event on to the map
            // beneath. On ACTION_UP interception is allowed again and the event is consumed.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // keep the parent scroll view from taking over map gestures
                return when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        v.parent.requestDisallowInterceptTouchEvent(true)
                        false
                    }
                    MotionEvent.ACTION_UP -> {
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        true
                    }
                    else -> true
                }
            }
        })

        // Call on Click listener
        telephoneBtnActionContent()
    }

    /**
     * Stores the width and height of the default display in pixels. Only screenHeight is read
     * later, by the full-screen toggle.
     */
    private fun screenSize() {
        val dm = DisplayMetrics()
        windowManager.getDefaultDisplay().getMetrics(dm)
        screenHeight = dm.heightPixels
        screenWidth = dm.widthPixels

        logMessage("TimberOut", "screenHeight  $screenHeight")
        logMessage("TimberOut", "screenWidth  $screenWidth")
    }

    /**
     * Copies the coordinate strings and decides whether a map is shown. Any non-empty longitude,
     * for example "11.5", sets mapExistenceFlag true; an empty one hides the map and skips loading
     * it. The latitude is not examined here.
     */
    private fun latLngFetch() {
        // fetching long lat values from the notdienste item
        longitude = notdiensteItem!!.lng
        latitude = notdiensteItem!!.lat
        logMessage("TimberOut", "mapExist longitude " + "enceFlag$longitude")
        mapExistenceFlag = longitude.length > 0
        logMessage("TimberOut", "mapExistenceFlag$mapExistenceFlag")
    }

    /**
     * Builds the dial string and the two-line address. For example, strasse "Weg 1", plz "12345"
     * and ort "Stadt" give "Weg 1\n12345 Stadt".
     */
    private fun valueInitialization() {
        telephoneString = notdiensteItem!!.telefon
        locationString = notdiensteItem!!.strasse + "\n" +notdiensteItem!!.plz + " " + notdiensteItem!!.ort
    }

    /**
     * Shows bezeichnung as the title. A non-empty title gets 12 dp of top padding; an empty one
     * gets none, so it adds no space.
     */
    private fun titleTextView() {
        mainTitleIn = notdiensteItem!!.bezeichnung
        val isTitleNotEmpty = mainTitleIn.isNotEmpty()
        if (isTitleNotEmpty) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }
    }

    /**
     * The button and the phone number text both route to callPhoneOnNumber.
     */
    private fun telephoneBtnActionContent() {
        logMessage("TimberOut", "telephoneString $telephoneString")
        telephoneBtnRelativeLayout.setOnClickListener {
            callPhoneOnNumber()
        }
    }

    /**
     * Rebuilds locationString from the entry and shows it. Without an address, the row's height is
     * set to mainConfig.zeroFloat and its padding removed.
     */
    private fun locationTextView() {
        // Location
        locationString = notdiensteItem!!.strasse + "\n" +notdiensteItem!!.plz + " " + notdiensteItem!!.ort
        // Blank when street, postcode and place are all empty (only the line break and space remain)
        val isLocationNotEmpty = locationString.isNotBlank()
        if (isLocationNotEmpty) {
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            locationTxtLinearLayout.requestLayout()
        } else {
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat
            locationTxtLinearLayout.setPadding(0, 0, 0, 0)
            locationTxtLinearLayout.requestLayout()
        }
    }



    /**
     * Formats von and bis through helper.getDate24HTime into a two-line text with "Von:" and
     * "Bis:" labels, each followed by "Uhr". The text is shown with 12 dp of top padding when it
     * is non-empty.
     */
    private fun timeTextView() {
        // Time
        val timeStringVon = "Von: ${helper.getDate24HTime(notdiensteItem!!.von)} Uhr "
        val timeStringBis = "\nBis: ${helper.getDate24HTime(notdiensteItem!!.bis)} Uhr"
        val textForDisplay = timeStringVon + timeStringBis
        val isLocationNotEmpty = textForDisplay.isNotEmpty()
        if (isLocationNotEmpty) {
            timeTextTextView.text = textForDisplay
            timeTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            timeTextLinearLayout.requestLayout()
        } else {
            timeTextTextView.text = textForDisplay
            timeTextLinearLayout.setPadding(0, 0, 0, 0)
            timeTextLinearLayout.requestLayout()
        }
    }

    /**
     * Reads telephoneString, so valueInitialization must have run first. An empty number collapses
     * the row to mainConfig.zeroFloat height.
     */
    private fun telephoneTextView() {
        // Telephone
        val isTelephoneNotEmpty = telephoneString.isNotEmpty()
        if (isTelephoneNotEmpty) {
            phoneTextTextView.text = telephoneString
            phoneTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            phoneTextLinearLayout.requestLayout()
        } else {
            phoneTextTextView.text = telephoneString
            phoneTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            phoneTextLinearLayout.setPadding(0, 0, 0, 0)
            phoneTextLinearLayout.requestLayout()
        }
        // Color Link
        phoneTextTextView.setLinkTextColor(resources.getColor(R.color.colorDarkTintGray))
        // Call on Click listener
        phoneTextTextView.setOnClickListener{
            callPhoneOnNumber()
        }
    }

    /**
     * Receives fixes from mLocationCallback. Animates the camera to zoom 18 on the user's position
     * and stores that position through locationSavedTrue. mMap must already be set.
     */
    fun onLocationChanged(location: Location) {
        logMessage("onLocationChanged()", " $location")
        val myLocation = LatLng(location.latitude, location.longitude)
        val myZoom = 18.0f
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, myZoom)
        mMap!!.animateCamera(cameraUpdate)

        // The LatLng's toString form is passed as-is to locationSavedTrue, which stores it and
        // splits it with helper.userLocationReturn.
        val latitudeLongitudeString = myLocation.toString()
        locationSavedTrue(latitudeLongitudeString)

    }

    /**
     * Acts only while mLocationPermissionsGranted is true. It turns on the map's my-location layer
     * and asks the fused provider for the last known location. With a fix, the camera is fitted to
     * both the user and the entry. Without one, it either shows a dialog when location cannot be
     * obtained or subscribes to periodic updates handled by mLocationCallback.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.lastLocation
                // isMyLocationEnabled requires a location permission; a SecurityException from
                // here is caught around the whole method.
                mMap!!.isMyLocationEnabled = true
                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val currentLocation = task.result as Location

                        // set current location
                        val myLocation =
                            LatLng(currentLocation.latitude, currentLocation.longitude)

                        // set destination location
                        val destinationLocation = LatLng(
                            notdiensteItem!!.lat.toDouble(),
                            notdiensteItem!!.lng.toDouble()
                        )

                        // add current and destination location marker in bounds
                        val latLngBounds = LatLngBounds.Builder()
                            .include(myLocation)
                            .include(destinationLocation).build()

                        val cameraUpdate =
                            CameraUpdateFactory.newLatLngBounds(latLngBounds, 50)
                        mMap!!.animateCamera(cameraUpdate)

                        val latitudeLongitudeString =
                            myLocation.toString()
                        locationSavedTrue(latitudeLongitudeString)
                    } else {
                        // No last location. If config.canGetLocation reports that location is
                        // unavailable, a dialog is shown and no updates are requested.
                        if (!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            logMessage("toast reform", "nable to get current location")
                            return@addOnCompleteListener
                        }
                        // High accuracy with an 8 s interval, delivering at most one update every
                        // 6 s.
                        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                        mLocationRequest.interval = 8000
                        mLocationRequest.fastestInterval = 6000
                        val builder =
                            LocationSettingsRequest.Builder()
                        builder.addLocationRequest(mLocationRequest)

                        LocationServices.getSettingsClient(this@NotdiensteSingleItemDetailsActivity)
                            .checkLocationSettings(builder.build())
                        // Updates arrive on the current thread's looper while the activity is
                        // resumed; onPause stops them and onResume asks for them again.
                        mFusedLocationProviderClient!!.requestLocationUpdates(
                            mLocationRequest,
                            mLocationCallback,
                            Looper.myLooper()!!
                        )
                        locationUpdatesRequested = true
                        logMessage(
                            "result()",
                            " $mLocationPermissionsGranted"
                        )
                    }
                }
            } else {
                logMessage(
                    "mLocationGranted",
                    "mLocationPermissionsGranted = false"
                )
            }
        } catch (e: SecurityException) {

        }
    }

    private var locationUpdatesRequested = false

    /**
     * Forwards each result's last location to onLocationChanged, which moves the camera and saves
     * the position again.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            logMessage(
                "onLocationResult()",
                " " + locationResult.lastLocation
            )
            onLocationChanged(locationResult.lastLocation)

        }
    }

    /**
     * Called from onPause and onDestroy. Requires mFusedLocationProviderClient, which initView
     * creates.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    private fun locationSavedTrue(latitudeLongitudeString: String) {

        logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")

        // Save user location here
        sharedPreference.save("USER_LOCATION", latitudeLongitudeString)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true

        val latitudeLongitudeList = helper.userLocationReturn(latitudeLongitudeString)
        GlobalApplication.userLatitude = latitudeLongitudeList!![0].toDouble()
        GlobalApplication.userLongitude = latitudeLongitudeList[1].toDouble()
    }

    /**
     * Stores an empty location with the flag "false" and resets the GlobalApplication coordinates
     * to 0.0, 0.0. Called whenever location permission turns out to be denied.
     */
    private fun locationSavedFalse() {

        logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * STANDARD maps to MAP_TYPE_NORMAL, and the choice is remembered for the next time the dialog
     * opens.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        logMessage("TimberOut", "onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    /**
     * SATELLITE uses the hybrid type, which is satellite imagery with roads and labels drawn over
     * it.
     */
    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Dismisses the map-type dialog 50 ms later, finding it by the "dialog" tag it was shown
     * under. If it is already gone, the lookup returns null and nothing happens.
     */
    private fun dismissMapTypeDialog() {
        val runnable = Runnable {
            val customDialog =
                supportFragmentManager.findFragmentByTag("dialog")
            if (customDialog != null) {
                (customDialog as MapViewTypeCustomDialog).dismiss()
            }
        }
        val handler = Handler()
        handler.postDelayed(runnable, 50)
    }

    /**
     * GROUNDS maps to the terrain type.
     */
    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * With coordinates, sets both the container and the map fragment's view to
     * mainConfig.mapViewHeight dp converted to pixels, and re-enables page scrolling. This serves
     * both as the initial size and as the exit from full screen. Without coordinates, the
     * container height is set to mainConfig.zeroFloat and the container made invisible.
     */
    private fun mapViewHeight() {

        if (mapExistenceFlag) {
            runOnUiThread {
                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()
                val rlParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                )
                mapMainRelativeLayout.layoutParams = rlParams
                mapMainRelativeLayout.requestLayout()

                val supportMapFragment =
                    supportFragmentManager.findFragmentById(R.id.notdienste_details_map) as SupportMapFragment?
                val layoutParams = supportMapFragment!!.view!!.layoutParams
                layoutParams.height =
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                supportMapFragment.view!!.layoutParams = layoutParams

                scrollView.setScrollingEnabled(true)
            }
        } else {


            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Requests the map asynchronously only when mapExistenceFlag is true; onMapReady receives it.
     */
    private fun initMap() {
        logMessage("TimberOut", "Map initMap")
        // initiate map only when coordinates exist

        if (mapExistenceFlag) {

            val supportMapFragment =
                supportFragmentManager.findFragmentById(R.id.notdienste_details_map) as SupportMapFragment?
            supportMapFragment?.getMapAsync(this)
        }
    }

    /**
     * Stores the map and first centres it on the configured default position and zoom. It then
     * adds an azure marker at the entry, titled with the street and with postcode plus place as
     * the snippet. Finally it moves to the entry at detailsScreenPinZoom, so the default view is
     * replaced at once. The 100 px bottom padding matches the value restored when leaving full
     * screen.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        mMap!!.clear()

        // Map position
        val defaultLatitude = mainConfig.defaultLatitude
        val defaultLongitude = mainConfig.defaultLongitude

        val latLngNotdienste = LatLng(defaultLatitude, defaultLongitude)

        logMessage("defaultLatitude", "${mainConfig.defaultLatitude}")
        logMessage("defaultLongitude", "${mainConfig.defaultLongitude}")
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngNotdienste, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        mMap!!.setPadding(0, 0, 0, 100)

        // The map is requested only when longitude is non-empty, but both strings must parse as
        // numbers here.
        val latitude = notdiensteItem!!.lat.toDouble()
        val longitude = notdiensteItem!!.lng.toDouble()
        val  latLng =  LatLng(latitude, longitude);

        mMap!!.addMarker(MarkerOptions()
            .position(latLng)
            .title(notdiensteItem!!.strasse)
            .snippet(notdiensteItem!!.plz  + " " + notdiensteItem!!.ort)
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        )


        // Move the camera to particular map's coordinate
        moveCamera(latLng, MainConfig().detailsScreenPinZoom)

        // setting info window
        val customMarkerInfoWindow = CustomMarkerInfoWindow(this)
        // Marker info windows are drawn by CustomMarkerInfoWindow, with this activity as its
        // context.
        mMap!!.setInfoWindowAdapter(customMarkerInfoWindow)
    }

    /**
     * Moves instantly, without animation.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Continues to getMyLocation only when both the fine and the coarse permission are already
     * granted. Otherwise it shows the yes/no dialog, whose yes button asks the system for both.
     */
    private fun getLocationPermission() {
        logMessage("TimberOut", "getLocationPermission: called")

        if (ContextCompat.checkSelfPermission(
                applicationContext,
                FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    COURSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()


            } else {
                logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()


            }
        } else {
            logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    /**
     * Opens the dialer with the number prefilled; ACTION_DIAL needs no call permission. If the
     * stored text contains a letter, it is split at each run of letters or colons plus the
     * whitespace after it, and only the first non-blank piece is dialled. For example,
     * "0123 456 Tel: 789" dials "0123 456 ".
     */
    private fun callPhoneOnNumber() {

        // matches requires the whole string to fit the pattern, so the leading and trailing .*
        // turn this into a check for any ASCII letter.
        val atLeastOneAlpha = Regex(".*[a-zA-Z]+.*").matches(telephoneString)
        logMessage("atLeastOneAlpha", "atLeastOneAlpha  $atLeastOneAlpha")
        if (atLeastOneAlpha) {
            val str = telephoneString
            val array = str.split(Regex("[a-zA-Z:]+\\s*")).toTypedArray()
            val finalTelephone = array.firstOrNull { it.isNotBlank() } ?: ""
            for (s in array) {
                logMessage("str", "str  $s")
            }
            val intent =
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:$finalTelephone"))
            //add the URI scheme and phone number
            startActivity(intent)
        } else {
            val intent =
                Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneString"))
            //add the URI scheme and phone number
            startActivity(intent)
        }
    }

    /**
     * Handles two kinds of return. When settingForLocationFlag is true and location can now be
     * obtained, getMyLocation runs after 1900 ms. When goToSettingsFlag was set by the snackbar
     * action, permissions are re-read, and either the location is fetched or the saved location is
     * cleared.
     */
    override fun onResume() {
        super.onResume()
        logMessage("TimberOut", "onResume, notdienste")
        if (locationUpdatesRequested) {
            try {
                mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper())
            } catch (e: SecurityException) {
            }
        }

        // Location services check
        if (GlobalApplication.settingForLocationFlag!!
        ) {
            logMessage(
                "GlobalApplication()",
                " " + GlobalApplication.settingForLocationFlag
            )
            // The flag is read with !!, so it must be non-null. It is cleared before acting, so
            // the delayed fetch is scheduled once per true value.
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                logMessage(
                    "canGetLocation()",
                    " " + GlobalApplication.settingForLocationFlag
                )
                val runnable = Runnable {
                    logMessage(
                        "Runnable()",
                        " " + GlobalApplication.settingForLocationFlag
                    )
                    getMyLocation()
                }
                val handler = Handler()
                handler.postDelayed(runnable, 1900)
            }
        }
        // Here check for permission after returning from settings
        if (goToSettingsFlag) {
            // Cleared at once so later resumes do not repeat this check.
            goToSettingsFlag = false
            // Here also check for location permissions.
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        applicationContext,
                        COURSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()

                    // saving true
                } else {
                    logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            } else {
                logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
                // saving false
            }
        }
    }

    /**
     * Only the first result, the fine permission, decides the outcome; if granted, the location is
     * fetched. If denied, the saved location is cleared and each requested permission is
     * classified. One that needs no rationale yet is still not granted counts as permanently
     * denied, and only in that case does the snackbar offering app settings appear.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                // An empty result array, as when the request is interrupted, leaves the flag false
                // and does nothing else.
                if (grantResults.size > 0) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        logMessage(
                            "TimberOut",
                            "onRequestPermissionsResult: permission granted"
                        )
                        mLocationPermissionsGranted = true
                        getMyLocation()

                    } else {

                        //Permission denied, so show snackBar settings if asking again is blocked
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        logMessage(
                            "TimberOut",
                            "onRequestPermissionsResult: permission faffiled"
                        )
                        if (mLocationPermissionsGranted) {
                            return
                        }
                        var somePermissionsForeverDenied = false

                        for (permission in permissions) {

                            // True after a plain denial that may still be asked again. False
                            // combined with not granted means the system will no longer show the
                            // prompt.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    permission
                                )
                            ) {
                                //denied
                                logMessage("TimberOut", "denied  $permission")
                                locationSavedFalse()
                            } else {
                                if (ActivityCompat.checkSelfPermission(
                                        this,
                                        permission
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    //allowed
                                    logMessage("TimberOut", "allowed  $permission")
                                } else {
                                    //set to never ask again
                                    logMessage(
                                        "TimberOut",
                                        "set to never ask again  $permission"
                                    )
                                    locationSavedFalse()
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }

                        if (somePermissionsForeverDenied) {
                            logMessage(
                                "TimberOut",
                                "somePermissionsForeverDenied"
                            )
                            // Location mode: tapping the snackbar action sets goToSettingsFlag, so
                            // onResume rechecks the permissions.
                            snackBarShow(true, false) // Show snack bar
                        }

                    }
                }
            }
        }
    }

    /**
     * Shows a long snackbar on the coordinator layout whose action opens this app's system details
     * screen. goSettingsForLocation is copied into goToSettingsFlag when the action is tapped.
     */
    private fun snackBarShow(goSettingsForLocation: Boolean, goSettingsForContacts: Boolean) {
        val snackbar = Snackbar.make(
            this.mainTopCoordinatorLayout,
            mainConfig.snackbarContactMessage,
            Snackbar.LENGTH_LONG

        ).setAction(mainConfig.snackbarContactBtnTitle) {
            goToSettingsFlag = goSettingsForLocation
            val intent = Intent(Intent.ACTION_VIEW)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:$packageName")
            // NEW_TASK starts settings in its own task, and EXCLUDE_FROM_RECENTS keeps that task
            // off the recents list. Returning from it resumes this activity and triggers onResume.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            startActivity(intent)
        }
        val snackbarView = snackbar.view
        val textView =
            snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // Lets the message wrap to mainConfig.maxLinesSnackBar lines.
        textView.maxLines = mainConfig.maxLinesSnackBar // showing multiLine in snackBar

        snackbar.setCallback(object : Snackbar.Callback() {})
        snackbar.show()
    }

    /**
     * Custom Dialog
     */
    private fun showCustomDialogForLocation() {

        // custom dialog
        val customAlertDialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo,
                2 // for yesNoAlert
            )

        // Shown under the tag "yesNoAlert". A failure to show is only logged, and the listener
        // below is still attached to this instance.
        try {
            customAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            logMessage("e", "${Unit}")
        }

        // Yes requests fine and coarse location together under LOCATION_PERMISSION_REQUEST_CODE,
        // and the answer arrives in onRequestPermissionsResult. No leaves everything unchanged.
        customAlertDialogFragment.setOnYesNoClick(
            object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    logMessage("TimberOut", "onYesClicked")
                    ActivityCompat.requestPermissions(
                        this@NotdiensteSingleItemDetailsActivity,
                        arrayOf(
                            FINE_LOCATION,
                            COURSE_LOCATION
                        ), LOCATION_PERMISSION_REQUEST_CODE
                    )
                }

                override fun onNoClicked() {
                    logMessage("TimberOut", "onNoClicked")
                }
            })
    }

    override fun onPause() {
        super.onPause()
        stopLocationUpdates()
    }

    /**
     * Stops updates so mLocationCallback does not fire after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // stop location update
        stopLocationUpdates()
    }

    /**
     * Holds the request code matched in onRequestPermissionsResult, the two permission strings
     * that are checked and requested together, and the map-type keys passed to
     * MapViewTypeCustomDialog.
     */
    companion object {
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234;
        private const val FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
        private const val COURSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
        const val STANDARD = "STANDARD"
    }
}
