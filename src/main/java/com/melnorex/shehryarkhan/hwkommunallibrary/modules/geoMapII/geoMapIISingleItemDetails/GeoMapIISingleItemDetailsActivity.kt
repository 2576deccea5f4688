/*
 * Shows one map item in detail. It reads the item and dashboard entities from the launching intent
 * and styles the background and toolbar from the microsite entity or from GlobalApplication
 * defaults. It fills the category and file lists, the title, the HTML description and the image
 * slider, and pins the item's first coordinate on a Google map. latLngFetch must run before
 * initView, because mapViewHeight and initMap read mapExistenceFlag. The find-me button leads
 * through a permission dialog and onRequestPermissionsResult into getMyLocation, which frames user
 * and item or starts live updates that onStart and onStop resume and pause.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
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
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer.ImageViewer
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

import java.lang.reflect.Field

/**
 * The activity implements four listener interfaces itself: map readiness, the map-type dialog's
 * three buttons, slider clicks and slider page changes. That is why `this` is handed to
 * getMapAsync, setOnSliderClickListener and addOnPageChangeListener instead of separate listener
 * objects.
 */
class GeoMapIISingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {


    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * Decorative image whose drawable is picked by resource name and whose pixel size and end and
     * bottom margins come from the microsite entity or from GlobalApplication. onCreate assigns it
     * before either styling branch uses it.
     */
    lateinit var backgroundImageView: ImageView

    /**
     * Item shown by this screen, taken from the "GEOMAPII_ITEM" extra in onCreate. Almost every
     * builder method dereferences it with !!, and onDestroy sets it back to null, so those methods
     * only work between onCreate and onDestroy.
     */
    private var geoMapIIItem: GeoMapIIItemsEntity? = null

    /**
     * Outer scroll container. The full-screen map toggle locks it with setScrollingEnabled(false),
     * and mapViewHeight unlocks it again when the map returns to its normal height.
     */
    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView

    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView

    private lateinit var imagesTitleTextView: TextView

    private lateinit var dataRecyclerView: RecyclerView
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout

    private lateinit var cameraIconImageView: ImageView

    /**
     * Image slider; prepareImagesSliderView fills it with one page per URL in listImagesUrl, and
     * onStop stops its auto-cycling.
     */
    private lateinit var mSlider: SliderLayout

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()



    /**
     * Styling source switch: when dashboardMicrositeItem is non-null its colours, sizes and flags
     * are used, otherwise GlobalApplication values are used and dashboardItem must be present to
     * supply the toolbar title.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null

    /**
     * Current map type, one of the companion's STANDARD, SATELLITE or GROUNDS. It is passed into
     * the type dialog so the dialog can mark the active choice, and the three dialog callbacks
     * update it.
     */
    private var selectedTypeMapView = STANDARD
    /**
     * URLs of the item's images in bilderEntity order. listImageTitles is built from the same list
     * in the same order, so index i in both refers to the same image, for both the slider and the
     * full-screen viewer.
     */
    private var listImagesUrl = arrayListOf<String>()
    private var listImageTitles = arrayListOf<String>()
    private var  mainTitleIn = ""

    private var detailsStringText = ""

    private lateinit var curveView: ArcView

    /**
     * First coordinate of the item as text, filled by latLngFetch. Only the longitude string
     * decides mapExistenceFlag.
     */
    private var latitude = ""
    private var longitude = ""

    private var webHtmlString = ""

    /**
     * Null until onMapReady assigns it. The dialog callbacks, onLocationChanged, getMyLocation and
     * moveCamera dereference it with !!, so they rely on the map having been delivered first.
     */
    private var mMap: GoogleMap? = null
    /**
     * Starts true and is recomputed by latLngFetch; mapViewHeight sizes or collapses the map
     * container from it, and initMap only requests the map when it is true.
     */
    private var mapExistenceFlag = true

    /**
     * Screen size in pixels, captured once in initView and used by the full-screen map toggle to
     * size the map container and map view.
     */
    private var screenHeight = 0

    private var screenWidth = 0

    /**
     * Full-screen map state: false means the map has its normal height, true means it has been
     * enlarged; each tap on the full-screen button flips it.
     */
    private var doubleTap = false

    /**
     * Colour name to hex string, filled by colorHashMap. loadMarkerIcon looks up the item's icon
     * colour name here; a name without an entry falls back to the green and black pair.
     */
    private var colorMap = HashMap<String, String>()

    /**
     * Created in initView and given its priority and intervals only on the live-update path of
     * getMyLocation. onStart reuses the same request object to re-register updates.
     */
    internal lateinit var mLocationRequest: LocationRequest

    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    /**
     * Set to true once live updates have been requested; only onStart and onStop read it, to
     * re-register and remove the callback. Nothing in this class sets it back to false.
     */
    private var locationUpdatesActive = false

    /**
     * Set when the snackbar action opens the app's system settings page; onResume clears it and
     * re-checks the location permissions on return.
     */
    private var goToSettingsFlag = false

    private lateinit var  sharedPreference: SharedPreference

    private var webView: WebView? = null

    /**
     * Page index last reported by onPageSelected, 0 before any page change. onSliderClick opens
     * the full-screen viewer at this index.
     */
    private var imageOnSliderSelected = 0

    /**
     * Assigned at the end of showPicker; the overlay's close button refers to it, which works
     * because that click can only happen after show has returned.
     */
    private lateinit var imageViewer: ImageViewer

    /**
     * True only while a location permission check has just succeeded. getMyLocation does nothing
     * while it is false.
     */
    private var mLocationPermissionsGranted = false

    private var navigationTitle = ""


    /**
     * Bound to the overlay's bottom sheet in showPicker. changeFullImageDetails uses it, so it may
     * only run once the viewer has been opened.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private lateinit var geoMapIIMapCurveView: View

    //handles the answer to the location permission request
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        // Only the code that showCustomDialogForLocation passes to requestPermissions is handled;
        // any other request code leaves all state untouched.
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // The flag is cleared first so a grant from an earlier round cannot carry over. An
                // empty grantResults array, which Android reports when the request is interrupted,
                // leaves it false and does nothing else.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    // Only the first result is checked, and that is ACCESS_FINE_LOCATION because
                    // the request array lists fine before coarse. When fine is granted, location
                    // is fetched at once.
                    if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else {
                        // Denial path: the stored user location is cleared before the
                        // per-permission loop decides between "ask again later" and "never ask
                        // again".
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")
                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied = false

                            val activity = this@GeoMapIISingleItemDetailsActivity
                            // Each requested permission is sorted into three cases. A rationale of
                            // true means it was denied but may be asked again. No rationale with a
                            // grant means it was allowed anyway. No rationale without a grant is
                            // treated as permanently denied. Example: the user allows only
                            // approximate location, so fine is denied and coarse is granted;
                            // coarse lands in the second case and getMyLocation runs with the flag
                            // true.
                            for (permission in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                    Timber.logMessage("TimberOut", "denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                                        Timber.logMessage("TimberOut", "allowed  $permission")
                                        mLocationPermissionsGranted = true
                                        getMyLocation()
                                    } else {
                                        somePermissionsForeverDenied = true
                                        Timber.logMessage("TimberOut", "set to never ask again  $permission")
                                        locationSavedFalse()
                                    }
                                }
                            }
                            // The snackbar with a settings action is shown only if at least one
                            // permission ended in the permanently denied case, since the system
                            // dialog can no longer be shown for it.
                            if (somePermissionsForeverDenied) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                val snackbar = Snackbar
                                    .make(mainTopCoordinatorLayout, mainConfig.snackbarLocationMessage, Snackbar.LENGTH_LONG)
                                    .setAction(mainConfig.snackbarLocationBtnTitle) {
                                        // The flag is set before leaving so that onResume, on
                                        // return from settings, re-checks the permissions instead
                                        // of waiting for another tap.
                                        goToSettingsFlag = true
                                        val intent = Intent("android.intent.action.VIEW")
                                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // A "package:" URI with this app's package name makes the
                                        // application-details action open this app's own settings
                                        // page.
                                        intent.data = Uri.parse("package:" + activity.packageName)
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                        activity.startActivity(intent)
                                    }
                                val sbView = snackbar.view
                                val textView = sbView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView
                                textView.maxLines = mainConfig.maxLinesSnackBar  // show multiple line

                                snackbar.setCallback(object : Snackbar.Callback() {})
                                snackbar.show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives live location updates once getMyLocation or onStart registers it. Each result's
     * last location is passed to onLocationChanged, which re-centres the camera and stores the
     * position. onStop and onDestroy remove it.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " ${locationResult.lastLocation}")
            locationResult.lastLocation
            val loc = locationResult.lastLocation
            onLocationChanged(loc)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before any findViewById call below and in initView.
        setContentView(R.layout.geo_map_ii_single_item_details_activity)
        val activity = this@GeoMapIISingleItemDetailsActivity


        geoMapIIItem = null
        // The item extra is required: the cast to a non-null type throws if "GEOMAPII_ITEM" is
        // missing or has another type. The other extras are optional.
        geoMapIIItem = intent.extras?.get("GEOMAPII_ITEM") as GeoMapIIItemsEntity


        sharedPreference = SharedPreference(activity)

        // Dashboard entities are optional extras; a missing one is only logged. The microsite
        // branch below and the adapters read whichever of them were supplied.
        intent.extras?.get("DASHBOARD_ITEM")?.let {
            dashboardItem = it as DashboardEntity
            Timber.logMessage("dashboardItem", "${dashboardItem!!.navTitle} ${javaClass.name}")
        } ?: Timber.logMessage("dashboardItem", "null ${javaClass.name}")

        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let {
            dashboardSubSingleItem = it as SubmodulesEntity
            Timber.logMessage("dashboardSubSingleItem", "${dashboardSubSingleItem!!.navTitle} ${javaClass.name}")
        } ?: Timber.logMessage("dashboardItem", "null ${javaClass.name}")

        backgroundImageView = findViewById(R.id.geo_map_ii_details_background_imageView)
        // Microsite styling branch. The toolbar title comes from the sub-module item when one was
        // passed, otherwise navigationTitle stays empty. The background image, its pixel size and
        // its end and bottom margins come from the microsite entity.
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let { item ->
            dashboardMicrositeItem = item as MicrositelayoutEntity

            dashboardSubSingleItem?.let { dashboard ->
                navigationTitle = dashboard.navTitle!!
            }

            Timber.logMessage("IAmMicrosite", "${dashboardMicrositeItem!!.title}${javaClass.name}")

            // getIdFromRes substitutes R.drawable.dummy_empty for an unknown name, so getDrawable
            // always receives an existing drawable id here.
            val imageResourceDetailsView = getIdFromRes("drawable", activity, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val imageResourceDetailsViewCheck = resources.getDrawable(imageResourceDetailsView)
            backgroundImageView.setImageDrawable(imageResourceDetailsViewCheck)

            backgroundImageView.requestLayout()

            // The cast requires the image's parent to give it margin-capable layout params. Height
            // and width are raw values from the entity and are not converted from dp.
            val params: ViewGroup.LayoutParams = backgroundImageView.layoutParams
            val layoutParams = params as ViewGroup.MarginLayoutParams
            layoutParams.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant
            layoutParams.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant

            backgroundImageView.layoutParams = layoutParams
            backgroundImageView.requestLayout()

            val mConstraintLayout = findViewById<View>(R.id.geo_map_ii__details_background_image_constraintLayout) as ConstraintLayout

            // ConstraintSet is edited as clone, connect, apply: clone copies the layout's current
            // constraints, connect pins the image's end and bottom to the parent with the given
            // margins, and applyTo writes the whole set back.
            val constraintSet = ConstraintSet()
            constraintSet.clone(mConstraintLayout)

            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint)

            constraintSet.applyTo(mConstraintLayout)
            mConstraintLayout.requestLayout()
        } ?: kotlin.run {
            Timber.logMessage("IAmNULLMicrosite", javaClass.name)

            navigationTitle = dashboardItem!!.navTitle!!

            val imageResourceDetailsLayout = getIdFromRes("drawable", activity, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val imageResourceDetailsViewCheckLayout = resources.getDrawable(imageResourceDetailsLayout)
            backgroundImageView.setImageDrawable(imageResourceDetailsViewCheckLayout)

            backgroundImageView.requestLayout()

            val params: ViewGroup.LayoutParams = backgroundImageView.layoutParams
            val layoutParams = params as ViewGroup.MarginLayoutParams
            layoutParams.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            layoutParams.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()

            backgroundImageView.layoutParams = layoutParams
            backgroundImageView.requestLayout()

            val mConstraintLayout = findViewById<View>(R.id.geo_map_ii__details_background_image_constraintLayout) as ConstraintLayout

            val constraintSet = ConstraintSet()
            constraintSet.clone(mConstraintLayout)

            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())

            constraintSet.applyTo(mConstraintLayout)
            mConstraintLayout.requestLayout()
        }

        // Must come before initView: mapViewHeight and initMap, both called from initView, read
        // the mapExistenceFlag computed here.
        latLngFetch()

        initView()
    }

    /**
     * Resolves a resource id by name and type in this app's package. getIdentifier returns 0 for
     * an unknown name; that case and any RuntimeException both return R.drawable.dummy_empty,
     * whatever defType was asked for. Example: an entity naming a drawable that is not in the app
     * yields dummy_empty, and the caller shows that image.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        try {
            val id= context.resources.getIdentifier(name, defType, context.packageName)
            return if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                id
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }
        }catch (e : RuntimeException){
            Timber.logMessage("eefrfrfrf", e.printStackTrace().toString())
            return R.drawable.dummy_empty
        }
    }

    private fun initView() {
        val activity = this@GeoMapIISingleItemDetailsActivity
        mainTopCoordinatorLayout = findViewById(R.id.geo_map_ii_details_coordinator_layout)
        val toolbar = findViewById<Toolbar>(R.id.geo_map_ii_details_toolbar)

        val detailsViewMainLayout = findViewById<CoordinatorLayout>(R.id.geo_map_ii_details_coordinator_layout)
        val blankTransparentView = findViewById<View>(R.id.geo_map_ii_map_transparent_view)

        scrollView = findViewById(R.id.geo_map_ii_details_nestedScrollView)
        geoMapIIMapCurveView = findViewById<View>(R.id.geo_map_ii_details_curve_view)
        mapMainRelativeLayout = findViewById(R.id.geo_map_ii_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.geo_map_ii_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.geo_map_ii_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.geo_map_ii_map_find_me_button_imageView)
        categoryRecyclerView = findViewById(R.id.geo_map_ii_details_category_recyclerView)
        dataRecyclerView = findViewById(R.id.geo_map_ii_details_data_pdf_recyclerView)
        titleTextView = findViewById(R.id.geo_map_ii_details_title_textView)
        detailsTextView = findViewById(R.id.geo_map_ii_details_detail_textView)
        mSlider = findViewById(R.id.geo_map_ii_details_images_slider)
        cameraIconImageView = findViewById(R.id.geo_map_ii_details_images_titles_camera_imageView)
        imagesTitleTextView = findViewById(R.id.geo_map_ii_details_images_titles_textView)
        sliderMainRelativeLayout = findViewById(R.id.geo_map_ii_details_slider_view_relativeLayout)
        sliderImagesTitlesLinearLayout = findViewById(R.id.geo_map_ii_details_images_title_linearLayout)
        curveView = findViewById(R.id.geo_map_ii_details_map_curveView)


        // The microsite's curve flag wins when a microsite entity exists, otherwise the global
        // flag is used. A true flag gives the curve 40 dp of height and false collapses it to 0.
        if ((dashboardMicrositeItem?.curveViewTopFlag ?: GlobalApplication.curveViewTopFlagLayout)) {
            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        } else {
            curveView.layoutParams.height = 0
        }

        // Created before any location code can run; getMyLocation configures this object and
        // onStart reuses it to re-register updates.
        mLocationRequest = LocationRequest()

        if (dashboardMicrositeItem == null) {
            geoMapIIMapCurveView.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        } else {
            geoMapIIMapCurveView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        }

        //Category RecyclerView
        categoryRecyclerView()

        //data RecyclerView
        dataPdfRecyclerView()

        //Title
        titleTextView()

        //Details textView
        detailsTextViewSet()

        // Both image lists have to be filled before prepareImagesSliderView runs further down,
        // because the slider pages are built from listImagesUrl.
        imagesUrlsFetchForSlider()

        imagesTitlesFetchForSlider()

        webView = findViewById(R.id.geo_map_ii_details_webView)
        webViewContentSettings()

        // Screen size is read here once; later rotations do not update screenHeight or
        // screenWidth.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight  $screenHeight")
        Timber.logMessage("TimberOut", "screenWidth  $screenWidth")

        //We are calling mapViewHeight to make proper height of map
        mapViewHeight()


        if (dashboardMicrositeItem == null) {
            detailsViewMainLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        } else {
            detailsViewMainLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        }

        //toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar

        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        val ab1 = supportActionBar

        if (ab1 != null) {
            setSupportActionBar(toolbar)
            ab1.setDisplayHomeAsUpEnabled(true)
            ab1.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            ab1.title = navigationTitle

            // The title size change relies on the toolbar's first child being its title TextView;
            // otherwise the cast throws.
            val mTitleTextView = toolbar.getChildAt(0) as TextView
            mTitleTextView.textSize = 18.0f
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The back arrow is tinted with the same global tint colour as the three map buttons
        // below.
        val drawable = toolbar.navigationIcon
        if (drawable != null) {
            drawable.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        // Filled before initMap so that colorMap is ready when onMapReady builds the marker icon.
        colorHashMap()

        initMap()

        prepareImagesSliderView()

        // The fused location client is created here, before any click can reach getMyLocation,
        // stopLocationUpdates or onStart's re-registration, all of which use it with !!.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor))
        // The map-type dialog receives its titles and window position from MainConfig plus the
        // current selection. It is shown under the tag "dialog", which is the tag
        // dismissMapTypeDialog looks up. An exception thrown by show is caught and logged, and no
        // dialog appears.
        mapTypeMenuIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")
            val fm = activity.supportFragmentManager
            val dialogFragment = MapViewTypeCustomDialog.newInstance(
                activity.mainConfig.mapTypeTitle, activity.mainConfig.mapTypeStandardTitle, activity.mainConfig.mapTypeSatelliteTitle,
                activity.mainConfig.mapTypeGroundsTitle, activity.selectedTypeMapView, activity.mainConfig.windowPositionX, activity.mainConfig.windowPositionY)
            try {
                dialogFragment.show(fm, "dialog")
            } catch (e: Exception) {
                Timber.logMessage("e", e.printStackTrace().toString())
            }
        }

        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor))
        // Full-screen toggle. From normal height it enlarges the container to screenHeight minus
        // 120 px, sets the map view to screenHeight, sets the map's bottom padding to 200 and
        // locks page scrolling. From enlarged it calls mapViewHeight to restore everything and
        // sets the padding back to 100. Example: screenHeight 2000 gives a 1880 px container
        // around a 2000 px map view.
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")
            if (doubleTap) {
                mapViewHeight()
                doubleTap = false
                mMap?.setPadding(0, 0, 0, 100)
            } else {
                activity.runOnUiThread {
                    mMap?.setPadding(0, 0, 0, 200)

                    mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(activity, screenHeight - 120)

                    mapMainRelativeLayout.layoutParams.height = (screenHeight - 120)
                    mapMainRelativeLayout.requestLayout()

                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        screenHeight - 120
                    )

                    mapMainRelativeLayout.layoutParams = params
                    mapMainRelativeLayout.requestLayout()

                    // The map fragment must be present in the layout: its view is dereferenced
                    // with !!, so a missing fragment or a fragment without a view throws here.
                    val mapFrag = supportFragmentManager.findFragmentById(R.id.geo_map_ii_details_map) as SupportMapFragment?

                    val view = mapFrag?.view
                    val layoutParams = view!!.layoutParams
                    layoutParams.height = screenHeight
                    mapFrag.view!!.layoutParams = layoutParams

                    scrollView.setScrollingEnabled(false)
                }
                doubleTap = true
            }
        }

        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor))
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")
            getLocationPermission()
        }

        // Touch handler for the transparent view over the map. On down and move it stops ancestors
        // from intercepting; on ACTION_UP it releases them. Returning false lets the same event
        // continue to the map underneath, so the map still pans and zooms.
        blankTransparentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // keeps the surrounding scroll view from taking gestures meant for the map
                v.parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
                return false
            }
        })

    }

    /**
     * Reads only the first coordinate of the item, so coordsEntity must hold at least one entry,
     * otherwise indexing throws. Later coordinates are ignored by the whole screen.
     */
    private fun latLngFetch() {
        longitude = geoMapIIItem!!.data.coordsEntity[0].lng.toString()
        latitude = geoMapIIItem!!.data.coordsEntity[0].lat.toString()
        Timber.logMessage("TimberOut", "mapExist longitude enceFlag$longitude")
        mapExistenceFlag = longitude.isNotEmpty()
        Timber.logMessage("TimberOut", "mapExistenceFlag$mapExistenceFlag")
    }

    /**
     * Keys are the colour names compared with the item's icon.farbe in loadMarkerIcon. The match
     * is exact and case-sensitive, so a name such as "Blue" finds no entry and gives the fallback
     * colours.
     */
    private fun colorHashMap() {

        //not found green
        colorMap["blue"] = "#0000FF"
        colorMap["blue-dark"] = "#00008B"
        colorMap["cyan"] = "#00FFFF"
        colorMap["red"] = "#FF0000"
        colorMap["yellow"] = "#FFFF00"
        colorMap["orange"] = "#FFA500"
        colorMap["orange-dark"] = "#FF4500"
        colorMap["green-dark"] = "#006400"
        colorMap["green"] = "#008000"
        colorMap["green-light"] = "#98FB98"
        colorMap["purple"] = "#800080"
        colorMap["violet"] = "#4B0082"
        colorMap["pink"] = "#FFC0CB"
        colorMap["black"] = "#000000"
        colorMap["white"] = "#FFFFFF"


    }

    private fun categoryRecyclerView() {
        categoryRecyclerView = findViewById(R.id.geo_map_ii_details_category_recyclerView)

        categoryRecyclerView.setPadding(0, 0, 0, 0)

        // The category chips flow left to right in rows and wrap onto new rows when a row is full,
        // starting at the left edge. Items in a row stretch to the row's height.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH

        Timber.logMessage("TimberOut", "Picasso geo_map_ii.geo_map_ii${geoMapIIItem!!.kategorienEntity.size}")
        dashboardMicrositeItem?.let {
            Timber.logMessage("MicrositeItemFD", "loading: ${it.categoryLabelTextColor} ${javaClass.name}")
            // With a microsite entity the adapter gets it as a third argument for its styling;
            // without one the two-argument constructor is used.
            categoryRecyclerView.adapter = GeoMapIICategoryItemAdapter(geoMapIIItem!!.kategorienEntity, dashboardItem, it)
        } ?: kotlin.run {
            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")
            categoryRecyclerView.adapter = GeoMapIICategoryItemAdapter(geoMapIIItem!!.kategorienEntity, dashboardItem)
        }


        categoryRecyclerView.layoutManager = layoutManager

    }

    private fun dataPdfRecyclerView() {
        dataRecyclerView = findViewById(R.id.geo_map_ii_details_data_pdf_recyclerView)

        val dataArrayItem = geoMapIIItem!!.dateien
        Timber.logMessage("dataArrayItem", dataArrayItem.size.toString())
        if (dataArrayItem != null ) {
            Timber.logMessage("dataArrayItem", "null")
            // An empty file list collapses the list to zero height and padding, so it leaves no
            // gap in the page.
            if (dataArrayItem.isEmpty()){
                dataRecyclerView.layoutParams.height = mainConfig.zeroFloat.toInt()
                dataRecyclerView.setPadding(0, 0, 0, 0)
                dataRecyclerView.requestLayout()
            }else{
                // A tap opens the tapped file's URL in a Custom Tab. The position reported by
                // DashboardRecyclerItemClickListener indexes dataArrayItem directly, which matches
                // the adapter because the adapter is built from the same list. Long clicks only
                // print.
                dataRecyclerView.addOnItemTouchListener(
                    DashboardRecyclerItemClickListener(this,
                        dataRecyclerView, object : DashboardRecyclerItemClickListener.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {

                                val customTabsIntent = CustomTabsIntent.Builder().build()
                                // The new-task and exclude-from-recents flags start the Custom Tab
                                // in its own task, without an entry in the recents screen.
                                customTabsIntent.intent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                                customTabsIntent.launchUrl(
                                    this@GeoMapIISingleItemDetailsActivity,
                                    Uri.parse(dataArrayItem[position].url)
                                )
                            }

                            override fun onItemLongClick(view: View?, position: Int) {
                                print("LongClick")
                            }
                        })
                )
                dataRecyclerView.adapter = GeoMapIIDataItemAdapter(dataArrayItem, dashboardItem)

                dataRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
                // A non-empty list gets 10 dp of bottom padding as spacing below the last file
                // row.
                dataRecyclerView.setPadding(0, 0, 0,  helper.dpsToPixels(this, 10))
                dataRecyclerView.requestLayout()
            }
        } else {
            Timber.logMessage("iioio", "zihunjj")
            dataRecyclerView.layoutParams.height = mainConfig.zeroFloat.toInt()
            dataRecyclerView.setPadding(0, -59, 0, 0)
            dataRecyclerView.requestLayout()
        }


    }

    /**
     * A non-empty title gets 12 dp of top padding. An empty title gets none, so the empty TextView
     * adds no space above the details.
     */
    private fun titleTextView() {
        mainTitleIn = geoMapIIItem!!.bezeichnung
        if (mainTitleIn!!.isNotEmpty()) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }
    }

    private fun detailsTextViewSet() {
        detailsStringText = ""
        if (detailsStringText!!.isNotEmpty()) {
            detailsTextView.text = detailsStringText
            detailsTextView.setPadding(0, 0, 0, 0)
            detailsTextView.requestLayout()
            detailsTextView.includeFontPadding = false
        } else {
            detailsTextView.text = detailsStringText
            detailsTextView.setPadding(0, 0, 0, helper.dpsToPixels(this, -10))
            detailsTextView.includeFontPadding = false
            detailsTextView.requestLayout()
        }
    }

    /**
     * Shows the item's description, beschreibung, as HTML. When the text is not empty, JavaScript
     * and script-opened windows are enabled and the custom clients are attached before loading.
     * When it is empty, the WebView gets zero height and is made invisible.
     */
    private fun webViewContentSettings() {
        webHtmlString = geoMapIIItem!!.beschreibung
        if (webHtmlString.isNotEmpty()) {
            webView?.visibility = View.VISIBLE
            val webSettings = webView?.settings
            webSettings?.javaScriptEnabled = true
            webSettings?.javaScriptCanOpenWindowsAutomatically = true
            webView?.let {
                it.webViewClient = CustomWebViewClient(this, it)
            }
            webView?.let {
                it.webChromeClient = CustomWebChromeClient(this)
            }

            webView?.isFocusable = false
            // A null base URL with MIME type text/html and UTF-8 encoding renders the stored
            // string itself. setBackgroundColor(0) makes the WebView transparent, so the page
            // background shows through.
            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            webView?.isFocusable = false
            webView?.setBackgroundColor(0)
        } else {
            webView?.layoutParams?.apply {
                height = 0
            }
            webView?.visibility = View.INVISIBLE
            webView?.setBackgroundColor(0)
        }
    }

    /**
     * Appends the URL of each image in list order. The list is not cleared first, so a second call
     * would duplicate the entries; initView calls it once. A null bilderEntity leaves the list
     * empty.
     */
    private fun imagesUrlsFetchForSlider() {
        val bildArray = geoMapIIItem!!.bilderEntity
        bildArray?.let {
            for (i in it.indices) {
                listImagesUrl.add(it[i].url)
            }
        }
    }

    /**
     * Collects the titles in the same order as the URLs, then sets the caption row for the first
     * page. The row is hidden when the first title is empty or when there are no titles. Example:
     * titles ["", "Tower"] hide the row at start, and onPageSelected(1) shows it with "Tower". A
     * null bilderEntity leaves the row as the layout defines it.
     */
    private fun imagesTitlesFetchForSlider() {
        val bildArray = geoMapIIItem!!.bilderEntity
        bildArray?.let {
            for (i in it.indices) {
                listImageTitles.add(it[i].bezeichnung)
            }
            if (listImageTitles.isNotEmpty()) {
                Timber.logMessage("listImageTitles()", " ${listImageTitles.size}")
                imagesTitleTextView.text = listImageTitles[0]
                if (imagesTitleTextView.text == "") {
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                Timber.logMessage("listImageTitles else()", " empty")

                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }

    }

    /**
     * Builds one slider page per URL. Each page loads centre-inside, reports clicks to this
     * activity, shows a progress bar and carries its URL in its bundle under "extra". Auto-cycling
     * is stopped. With fewer than two images an empty page transformer removes the swipe
     * animation. With no images the slider container is set to GONE.
     */
    private fun prepareImagesSliderView() {

        if (listImagesUrl.isNotEmpty()) {
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout.requestLayout()

            sliderMainRelativeLayout.visibility = View.VISIBLE
            val options = RequestOptions()
            options.centerInside()

            for (i in listImagesUrl.indices) {

                val textSliderView = DefaultSliderView(this)
                textSliderView
                    .image(listImagesUrl[i])
                    .setRequestOption(options)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)

                textSliderView.bundle(Bundle())
                textSliderView.bundle.putString("extra", listImagesUrl[i])
                mSlider.addSlider(textSliderView)
            }

            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)

             // The slider uses the indicator view placed in this layout instead of its built-in
             // one.
             mSlider.setCustomIndicator(findViewById<PagerIndicator>(R.id.geo_map_ii_details_slider_custom_indicator))

             mSlider.setCurrentPosition(0)
             mSlider.clearAnimation()


            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                mSlider.setPagerTransformer(false, object : BaseTransformer() {
                    override fun onTransform(view: View, fl: Float) {
                    }
                })
            }


        } else {
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * Opens the full-screen image viewer at the given index. Fresco is initialized with
     * progressive JPEG, network resize and rotate, and downsampling before the viewer is built.
     * The overlay instance created below is the one passed to setOverlayView at the end, so its
     * caption, close button and bottom sheet are the ones bound here.
     */
    private fun showPicker(position: Int) {

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        Timber.logMessage("showPicker()", " zubi")

        val context: Context = this
        val config: ImagePipelineConfig = ImagePipelineConfig.newBuilder(context)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()

        Fresco.initialize(context, config)


        val builder = ImageViewer.Builder(this, listImagesUrl)
            .setStartPosition(position)
            .setImageChangeListener { position1 ->

                mSlider.currentPosition = position1

                changeFullImageDetails(position1)
            }
            .setOverlayView(ImageViewerOverlay(context))

        val overlayView = ImageViewerOverlay(context)

        detailsFullScreenTextView = overlayView.findViewById(R.id.upon_image_view_text)
        fullDetailsBtnImageView = overlayView.findViewById(R.id.text_segment_imageView)



        overlayView.findViewById<ImageView>(R.id.close_btn)
            .setOnClickListener {
                imageViewer.onDismiss()
            }


        // The start caption is set only when a title exists for that index; a shorter title list
        // leaves the overlay text as the layout defines it.
        if (position < listImageTitles.size) {
            overlayView.findViewById<TextView>(R.id.upon_image_view_text).text =
                listImageTitles[position]
        }

        overlayView.findViewById<TextView>(R.id.upon_image_view_text)?.movementMethod =
            ScrollingMovementMethod()

        // The View with the BottomSheetBehavior
        bottomSheetBehavior = BottomSheetBehavior.from(overlayView.findViewById(R.id.bottom_sheet))
        // The bottom sheet gets the screen height in pixels minus the helper's pixel value for
        // 110, so it stops short of the top of the screen when expanded.
        overlayView.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height = height - helper.dpsToPixels(this, 110)
        overlayView.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()

        // The caption button toggles the sheet: any state other than expanded goes to expanded,
        // and expanded goes back to collapsed.
        overlayView.findViewById<ImageView>(R.id.text_segment_imageView)
            .setOnClickListener {
                if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

        // On dismiss the status bar is set back to white; onSliderClick had turned it black before
        // opening the viewer.
        imageViewer = builder.setOverlayView(overlayView)
            .setOnDismissListener {

                Timber.logMessage("listGaso()", "setOnDismissListener")
                this.window.statusBarColor = this.resources.getColor(R.color.colorWhite, this.theme)

            }
            .show()
    }

    /**
     * Updates the overlay for the viewer's current page. A non-empty title shows the caption
     * button, collapses the sheet and sets the text. An empty title or an index past the end of
     * the list hides both the button and the sheet. Example: titles ["A", ""] at position 1 hide
     * them. It uses fields bound in showPicker, so it runs only inside the viewer.
     */
    private fun changeFullImageDetails(position: Int) {
        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                val messageTitle = listImageTitles[position]
                if (messageTitle.isNotEmpty()) {

                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = messageTitle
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

    /**
     * The slider argument is not read. The viewer opens at imageOnSliderSelected, the page last
     * reported by onPageSelected, which is 0 until the user swipes.
     */
    override fun onSliderClick(slider: BaseSliderView) {
        Timber.logMessage("TimberOut", "onSliderClick ")
        //full screen
        this.window.statusBarColor = this.resources.getColor(R.color.colorBlack, this.theme)
        showPicker(imageOnSliderSelected)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {
        Timber.logMessage("TimberOut", "onPageScrollStateChanged  $state")
    }

    /**
     * Stores the page for onSliderClick and shows or hides the caption row for it. A non-empty
     * title restores wrap-content height and 10 dp top padding. An empty or missing title
     * collapses the row to zero and sets it to GONE. An empty title list changes only the stored
     * index.
     */
    override fun onPageSelected(position: Int) {
        Timber.logMessage("TimberOut", "onPageSelected  $position")
        imageOnSliderSelected = position
        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                imagesTitleTextView.text = listImageTitles[position]
                if (listImageTitles[position].isNotEmpty()) {
                    sliderImagesTitlesLinearLayout.layoutParams.height =
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    sliderImagesTitlesLinearLayout.setPadding(
                        0,
                        helper.dpsToPixels(this, 10),
                        0,
                        0
                    )
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.VISIBLE
                } else {
                    imagesTitleTextView.text = listImageTitles[position]
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                imagesTitleTextView.text = ""
                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
        Timber.logMessage("toast reform", "eeee $position")
    }

    /**
     * Each live update zooms to level 18 on the new position with an animation, then stores the
     * position in the string form of LatLng that locationSavedTrue parses.
     */
    fun onLocationChanged(location: Location) {

        Timber.logMessage("onLocationChanged()", " $location")
        val latLng = LatLng(location.latitude, location.longitude)
        val update = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(update)
        locationSavedTrue(latLng.toString())
    }

    /**
     * Runs only while mLocationPermissionsGranted is true, and turns on the map's own-location
     * layer. A successful non-null last location frames user and item together. Otherwise the
     * device-location check decides between a dialog and live updates. A SecurityException, thrown
     * when the permission is gone, is swallowed and nothing happens.
     */
    @SuppressLint("MissingPermission")
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val location = this.mFusedLocationProviderClient!!.lastLocation
                this.mMap!!.isMyLocationEnabled = true
                val activity = this@GeoMapIISingleItemDetailsActivity
                // Passing the activity to addOnCompleteListener scopes the listener to it: the
                // Task API removes the listener when the activity stops, and delivers the result
                // on the main thread.
                location.addOnCompleteListener(this@GeoMapIISingleItemDetailsActivity) { task: Task<Location?> ->
                    if (task.isSuccessful && task.result != null) {
                        // Set the map's camera position to the current location of the device.
                        val lastLocation = task.result!!

                        val currentLatlng = LatLng(lastLocation.latitude, lastLocation.longitude)

                        //the camera bounds cover both the user and the item location

                        val builder = LatLngBounds.builder()
                        // The bounds cover exactly two points, the user and the item's first
                        // coordinate. newLatLngBounds then picks the centre and zoom that fit both
                        // inside the padding.
                        builder.include(currentLatlng)
                        val itemLatLng = LatLng(
                            geoMapIIItem!!.data.coordsEntity[0].lat,
                            geoMapIIItem!!.data.coordsEntity[0].lng)
                        builder.include(itemLatLng)
                        val bounds = builder.build()
                        val padding = 50 // offset from edges of the map in pixels
                        val update = CameraUpdateFactory.newLatLngBounds(bounds, padding)
                        mMap!!.animateCamera(update)

                        // Only a successfully framed location is stored; the failure branches
                        // below store nothing themselves.
                        locationSavedTrue(currentLatlng.toString())

                    } else {
                        // No last location is available. If canGetLocation reports that the device
                        // cannot provide one, the inner location dialog is shown instead of
                        // requesting updates.
                        if (!activity.config.canGetLocation(activity)) {
                            activity.config.showCustomDialogForInnerLocation(activity)
                            Timber.logMessage("toast reform", "nable to get current location")
                        } else {
                            // Live updates come every 8 s, and never faster than every 6 s. Each
                            // one goes through mLocationCallback to onLocationChanged and moves
                            // the camera again, until onStop or onDestroy removes the callback.
                            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest.interval = 8000
                            mLocationRequest.fastestInterval = (6000
                                    // this is the fastest rate in miliseconds at which your app can handle location updates
                                    )
                            val builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(this@GeoMapIISingleItemDetailsActivity.mLocationRequest)
                            val locationSettingsRequest = builder.build()

                            val settingsClient = LocationServices.getSettingsClient(activity)
                            settingsClient.checkLocationSettings(locationSettingsRequest)

                            // Updates are delivered on the looper of the calling thread, which is
                            // the main thread here because this completion listener runs there, so
                            // myLooper is not null.
                            this@GeoMapIISingleItemDetailsActivity.mFusedLocationProviderClient!!.requestLocationUpdates(
                                this@GeoMapIISingleItemDetailsActivity.mLocationRequest,
                                this@GeoMapIISingleItemDetailsActivity.mLocationCallback,
                                Looper.myLooper()!!
                            )
                            // Marks that updates are registered, so onStop removes them and
                            // onStart registers them again.
                            locationUpdatesActive = true
                            Timber.logMessage(
                                "result()",
                                " " + this@GeoMapIISingleItemDetailsActivity.mLocationPermissionsGranted
                            )
                        }
                    }
                }
            }
        } catch (_: SecurityException) {
        }
    }

    /**
     * Unregisters mLocationCallback. The client must already exist; initView creates it, so this
     * holds for onStop and onDestroy after a normal onCreate.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    private fun locationSavedTrue(latLng : String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")

        GlobalApplication.userLocationFlag = true

        val locationArray = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = locationArray!![0].toDouble()
        GlobalApplication.userLongitude = locationArray[1].toDouble()

    }

    /**
     * Stores the "no location" state: an empty location string, the flag "false", and
     * GlobalApplication coordinates of 0.0 and 0.0 with the flag false.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false

        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0

    }

    //stop slider when activity goes
    override fun onStop() {
        // Updates are removed here but locationUpdatesActive stays true, which is what lets
        // onStart register them again when the screen returns.
        super.onStop()
        mSlider.stopAutoCycle()
        if (locationUpdatesActive) {
            stopLocationUpdates()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onStart() {
        // Re-registers live updates only if they were active before. A SecurityException, for
        // example after the permission was revoked in settings while the screen was away, is
        // ignored, so no updates resume.
        super.onStart()
        if (locationUpdatesActive) {
            try {
                mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper()!!)
            } catch (_: SecurityException) {
            }
        }
    }

    /**
     * Each map-type callback records the choice for the next time the dialog opens, sets the map
     * type (standard to NORMAL, satellite to HYBRID, grounds to TERRAIN) and closes the dialog
     * after a short delay.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = GeoMapIISingleItemDetailsActivity.STANDARD
        Timber.logMessage("TimberOut", "onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = GeoMapIISingleItemDetailsActivity.SATELLITE
        // HYBRID is satellite imagery with road and place labels on top.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Dismisses the map-type dialog 50 ms later through a Handler on the current looper. It finds
     * the dialog by the "dialog" tag used when showing it; nothing happens when that tag is no
     * longer present. The cast requires the fragment under that tag to be a
     * MapViewTypeCustomDialog.
     */
    private fun dismissMapTypeDialog() {
        val activity = this@GeoMapIISingleItemDetailsActivity
        val handle = Handler()
        val run = Runnable {
            val prev = activity.supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                (prev as MapViewTypeCustomDialog).dismiss()
            }
        }
        handle.postDelayed(run, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GeoMapIISingleItemDetailsActivity.GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * With a map, the container is set to MATCH_PARENT width and the helper's pixel value of
     * mainConfig.mapViewHeight, the map fragment's view gets the same height, and page scrolling
     * is re-enabled. Called from initView and when leaving full screen. Without a map, the
     * container collapses to zero height and is made invisible.
     */
    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            val activity = this@GeoMapIISingleItemDetailsActivity
            // runOnUiThread runs the block immediately when already on the main thread, which both
            // callers are, so the sizes are set before the method returns.
            activity.runOnUiThread {

                activity.mapMainRelativeLayout.layoutParams.height = activity.helper.dpsToPixels(
                    activity,
                    activity.mainConfig.mapViewHeight
                )

                activity.mapMainRelativeLayout.requestLayout()

                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    activity.helper.dpsToPixels(
                        activity,
                        activity.mainConfig.mapViewHeight
                    )
                )

                activity.mapMainRelativeLayout.layoutParams = params

                activity.mapMainRelativeLayout.requestLayout()

                val mapFrag =
                    activity.supportFragmentManager.findFragmentById(R.id.geo_map_ii_details_map) as SupportMapFragment?

                val view = mapFrag?.view
                val layoutParams = view!!.layoutParams
                layoutParams.height = activity.helper.dpsToPixels(
                    activity,
                    activity.mainConfig.mapViewHeight
                )
                mapFrag.view!!.layoutParams = layoutParams

                activity.scrollView.setScrollingEnabled(true)
            }
        } else {
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat.toInt()
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * The map is requested only when an item location exists. getMapAsync later calls onMapReady
     * on this activity; until then mMap stays null.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        if (mapExistenceFlag) {
            val mapFrag =
                supportFragmentManager.findFragmentById(R.id.geo_map_ii_details_map) as SupportMapFragment?
            mapFrag?.getMapAsync(this@GeoMapIISingleItemDetailsActivity)
        }
    }

    /**
     * Sets up the delivered map. It clears it and jumps to the configured default position. The
     * built-in location button and compass are turned off and the bottom padding is set to 100.
     * One marker goes at the item's first coordinate, titled with its name and with an empty
     * snippet. A final camera move to the pin zoom replaces the default view. Info windows come
     * from CustomMarkerInfoWindow.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")

        mMap = googleMap
        mMap!!.clear()

        val myLatlng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())

        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatlng, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false

        mMap!!.setPadding(0, 0, 0, 100)

        val geoMapIILatLngDetailsView =
            LatLng(geoMapIIItem!!.data.coordsEntity[0].lat, geoMapIIItem!!.data.coordsEntity[0].lng)

        val markerOptionsView = MarkerOptions().position(geoMapIILatLngDetailsView)
        val geoMapIIMarkerView = mMap!!.addMarker(markerOptionsView.title(geoMapIIItem!!.bezeichnung).snippet(""))
        // The marker icon is built from the item's icon name and colour name; addMarker's result
        // is dereferenced with !!.
        loadMarkerIcon(geoMapIIMarkerView!!)

        moveCamera(geoMapIILatLngDetailsView, MainConfig().detailsScreenPinZoom)
        val adapter = CustomMarkerInfoWindow(this@GeoMapIISingleItemDetailsActivity)
        mMap!!.setInfoWindowAdapter(adapter)
    }

    /**
     * Builds a marker bitmap from an inflated layout with two text layers. The icon name has
     * hyphens turned into underscores and a "fa_" prefix added when missing. The glyph is looked
     * up as a string resource with "_solid", then without it, then with "_alt" removed plus
     * "_solid". Example: "map-marker-alt" tries fa_map_marker_alt_solid, fa_map_marker_alt and
     * fa_map_marker_solid. An empty name gives the default azure pin instead.
     */
    private fun loadMarkerIcon(geoMapIIMarkerView: Marker) {

        Timber.logMessage("icon", geoMapIIItem!!.icon.icon.toString())
        for (i in geoMapIIItem!!.kategorienEntity.indices) {
            Timber.logMessage("iconFor", geoMapIIItem!!.kategorienEntity[i].icon.toString())
        }
        var tempIcon = geoMapIIItem!!.icon.icon.toString()
        Timber.logMessage("tempIconDetaiksActivuGeoMap2", tempIcon)
        if (tempIcon.contains("-")){
            Timber.logMessage("TimberOut", "tempIcon.contains")
            tempIcon= tempIcon.replace("-", "_")
        }

        val tempColor = geoMapIIItem!!.icon.farbe

        var colorHex = ""

        // The whole map is scanned for an exact key match with the item's colour name; no match
        // leaves colorHex empty, which selects the green and black fallback below.
        colorMap.entries.forEach {
            val key = it.key
            val value = it.value

            if (key == tempColor) {
                Timber.logMessage("colorHex", value)
                colorHex = value

            }
        }

        if (tempIcon.isNotEmpty()) {
            try {


                val inflater = LayoutInflater.from(this@GeoMapIISingleItemDetailsActivity)
                val view: View = inflater.inflate(R.layout.gep_map_ii_custom_color_marker, null)

                val txtMessageUnAvailable = view.findViewById<TextView>(R.id.geo_map_ii_marker_font_awesome)
                val txtTopMessageUnAvailable = view.findViewById<TextView>(R.id.geo_map_ii_marker_top_font_awesome)

                var finalIcon: String?

                try{
                    val iconResourceId: Int
                    var id: Field?


                    if (tempIcon.startsWith("fa_")) {
                        // A name that already starts with "fa_" is used as is.
                        // Every other name gets "fa_" put in front.
                        id = R.string::class.java.getDeclaredField("${tempIcon}_solid")
                        // getDeclaredField finds the generated static field of R.string by name.
                        // For a static field the object passed to getInt is ignored, so getInt(id)
                        // simply reads the resource id. A missing name throws
                        // NoSuchFieldException, which moves on to the next attempt.
                        iconResourceId = id.getInt(id)
                        finalIcon =  getString(iconResourceId)

                    }else{
                        id = R.string::class.java.getDeclaredField("fa_${tempIcon}_solid")
                        iconResourceId = id.getInt(id)
                        finalIcon =  getString(iconResourceId)
                    }



                     // Colour rule used by all three attempts. For white the base layer is green
                     // and the glyph is black, so the glyph stays visible. For any other mapped
                     // colour the base uses that colour and the glyph is white. For an unmapped
                     // name the base is green and the glyph is black.
                     if(colorHex.isNotEmpty()){
                         if(colorHex == "#FFFFFF"){
                             txtMessageUnAvailable.setTextColor(Color.parseColor("#008000"))
                             txtTopMessageUnAvailable.setTextColor(Color.parseColor("#000000"))
                         }else{
                             txtMessageUnAvailable.setTextColor(Color.parseColor(colorHex))
                             txtTopMessageUnAvailable.setTextColor(Color.parseColor("#FFFFFF"))
                         }
                     }else{
                         txtMessageUnAvailable.setTextColor(Color.parseColor("#008000"))
                         txtTopMessageUnAvailable.setTextColor(Color.parseColor("#000000"))
                     }

                    txtTopMessageUnAvailable.text=finalIcon
                    txtTopMessageUnAvailable.includeFontPadding = false
                    txtTopMessageUnAvailable.requestLayout()


                }catch (e: Exception){
                        e.printStackTrace()
                        Timber.logMessage("icon", "nor found error")
                    try{
                        val iconResourceId: Int
                        var id: Field?
                        if (tempIcon.startsWith("fa_")) {
                            id = R.string::class.java.getDeclaredField(tempIcon.toString())
                            iconResourceId = id.getInt(id)
                            finalIcon = getString(iconResourceId)

                        }else{
                            id = R.string::class.java.getDeclaredField("fa_${tempIcon}")
                            iconResourceId = id.getInt(id)
                            finalIcon = getString(iconResourceId)
                        }
                        if(colorHex.isNotEmpty()){
                            if(colorHex == "#FFFFFF"){
                                txtMessageUnAvailable.setTextColor(Color.parseColor("#008000"))
                                txtTopMessageUnAvailable.setTextColor(Color.parseColor("#000000"))
                            }else{
                                txtMessageUnAvailable.setTextColor(Color.parseColor(colorHex))
                                txtTopMessageUnAvailable.setTextColor(Color.parseColor("#FFFFFF"))
                            }

                        }else{
                            txtMessageUnAvailable.setTextColor(Color.parseColor("#008000"))
                            txtTopMessageUnAvailable.setTextColor(Color.parseColor("#000000"))
                        }
                        txtTopMessageUnAvailable.text=finalIcon
                        txtTopMessageUnAvailable.includeFontPadding = false
                        txtTopMessageUnAvailable.requestLayout()


                    }catch (e: Exception){
                        e.printStackTrace()

                        Timber.logMessage("iconAgain", "againNotFound error")

                        try {

                            // Last attempt: every "_alt" in the name is removed before "_solid" is
                            // added. If this lookup also fails, the marker is still drawn from the
                            // inflated layout, with no glyph text and the layout's own colours.
                            var newText = tempIcon
                            if (tempIcon.contains("_alt")){
                                Timber.logMessage("TimberOut", "alt.contains")
                                newText= tempIcon.replace("_alt", "")
                            }
                            val iconResourceId: Int
                            var id: Field?
                            if (newText.startsWith("fa_")) {
                                id = R.string::class.java.getDeclaredField("${newText}_solid")
                                iconResourceId = id.getInt(id)
                                finalIcon =  getString(iconResourceId)

                            }else{
                                id = R.string::class.java.getDeclaredField("fa_${newText}_solid")
                                iconResourceId = id.getInt(id)
                                finalIcon =  getString(iconResourceId)
                            }

                            if(colorHex.isNotEmpty()){
                                if(colorHex == "#FFFFFF"){
                                    txtMessageUnAvailable.setTextColor(Color.parseColor("#008000"))
                                    txtTopMessageUnAvailable.setTextColor(Color.parseColor("#000000"))
                                }else{
                                    txtMessageUnAvailable.setTextColor(Color.parseColor(colorHex))
                                    txtTopMessageUnAvailable.setTextColor(Color.parseColor("#FFFFFF"))
                                }
                            }else{
                                txtMessageUnAvailable.setTextColor(Color.parseColor("#008000"))
                                txtTopMessageUnAvailable.setTextColor(Color.parseColor("#000000"))
                            }

                            txtTopMessageUnAvailable.text=finalIcon
                            txtTopMessageUnAvailable.includeFontPadding = false
                            txtTopMessageUnAvailable.requestLayout()
                        }catch (e: Exception){
                            e.printStackTrace()

                            Timber.logMessage("iconFin", "nor found error")
                        }
                    }
                }


                val context: Context = this
                // The inflated view is rendered to a bitmap and set as the icon of the marker
                // added in onMapReady. Any exception here is logged, and the marker keeps the
                // default icon it was created with.
                geoMapIIMarkerView.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, view)))


            } catch (error: Exception) {
                Timber.logMessage("map", error.toString())
            }
        } else {
            geoMapIIMarkerView.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        }
    }

    /**
     * Renders a detached view into a bitmap. The raw screen width and height are passed to measure
     * as MeasureSpecs; plain positive pixel counts carry the UNSPECIFIED mode bits, so the view
     * measures to its content size. The bitmap gets that measured size. The context must be an
     * Activity for the cast.
     */
    private fun createDrawableFromView(context: Context, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager!!.defaultDisplay.getMetrics(displayMetrics)
        view.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Jumps without animation, unlike the animated camera updates used for user locations.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Both fine and coarse location must already be granted to fetch the location at once. If
     * either is missing, the explanatory yes/no dialog is shown first, and its yes button makes
     * the system request.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                // permission is denied...still we can request for permission.
                showCustomDialogForLocation()
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    /**
     * Shows the explanation dialog under the tag "yesNoAlert". Yes requests fine and coarse
     * location together with the code that onRequestPermissionsResult handles; No only logs. The
     * click listener is attached after show, but before any click can be handled.
     */
    private fun showCustomDialogForLocation() {
        val fm = supportFragmentManager
        val dialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle, mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne, mainConfig.locationServicesActionTitleTwo, 2
        )
        try {
            dialogFragment.show(fm, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        dialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                val permissions = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                ActivityCompat.requestPermissions(
                    this@GeoMapIISingleItemDetailsActivity,
                    permissions,
                    LOCATION_PERMISSION_REQUEST_CODE)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Two return paths are handled here. When the global settings flag is set, it is cleared and
     * the location is fetched if the device can provide one. When goToSettingsFlag is set, both
     * permissions are checked again: both granted fetches the location, and anything else stores
     * the "no location" state.
     */
    override fun onResume() {
        super.onResume()
        // settingForLocationFlag must be non-null here, because it is dereferenced with !!.
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " ${GlobalApplication.settingForLocationFlag!!}")
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Timber.logMessage("canGetLocation()", " ${GlobalApplication.settingForLocationFlag!!}")
                getMyLocation()

            }
        }
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                } else {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()

                }
            } else { // permission is denied...still we can request for permission.
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }
    }

    /**
     * Removes the location callback unconditionally. This needs the fused client created in
     * initView. The item is then released, so nothing that reads geoMapIIItem may run afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
        geoMapIIItem = null
    }

    companion object {
        /**
         * The three values stored in selectedTypeMapView and handed to the map-type dialog to mark
         * the current choice.
         */
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"

        const val INDEX_OF_SELECTED_URL = "INDEX_OF_SELECTED_URL"
        const val IMAGES_URL_ARRAY = "IMAGES_URL_ARRAY"
        const val IMAGES_TITLES_ARRAY = "IMAGES_TITLES_ARRAY"

        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        /**
         * Request code shared by showCustomDialogForLocation, which sends it with
         * requestPermissions, and onRequestPermissionsResult, which only handles this code.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234

    }


}
