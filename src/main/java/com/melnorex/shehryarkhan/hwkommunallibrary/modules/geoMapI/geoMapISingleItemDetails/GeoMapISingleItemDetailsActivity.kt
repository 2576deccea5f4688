package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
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
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * The activity is its own listener for the map, the map-type dialog, slider clicks and slider page
 * changes, so every callback below reads and writes the same fields; nothing here runs off the
 * main thread except the Glide and location work the libraries deliver back.
 */
@Suppress("UNREACHABLE_CODE")
class GeoMapISingleItemDetailsActivity : BaseActivityOrientation(),
        OnMapReadyCallback,MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
        BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {


    companion object {
        /**
         * location permissions requested for the find-me button, both
         * fine and coarse location are needed
         */
        private const val FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION"
        private const val COURSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION"
        /**
         * Matched in onRequestPermissionsResult; results arriving with any other request code are
         * ignored there.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        const val INDEX_OF_SELECTED_URL = "INDEX_OF_SELECTED_URL"
        const val IMAGES_URL_ARRAY = "IMAGES_URL_ARRAY"
        const val IMAGES_TITLES_ARRAY = "IMAGES_TITLES_ARRAY"
        /**
         * These three values are kept in selectedTypeMapView and handed to the map-type dialog so
         * it can mark the current choice; the on*Clicked handlers map STANDARD to MAP_TYPE_NORMAL,
         * SATELLITE to MAP_TYPE_HYBRID and GROUNDS to MAP_TYPE_TERRAIN.
         */
        const val SATELLITE = "SATELLITE"
        const val STANDARD = "STANDARD"
        const val GROUNDS = "GROUNDS"
    }
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private lateinit var sharedPreference: SharedPreference
    /**
     * Set from the GEOMAPI_ITEM extra at the top of onCreate; almost every method reads it, so it
     * must be assigned before latLngFetch and initView run.
     */
    private lateinit var geoMapIItem: GeoMapIItemsEntity
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    /**
     * The three optional entities come from Intent extras; a non-null dashboardMicrositeItem
     * switches the background, colours, curve flag and category styling from the GlobalApplication
     * defaults to the microsite's own values.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Toolbar title; taken from the sub item on the microsite path (and stays empty when there is
     * none), from dashboardItem otherwise.
     */
    private var navigationTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_i_single_item_details_activity)

        val extras = intent.extras
        // The launching Intent must carry GEOMAPI_ITEM; if it is missing, the null result cannot
        // be cast to the non-null type and onCreate throws here.
        geoMapIItem = extras?.get("GEOMAPI_ITEM") as GeoMapIItemsEntity
        sharedPreference = SharedPreference(this)


        // DASHBOARD_ITEM is optional; when absent the field stays null and only a log line is
        // written.
        intent.extras?.get("DASHBOARD_ITEM")?.let {
            // Not null
            dashboardItem = (it as DashboardEntity?)


            Timber.logMessage("dashboardItem", "${dashboardItem?.navTitle}" + " " + javaClass.name)
        } ?: run {
            Timber.logMessage("dashboardItem", "null" + " " + javaClass.name)
        }

        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let {
            // Not null
            dashboardSubSingleItem = (it as SubmodulesEntity?)
            Timber.logMessage("dashboardSubSingleItem", "${dashboardSubSingleItem?.navTitle}" + " " + javaClass.name)

        } ?: run {
            Timber.logMessage("dashboardItem", "null" + " " + javaClass.name)
        }




        // Bound here, before the microsite branch below, because both branches set its drawable,
        // size and constraints.
        backgroundImageView = findViewById(R.id.geo_map_i_details_background_imageView)

        // Microsite path: the background drawable is looked up by the name the microsite supplies
        // and sized and anchored from its numbers; the run block below does the same from
        // GlobalApplication values.
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let {
            // Not null

            dashboardMicrositeItem = (it as MicrositelayoutEntity?)

            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
            }


            Timber.logMessage("IAmMicrosite", "${dashboardMicrositeItem?.title}" + javaClass.name)


            // The drawable name is resolved at runtime, so a name with no matching resource falls
            // back to R.drawable.dummy_empty instead of passing id 0 to getDrawable.
            val id: Int = this@GeoMapISingleItemDetailsActivity.getIdFromRes(
                    "drawable",
                    this, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails
            )
            val dr: Drawable = resources.getDrawable(id)
            backgroundImageView.setImageDrawable(dr)
            backgroundImageView.requestLayout()

            val params: ViewGroup.MarginLayoutParams =
                    backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            // The stored height and width are truncated by toInt and used as raw pixels, because
            // layout params are in pixels; for example 250.7 becomes 250 px.
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()


            // Cloning first copies the constraints from the layout file, so only the END and
            // BOTTOM anchors of the background image are replaced, with margins from the microsite
            // values, before applyTo writes the set back.
            val constraintLayout: ConstraintLayout = findViewById(R.id.geo_map_i_details_background_image_constraintLayout)
            val  constraintSet = androidx.constraintlayout.widget.ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()
        } ?: run {

            Timber.logMessage("IAmNULLMicrosite", "" + javaClass.name)
            // Without a microsite entity the title comes from dashboardItem, so on this path the
            // DASHBOARD_ITEM extra must be present or the !! throws.
            navigationTitle = dashboardItem!!.navTitle
            val id: Int = this@GeoMapISingleItemDetailsActivity.getIdFromRes(
                    "drawable",
                    this, GlobalApplication.backgroundImageNameOnlyDetailsLayout
            )
            val dr: Drawable = resources.getDrawable(id)
            backgroundImageView.setImageDrawable(dr)

            backgroundImageView.requestLayout()

            val params: ViewGroup.MarginLayoutParams =
                    backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()


            val constraintLayout: ConstraintLayout = findViewById(R.id.geo_map_i_details_background_image_constraintLayout)
            val constraintSet = androidx.constraintlayout.widget.ConstraintSet()
            constraintSet.clone(constraintLayout)
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
            constraintSet.applyTo(constraintLayout)

            constraintLayout.requestLayout()

        }

        // latLngFetch must run before initView, because mapViewHeight and initMap inside initView
        // read the mapExistenceFlag it sets.
        latLngFetch()
        initView()

    }

    lateinit var backgroundImageView : ImageView
    /**
     * Returns the id of the resource called name of type defType in this app's package.
     * getIdentifier returns 0 when nothing matches, and that case, like any RuntimeException,
     * yields R.drawable.dummy_empty, so callers always get a usable drawable id.
     */
    private fun getIdFromRes(defType: String, ctx: Context, name: String): Int = try
    {
        val resources: Resources = ctx.getResources()
        val id: Int = resources.getIdentifier(name, defType, ctx.getPackageName())
        if (id != 0) {
            Timber.logMessage("found", "getIdFromRes")
            id
        } else {
            Timber.logMessage("NotFound", "getIdFromRes")
            R.drawable.dummy_empty
        }
    } catch (e: RuntimeException) {
        Timber.logMessage("eefrfrfrf", "${e.printStackTrace()}")
        R.drawable.dummy_empty
    }

    /**
     * Used as the anchor view for the snackbar shown after a permanent location refusal.
     */
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout

    /**
     * Binds the views first, because the helper methods called below (titleTextView,
     * detailsTextViewSet, the slider and map setup) write to these lateinit fields. After that it
     * fills the content sections, sizes the map, styles the toolbar, starts the map, builds the
     * slider and attaches the three map button listeners.
     */
    private fun initView() {

        mainTopCoordinatorLayout = findViewById(R.id.geo_map_i_details_coordinator_layout)
        val detailsToolbar: Toolbar = findViewById(R.id.geo_map_i_details_toolbar)
        val coordinatorLayout: CoordinatorLayout = findViewById(R.id.geo_map_i_details_coordinator_layout)
        val geoMapITransparentView: View = findViewById(R.id.geo_map_i_map_transparent_view)
        scrollView = findViewById(R.id.geo_map_i_details_nestedScrollView)
        geoMapIMapCurveView = findViewById(R.id.geo_map_i_details_curve_view)
        mapMainRelativeLayout = findViewById(R.id.geo_map_i_details_map_main_relativeLayout)
        mapTypeMenuIconImageView = findViewById(R.id.geo_map_i_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.geo_map_i_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.geo_map_i_map_find_me_button_imageView)

        categoryRecyclerView = findViewById(R.id.geo_map_i_details_category_recyclerView)
        dataRecyclerView = findViewById(R.id.geo_map_i_details_data_pdf_recyclerView)
        titleTextView = findViewById(R.id.geo_map_i_details_title_textView)
        detailsTextView = findViewById(R.id.geo_map_i_details_detail_textView)

        mSlider = findViewById(R.id.geo_map_i_details_images_slider)
        cameraIconImageView = findViewById(R.id.geo_map_i_details_images_titles_camera_imageView)
        imagesTitleTextView = findViewById(R.id.geo_map_i_details_images_titles_textView)
        sliderMainRelativeLayout = findViewById(R.id.geo_map_i_details_slider_view_relativeLayout)
        sliderImagesTitlesLinearLayout = findViewById(R.id.geo_map_i_details_images_title_linearLayout)

        curveView = findViewById(R.id.geo_map_i_details_map_curveView)
        // A true curve flag gives the arc view a height of 40 dp; false collapses it to 0 so no
        // arc shows above the map.
        val curveViewTopFlag = if (dashboardMicrositeItem != null) {
            // Not null
            dashboardMicrositeItem?.curveViewTopFlag!!

        } else {
            GlobalApplication.curveViewTopFlagLayout
        }
        if(curveViewTopFlag){

            curveView.layoutParams.height = helper.dpsToPixels(this, 40)
        }else{

            curveView.layoutParams.height = 0
        }


        // This request object is created empty here; getMyLocation later sets its priority and
        // intervals before asking for updates.
        mLocationRequest = LocationRequest()
        if (dashboardMicrositeItem != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so the
            // configured colour strings must be in a form such as #RRGGBB.
            geoMapIMapCurveView.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        }else{
            geoMapIMapCurveView.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        }


        // imagesUrlsFetchForSlider has to fill listImagesUrl before prepareImagesSliderView runs
        // further down, and imagesTitlesFetchForSlider fills the listImageTitles that the
        // page-change and full-screen handlers index by position.
        categoryRecyclerView()
        dataPdfRecyclerView()
        titleTextView()
        detailsTextViewSet()
        imagesUrlsFetchForSlider()
        imagesTitlesFetchForSlider()
        // webView is nullable, so webViewContentSettings reaches it only through safe calls.
        webView = findViewById(R.id.geo_map_i_details_webView)
        webViewContentSettings()

        // The screen size in pixels is kept for the full-screen toggle; with heightPixels 2000 the
        // expanded map container becomes 1880 px tall.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut", "screenHeight ${" "}${screenHeight}")
        Timber.logMessage("TimberOut", "screenWidth ${" "}${screenWidth}")


        // Sets the initial map height, or collapses and hides the map container when the item has
        // no longitude.
        mapViewHeight()
        
        if (dashboardMicrositeItem == null) {
            coordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
        }else{
            coordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        }
        // The first block only enables the up arrow; the second block repeats the setup and adds
        // black title colours, the navigationTitle and an 18 sp title size.
        setSupportActionBar(detailsToolbar)
        supportActionBar?.let { ab ->
            setSupportActionBar(detailsToolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }

        // The toolbar's navigation arrow behaves like the back button.
        detailsToolbar?.setNavigationOnClickListener { _ -> onBackPressed() }

        setSupportActionBar(detailsToolbar)
        supportActionBar?.let { ab ->
            setSupportActionBar(detailsToolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
            detailsToolbar.setTitleTextColor(Color.BLACK)
            detailsToolbar.setSubtitleTextColor(Color.BLACK)
            ab.title = navigationTitle
            // The cast expects the toolbar's first child to be a TextView; a different first child
            // would throw ClassCastException here.
            val view = detailsToolbar.getChildAt(0) as TextView
            view.textSize = 18f
        }
        detailsToolbar?.setNavigationOnClickListener { _ -> onBackPressed() }

        // The navigation icon is tinted with the shared tint colour; a toolbar without an icon is
        // skipped by the safe call.
        detailsToolbar?.let { toolbar ->
            toolbar.navigationIcon?.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        // initMap starts the asynchronous map load; mMap exists only after onMapReady, so the map
        // buttons rely on the map having loaded before they are tapped.
        initMap()
        prepareImagesSliderView()

        // Created here so getMyLocation and stopLocationUpdates in onDestroy have a client to use.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        mapTypeMenuIconImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor))
        // Opens the map-type dialog with the current selection and the window position from
        // mainConfig; the tag dialog is what dismissMapTypeDialog looks up, and a failing show is
        // caught and only logged.
        mapTypeMenuIconImageView.setOnClickListener {

            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")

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
            try {
                mapViewTypeDialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {

                Timber.logMessage("e", "${e.printStackTrace()}")
            }

        }

        mapFullScreenIconImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor))
        // Toggles the map size. When doubleTap is false the container grows to screenHeight minus
        // 120 px, the outer scroll is locked and the bottom padding rises to 200. When it is true,
        // mapViewHeight restores the normal size, re-enables scrolling, and the padding drops back
        // to 100.
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")

            if (doubleTap) {
                mapViewHeight()
                doubleTap = false
                if (::mMap.isInitialized) mMap.setPadding(0, 0, 0, 100)
            } else {
                runOnUiThread {
                    if (::mMap.isInitialized) mMap.setPadding(0, 0, 0, 200)
                    mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(this, screenHeight - 120)
                    mapMainRelativeLayout.layoutParams.height = screenHeight - 120
                    mapMainRelativeLayout.requestLayout()

                    // Replacing the params sets width MATCH_PARENT and a height of screenHeight
                    // minus 120, for example 2000 − 120 = 1880 px.
                    val paramsTwo: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            screenHeight - 120
                    )

                    mapMainRelativeLayout.layoutParams = paramsTwo
                    mapMainRelativeLayout.requestLayout()


                    // The map fragment's own view is stretched to the full screen height so the
                    // map fills the enlarged container.
                    val mapFragmentFullScreen = supportFragmentManager
                            .findFragmentById(R.id.geo_map_i_details_map) as SupportMapFragment?
                    val view = mapFragmentFullScreen?.view
                    val changingView: ViewGroup.LayoutParams = view!!.layoutParams
                    changingView.height = screenHeight
                    view.layoutParams = changingView
                    // Locking the outer scroll view keeps vertical drags on the enlarged map from
                    // scrolling the page.
                    scrollView.setScrollingEnabled(false)


                }
                doubleTap = true
            }
        }

        mapUserLocationIconImageView.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor))
        // Starts the permission chain; the camera moves only once getMyLocation runs with both
        // permissions granted.
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")

            getLocationPermission()
        }
        // The transparent view over the map stops the parent scroll view from taking over drags
        // meant for the map.
        geoMapITransparentView.setOnTouchListener(MapTransparentTouchListener())
    }

    /**
     * Defaults to true and is overwritten by latLngFetch; false hides the map container and skips
     * map loading.
     */
    private var mapExistenceFlag = true
    private var longitude = ""
    private var latitude = ""
    private val helper = HelperDate()

    /**
     * Reads the first coordinate of the item, so data must be non-null and coordsEntity must hold
     * at least one entry or this throws; mapExistenceFlag becomes true when that longitude's text
     * is non-empty.
     */
    private fun latLngFetch() {

        longitude = geoMapIItem.data!!.coordsEntity.get(0).lng.toString()
        latitude = geoMapIItem.data!!.coordsEntity.get(0).lat.toString()
        Timber.logMessage("TimberOut", "mapExist longitude enceFlag" + longitude)
        mapExistenceFlag = longitude.isNotEmpty()
        Timber.logMessage("TimberOut", "mapExistenceFlag" + mapExistenceFlag)

    }


    private lateinit var categoryRecyclerView: RecyclerView
    /**
     * Shows the categories as chips that wrap into left-aligned rows. The adapter receives the
     * microsite entity when there is one, so it can use that entity's colours; otherwise it
     * receives only the dashboard item.
     */
    private fun categoryRecyclerView() {

        categoryRecyclerView = findViewById(R.id.geo_map_i_details_category_recyclerView)
        categoryRecyclerView.setPadding(0, 0, 0, 0)
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH

        Timber.logMessage("TimberOut", "Picasso geo_map_i.geo_map_i"+geoMapIItem.kategorienEntity.size)

        dashboardMicrositeItem?.let {
            dashboardMicrositeItem = it
            Timber.logMessage("MicrositeItemFD", "loading: ${it.categoryLabelTextColor}" + " " + javaClass.name)

            categoryRecyclerView.adapter = GeoMapICategoryItemAdapter(geoMapIItem.kategorienEntity, dashboardItem, dashboardMicrositeItem)

        } ?: run {

            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}" + "")
            categoryRecyclerView.adapter = GeoMapICategoryItemAdapter(geoMapIItem.kategorienEntity, dashboardItem)

        }


        categoryRecyclerView.layoutManager = layoutManager
    }

    private lateinit var dataRecyclerView: RecyclerView

    /**
     * Lists the item's files. An empty list collapses the RecyclerView to zero height. Otherwise a
     * tap opens the tapped file's URL in a Custom Tab, and the list gets a 10 dp bottom padding.
     */
    private fun dataPdfRecyclerView() {
        dataRecyclerView = findViewById(R.id.geo_map_i_details_data_pdf_recyclerView)

        val dataArrayItem = geoMapIItem.dateien
        Timber.logMessage("dataArrayItem", dataArrayItem?.size.toString())
        if (dataArrayItem != null) {
            Timber.logMessage("dataArrayItem", "null")

            // With no files the list gets zero height and no padding, so it leaves no gap between
            // the neighbouring sections.
            if (dataArrayItem!!.isEmpty()) {
                dataRecyclerView.layoutParams.height = mainConfig.zeroFloat
                dataRecyclerView.setPadding(0, 0, 0, 0)
                dataRecyclerView.requestLayout()
            } else {
                dataRecyclerView.addOnItemTouchListener(
                        DashboardRecyclerItemClickListener(
                                this, dataRecyclerView,
                                object : DashboardRecyclerItemClickListener.OnItemClickListener {

                                    // position indexes the same dateien list that the adapter was
                                    // given, so the tapped row and the opened URL always match.
                                    override fun onItemClick(view: View, position: Int) {
                                        val intent = CustomTabsIntent.Builder().build()
                                        // The Custom Tab starts in a new task that is kept out of
                                        // the recent-apps list.
                                        intent.intent.flags =
                                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                                        intent.launchUrl(
                                                this@GeoMapISingleItemDetailsActivity, Uri.parse(
                                                dataArrayItem!![position].url
                                        )
                                        )
                                    }

                                    // Long presses only print a line and open nothing.
                                    override fun onItemLongClick(view: View, position: Int) {
                                        print("LongClick")
                                    }
                                })
                )


                val dataItemAdapter = GeoMapIDataItemAdapter(dataArrayItem, dashboardItem)

                dataRecyclerView.adapter = dataItemAdapter

                dataRecyclerView.layoutManager = NewsCustomLinearLayoutManager(this)
                dataRecyclerView.setPadding(0, 0, 0, helper.dpsToPixels(this, 10))
                dataRecyclerView.requestLayout()
            }

        } else {
            Timber.logMessage("iioio", "zihunjj")
            dataRecyclerView.layoutParams.height = mainConfig.zeroFloat
            dataRecyclerView.setPadding(0, -59, 0, 0)
            dataRecyclerView.requestLayout()
        }

    }

    private lateinit var titleTextView: TextView
    private var mainTitleIn = ""
    /**
     * Shows the item's bezeichnung with a 12 dp top padding; an empty name gets no padding, so the
     * empty TextView adds no height above the description.
     */
    private fun titleTextView() {


        mainTitleIn = geoMapIItem.bezeichnung
        if (mainTitleIn.isNotEmpty()) {

            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)

            titleTextView.requestLayout()
        } else {

            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }
    }

    private var detailsStringText = ""
    private lateinit var detailsTextView: TextView
    /**
     * The text is reset to empty just before the check, so the empty branch runs and its negative
     * 10 dp bottom padding pulls the next section up over the empty view.
     */
    private fun detailsTextViewSet() {


        detailsStringText = ""
        if (detailsStringText.isNotEmpty()) {

            detailsTextView.text = detailsStringText
            detailsTextView.setPadding(0, 0, 0, 0)
            detailsTextView.requestLayout()
            detailsTextView.setIncludeFontPadding(false)
        } else {

            detailsTextView.text = detailsStringText
            detailsTextView.setPadding(0, 0, 0, helper.dpsToPixels(this, -10))
            detailsTextView.setIncludeFontPadding(false)
            detailsTextView.requestLayout()
        }
    }

    private var webHtmlString = ""
    private var webView: WebView? = null

    /**
     * Loads the item's beschreibung as HTML with a null base URL and JavaScript enabled, through
     * the project's own web clients, over a transparent background; an empty description sets the
     * WebView's height to 0 and makes it invisible.
     */
    private fun webViewContentSettings() {

        webHtmlString = geoMapIItem.beschreibung
        if (webHtmlString.isNotEmpty()) {
            webView?.visibility = View.VISIBLE
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true

            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)

            webView?.isFocusable = false
            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            webView?.isFocusable = false
             webView?.setBackgroundColor(Color.TRANSPARENT)
        } else {

            webView?.layoutParams?.height = 0
            webView?.visibility = View.INVISIBLE
            webView?.setBackgroundColor(Color.TRANSPARENT)
        }


    }

    /**
     * Filled once from bilderEntity in list order; index i here and index i in listImageTitles
     * describe the same image, because both lists are built from the same entries in the same
     * order.
     */
    private var listImagesUrl: ArrayList<String> = ArrayList()
    private fun imagesUrlsFetchForSlider() {

        val imagesItem = geoMapIItem.bilderEntity
        if (imagesItem != null) {
            for (i in imagesItem.indices) {
                imagesItem[i].url.let {
                    listImagesUrl.add(it)
                }
            }
        }
    }

    private var listImageTitles: ArrayList<String> = ArrayList()
    private lateinit var imagesTitleTextView: TextView

    /**
     * Collects the image titles in the same order as the URLs and shows the first one. If the
     * first title is empty, or there are no titles, the caption bar is collapsed and set to GONE;
     * a null bilderEntity leaves the bar as laid out.
     */
    private fun imagesTitlesFetchForSlider() {

        val imagesItem = geoMapIItem.bilderEntity

        if (imagesItem != null) {
            for (i in imagesItem.indices) {
                imagesItem[i].bezeichnung.let {
                    listImageTitles.add(it)
                }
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
     * Builds one slide per URL, scaled center-inside, with its URL in the slide bundle under
     * extra. It sets the custom indicator, starts at page 0 and registers this activity for page
     * changes. Auto-cycling is stopped here, and onStop stops it again.
     */
    private fun prepareImagesSliderView() {


        if (listImagesUrl.isNotEmpty()) {

            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout?.requestLayout()
            sliderMainRelativeLayout?.visibility = View.VISIBLE

            val requestOption = RequestOptions()
            requestOption.centerInside()


            for (i in listImagesUrl.indices) {
                val sliderView = DefaultSliderView(this)
                sliderView.image(listImagesUrl[i]).setRequestOption(requestOption)
                        .setOnSliderClickListener(this).setProgressBarVisible(true)
                val bundle = Bundle()
                sliderView.bundle(bundle)
                sliderView.bundle.putString("extra", listImagesUrl[i])
                mSlider.addSlider(sliderView)
            }

            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            val indicator = findViewById<PagerIndicator>(R.id.geo_map_i_details_slider_custom_indicator)

            mSlider.setCustomIndicator(indicator)
            mSlider.setCurrentPosition(0)
            mSlider.clearAnimation()
            mSlider.addOnPageChangeListener(this)

            mSlider.stopAutoCycle()
            // Because the list is non-empty here, this branch covers exactly one image; the single
            // page gets a transformer whose onTransform does nothing.
            if (listImagesUrl.size < 2) {

                mSlider.stopAutoCycle()

                val zoomTransformer = ImagesSliderTransformer()
                mSlider.setPagerTransformer(false, zoomTransformer)
            }
        } else {

            // Without images the whole slider section is hidden with GONE, so the negative height
            // and padding do not affect the layout.
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, -9), 0, 0)
            sliderMainRelativeLayout?.requestLayout()
            sliderMainRelativeLayout?.visibility = View.GONE
        }
    }

    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>

    /**
     * Opens the full-screen viewer at position over listImagesUrl; Fresco is initialised on every
     * call, before the viewer that uses it is built. The overlay gives the caption a scrolling
     * text and a bottom sheet sized to the screen height minus 110 dp. For example, at 2000 px and
     * a density of 3 the sheet is 2000 − 330 = 1670 px tall.
     */
    private fun showPicker(position: Int) {

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        Timber.logMessage("showPicker()", " zubi")


        Fresco.initialize(
                this,

                ImagePipelineConfig.newBuilder(this)
                        .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setDownsampleEnabled(true)
                        .build()
        )


        val builder = ImageViewer.Builder(this, listImagesUrl)
                .setStartPosition(position)
                .setImageChangeListener {
                    // Swiping in the viewer also moves the slider behind it, so both show the same
                    // image when the viewer closes, and changeFullImageDetails updates the caption
                    // for the new image.
                    mSlider.setCurrentPosition(it)
                    changeFullImageDetails(it)
                }
                .setOverlayView(ImageViewerOverlay(this))

        // This is the overlay that is shown: passing it to setOverlayView when the viewer is built
        // replaces the one given to the builder above.
        val imageOverlay = ImageViewerOverlay(this)

        detailsFullScreenTextView = imageOverlay.findViewById(R.id.upon_image_view_text)
        fullDetailsBtnImageView = imageOverlay.findViewById(R.id.text_segment_imageView)

        // imageViewer is assigned when show() returns below, which happens before the close button
        // can be tapped.
        imageOverlay.findViewById<ImageView>(R.id.close_btn).setOnClickListener { imageViewer.onDismiss() }
        if (position < listImageTitles.size) {

            imageOverlay.findViewById<TextView>(R.id.upon_image_view_text).text = listImageTitles[position]
        }
        imageOverlay.findViewById<TextView>(R.id.upon_image_view_text).setMovementMethod(ScrollingMovementMethod())

        bottomSheetBehavior = BottomSheetBehavior.from(imageOverlay.findViewById<NestedScrollView>(R.id.bottom_sheet))
        imageOverlay.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height = height - helper.dpsToPixels(this, 110)
        imageOverlay.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
        // The caption button switches the bottom sheet between its expanded and collapsed states.
        imageOverlay.findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        imageViewer = builder
                .setOverlayView(imageOverlay)
                .setOnDismissListener {
                    Timber.logMessage("listGaso()", "setOnDismissListener")
                    // Restores the white status bar that onSliderClick turned black before opening
                    // the viewer.
                    window.statusBarColor = resources.getColor(R.color.colorWhite, theme)
                }
                .show()
    }

    private lateinit var imageViewer: ImageViewer

    /**
     * Shows the caption for the image at position only when its title is non-empty. An empty
     * title, a position past the titles, or no titles at all hides both the button and the sheet.
     * For example, with titles "A" and "" at position 1, the sheet is hidden.
     */
    private fun changeFullImageDetails(position: Int) {

        if (!listImageTitles.isEmpty()) {

            if (position < listImageTitles.size) {

                if (listImageTitles[position].isNotEmpty()) {

                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = listImageTitles[position]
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
     * Opens the viewer on imageOnSliderSelected, the page last reported by onPageSelected, rather
     * than reading a position from the clicked slide.
     */
    override fun onSliderClick(slider: BaseSliderView) {
        Timber.logMessage("TimberOut", "onSliderClick ")
        window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        showPicker(imageOnSliderSelected)
    }

    override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
    ) {

    }


    override fun onPageScrollStateChanged(state: Int) {
        Timber.logMessage("TimberOut", "onPageScrollStateChanged ${" "}${state}")
    }

    private var imageOnSliderSelected = 0
    /**
     * Remembers the visible page for onSliderClick and shows its title bar only when that title is
     * non-empty; an empty or missing title collapses the bar to 0 and sets it to GONE, and an
     * empty title list leaves the bar unchanged.
     */
    override fun onPageSelected(position: Int) {
        Timber.logMessage("TimberOut", "onPageSelected ${" "}${position}")
        imageOnSliderSelected = position

        if (!listImageTitles.isEmpty()) {
            if (position < listImageTitles.size) {
                imagesTitleTextView.text = listImageTitles[position]

                if (listImageTitles[position].isNotEmpty()) {

                    sliderImagesTitlesLinearLayout.layoutParams.height = -2
                    sliderImagesTitlesLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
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

        Timber.logMessage("toast reform", "eeee")
    }

    /**
     * Clears the map, shows the configured default area, turns off the my-location button and
     * compass, and sets a 100 px bottom padding. It then drops a pin at the item's first
     * coordinate titled with bezeichnung and moves the camera to the pin at detailsScreenPinZoom,
     * replacing the default view; info windows use CustomMarkerInfoWindow.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")

        mMap = googleMap


        mMap.clear()

        val defaultLatitude = mainConfig.defaultLatitude
        val defaultLongitude = mainConfig.defaultLongitude
        val defaultLatLng = LatLng(defaultLatitude, defaultLongitude)
        Timber.logMessage("defaultLatitude", "${mainConfig.defaultLatitude}")
        Timber.logMessage("defaultLongitude", "${mainConfig.defaultLongitude}")

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, mainConfig.defaultMapZoomLevel))

        mMap.uiSettings.setMyLocationButtonEnabled(false)
        mMap.uiSettings.setCompassEnabled(false)
        mMap.setPadding(0, 0, 0, 100)

        val latLng = LatLng(
                geoMapIItem.data!!.coordsEntity.get(0).lat,
                geoMapIItem.data!!.coordsEntity.get(0).lng
        )
        val markerOptions = MarkerOptions().position(latLng)


        val marker = mMap.addMarker(
                markerOptions.title(geoMapIItem.bezeichnung)
                        .snippet("")
        )

        // The pin starts with the default marker and gets its category icon later, once
        // loadMarkerIcon finishes.
        loadMarkerIcon(marker!!)


        moveCamera(latLng, MainConfig().detailsScreenPinZoom)
        val adapter = CustomMarkerInfoWindow(this)
        mMap.setInfoWindowAdapter(adapter)


    }

    /**
     * Uses the first category's icon URL, so kategorienEntity must hold at least one entry. Glide
     * loads the icon asynchronously and MarkerIconTarget swaps it onto the marker when the bitmap
     * is ready; an empty URL gives an azure default marker straight away.
     */
    private fun loadMarkerIcon(marker: Marker) {

        val iconUrl = geoMapIItem.kategorienEntity[0].icon
        if ((iconUrl).isNotEmpty()) {

            Glide.with(this).asBitmap().load(iconUrl).apply(MarkerIconRequestOptions())
                    .into(MarkerIconTarget(marker))
        } else {

            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
        }


    }

    /**
     * Called by mLocationCallback for every update; each one re-centres the camera at zoom 18 and
     * saves the new position, until stopLocationUpdates runs in onDestroy.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " " + location)
        val latLng = LatLng(
                location.latitude,
                location.longitude
        )
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)

        mMap.animateCamera(cameraUpdate)
        val saveLatLng = latLng.toString()
        locationSavedTrue(saveLatLng)
    }

    /**
     * Set when the snackbar action opens the app settings; onResume consumes it once and re-checks
     * the permissions.
     */
    private var goToSettingsFlag = false

    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Both location permissions must already be granted before getMyLocation is called; if either
     * is missing, the explanatory yes/no dialog is shown instead of the system request.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")

        if (ContextCompat.checkSelfPermission(
                        this.applicationContext,
                        FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                            this.applicationContext,
                            COURSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {

                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        } else {

            Timber.logMessage("TimberOut", "getLocationPermission: called 5")

            showCustomDialogForLocation()
        }
    }

    private lateinit var mMap: GoogleMap
    /**
     * Loads the map only when the item has coordinates; getMapAsync calls onMapReady later, so
     * mMap is uninitialised until then.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        if (mapExistenceFlag) {
            val mapFragment: SupportMapFragment? = supportFragmentManager
                    .findFragmentById(R.id.geo_map_i_details_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }

    /*
            Location permission conditions start
         */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Passes each new location to onLocationChanged; it is registered in getMyLocation and removed
     * in stopLocationUpdates.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " " + locationResult.lastLocation)

            onLocationChanged(locationResult.lastLocation)
        }
    }

    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    private var mLocationPermissionsGranted = false
    private var locationUpdatesActive = false
    private lateinit var curveView: ArcView
    private lateinit var geoMapIMapCurveView: View
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var scrollView: LockableNestedScrollView
    private var doubleTap = false
    private lateinit var mSlider: SliderLayout
    private lateinit var cameraIconImageView: ImageView
    private var selectedTypeMapView = STANDARD
    private var screenHeight = 0
    private var screenWidth = 0
    /**
     * Sets both the container and the map fragment's view to mainConfig.mapViewHeight dp and
     * re-enables outer scrolling, for example 250 dp at density 2 becomes 500 px. Without
     * coordinates the container is collapsed and made invisible instead, and the fragment's view
     * is not touched.
     */
    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {

                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()
                //This code is responsible in setting height and width of relative Layout
                val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        helper.dpsToPixels(this, mainConfig.mapViewHeight)
                )

                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()


                val mapFragment = supportFragmentManager
                        .findFragmentById(R.id.geo_map_i_details_map) as SupportMapFragment?
                val view = mapFragment?.view
                val changingView: ViewGroup.LayoutParams = view!!.layoutParams
                changingView.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                view.layoutParams = changingView


                scrollView.setScrollingEnabled(true)
            }
        } else {

            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Each type handler records the choice, so the next dialog shows it as selected, applies the
     * matching map type and closes the dialog.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {

        selectedTypeMapView = STANDARD
        Timber.logMessage("TimberOut", "onStandardClicked")
        mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {

        Timber.logMessage("TimberOut", "onSatelliteClicked")

        selectedTypeMapView = SATELLITE

        mMap.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Looks up the dialog by its tag 50 ms later on the current thread's looper and dismisses it
     * if it is still attached; by then the dialog's own click handling has finished.
     */
    private fun dismissMapTypeDialog() {

        Handler().postDelayed({
            val dialog: Fragment? =
                    supportFragmentManager.findFragmentByTag("dialog")
            if (dialog != null) {
                (dialog as MapViewTypeCustomDialog).dismiss()
            }
        }, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GROUNDS

        mMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * Does nothing unless both permissions were granted. It turns on the my-location layer and
     * asks for the last known location. A result frames the user and the pin together with 50 px
     * of padding and saves the position. With no result, either the project's location dialog is
     * shown or continuous high-accuracy updates (8 s interval, 6 s fastest) are requested, which
     * reach onLocationChanged. A SecurityException is swallowed.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient.lastLocation



                mMap.isMyLocationEnabled = true
                location.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val resultTask: Location? = task.result
                        val currentLatLng = LatLng(resultTask!!.latitude, resultTask.longitude)
                        val builder = LatLngBounds.Builder()
                        builder.include(currentLatLng)
                        val pinLatLng = LatLng(
                                geoMapIItem.data!!.coordsEntity[0].lat,
                                geoMapIItem.data!!.coordsEntity[0].lng
                        )
                        builder.include(pinLatLng)
                        val bounds = builder.build()
                        // The bounds hold just the user's position and the pin, so the camera
                        // zooms to the tightest view that shows both with this margin.
                        val padding = 50 // offset from edges of the map in pixels
                        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
                        mMap.animateCamera(cu)

                        val saveLatLng = currentLatLng.toString()
                        locationSavedTrue(saveLatLng)
                    } else {

                        if (!config.canGetLocation(this@GeoMapISingleItemDetailsActivity)) {
                            config.showCustomDialogForInnerLocation(this@GeoMapISingleItemDetailsActivity)
                            Timber.logMessage("toast reform", "unable to get current location")
                        } else {
                            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

                            mLocationRequest.interval = 8000
                            mLocationRequest.fastestInterval = 6000
                            val builder = LocationSettingsRequest.Builder()
                                    .addLocationRequest(mLocationRequest)

                            val locationSettingsRequest: LocationSettingsRequest = builder.build()
                            val settingsClient: SettingsClient = LocationServices.getSettingsClient(this@GeoMapISingleItemDetailsActivity)
                            // The settings check is started without waiting for its result;
                            // updates are requested right away on the current looper.
                            settingsClient.checkLocationSettings(locationSettingsRequest)
                            mFusedLocationProviderClient.requestLocationUpdates(
                                    mLocationRequest,
                                    mLocationCallback,
                                    Looper.myLooper()!!
                            )
                            locationUpdatesActive = true

                            Timber.logMessage("result()", " " + mLocationPermissionsGranted)
                        }
                    }
                }
            }
        } catch (e: SecurityException) {
            // location permission was withdrawn; nothing to show
        }
    }

    /**
     * Removes the callback that getMyLocation may have registered; it is called from onStop and
     * onDestroy.
     */
    private fun stopLocationUpdates() {
        mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback)
    }
    /*
        Location permission conditions end
     */

    /*
    location permission handler start
      */
    private fun showCustomDialogForLocation() {
        // Asks the user whether to grant location access; Yes triggers the system request for both
        // permissions, whose answer arrives in onRequestPermissionsResult, and No only logs.
        val newFragment = CustomAlertDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo,
                2
        )


        try {
            newFragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {

            Timber.logMessage("e", "${e.printStackTrace()}")
        }
        newFragment?.setOnYesNoClick(object :
                CustomAlertDialogFragment.OnYesNoClick {
            override fun onNoClicked() {

                Timber.logMessage("TimberOut", "onNoClicked")
            }

            override fun onYesClicked() {

                Timber.logMessage("TimberOut", "onYesClicked")
                val permissions = arrayOf(FINE_LOCATION, COURSE_LOCATION)
                ActivityCompat.requestPermissions(this@GeoMapISingleItemDetailsActivity, permissions, LOCATION_PERMISSION_REQUEST_CODE)
            }
        })
    }


    /*
  when the user comes back from the app settings it checks whether the permission was given or not
    */
    override fun onResume() {
        // Handles two ways back into the screen. When the shared settings flag is set, it is
        // cleared and getMyLocation runs if location is available; the flag must be non-null for
        // the !! to pass. When goToSettingsFlag is set, both permissions are re-checked and either
        // the location is fetched or the saved location is cleared.
        super.onResume()

        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Timber.logMessage("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                getMyLocation()
            }
        }
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(this.applicationContext, FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(this.applicationContext, COURSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                ) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                } else {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            } else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }
    }

    /**
     * Only logs why the permission snackbar was dismissed; no dismiss reason changes any state.
     */
    private class PermissionSnackbarCallback : Snackbar.Callback() {
        override fun onDismissed(
                transientBottomBar: Snackbar?,
                event: Int
        ) {
            super.onDismissed(transientBottomBar, event)
            when (event) {
                DISMISS_EVENT_TIMEOUT -> {
                    Timber.logMessage("TimberOut", "onDismissed:  DISMISS_EVENT_TIMEOUT")
                }
                DISMISS_EVENT_SWIPE -> {
                    Timber.logMessage("TimberOut", "onDismissed:  DISMISS_EVENT_SWIPE")
                }
                DISMISS_EVENT_CONSECUTIVE -> {
                    Timber.logMessage("TimberOut", "onDismissed:  DISMISS_EVENT_CONSECUTIVE")
                }
                DISMISS_EVENT_ACTION -> {
                    Timber.logMessage("TimberOut", "onDismissed:  DISMISS_EVENT_ACTION ")
                }
                DISMISS_EVENT_MANUAL -> {
                    Timber.logMessage("TimberOut", "onDismissed:  DISMISS_EVENT_MANUAL")
                }
            }
        }
    }

    // Keeps the parent scroll view from taking over touches meant for the map.
    private class MapTransparentTouchListener : View.OnTouchListener {
        /**
         * DOWN and MOVE forbid the parent from intercepting, so drags reach the map; UP gives
         * control back. Returning false leaves the event unconsumed by this view.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            return false
        }
    }

    /**
     * onTransform leaves every page untouched, so the single-image slider shows no page animation.
     */
    private class ImagesSliderTransformer : BaseTransformer() {
        override fun onTransform(view: View, position: Float) {
        }
    }

    /**
     * A plain Glide options object with no extra settings, used only for the marker icon load.
     */
    private class MarkerIconRequestOptions : RequestOptions()

    /**
     * Sets the loaded bitmap as the marker's icon; onLoadCleared does nothing, so the marker keeps
     * whatever icon it last had.
     */
    private class MarkerIconTarget(private val marker: Marker) : CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource))
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }

    /**
     * mSlider is bound in initView, so this expects onCreate to have completed.
     */
    override fun onStop() {
        super.onStop()
        mSlider.stopAutoCycle()
        if (locationUpdatesActive) {
            stopLocationUpdates()
        }
    }

    override fun onStart() {
        super.onStart()
        if (locationUpdatesActive) {
            try {
                mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper()!!)
            } catch (_: SecurityException) {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        stopLocationUpdates()
    }

    /**
     * Handles only this screen's request code and checks only grantResults[0], the fine permission
     * requested first. A grant fetches the location. A denial clears the saved location and then
     * checks each permission: a rationale means plainly denied, granted means fetch, and neither
     * counts as never ask again. Any never-ask-again case shows a snackbar linking to the app
     * settings; an empty grantResults only resets the granted flag.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage(
                "TimberOut",
                "onRequestPermissionsResult: called"
        )
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {

                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {

                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage(
                                "TimberOut",
                                "onRequestPermissionsResult: permission granted"
                        )
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else {

                        locationSavedFalse()
                        mLocationPermissionsGranted = false

                        Timber.logMessage(
                                "TimberOut",
                                "onRequestPermissionsResult: permission faffiled"
                        )
                        if (!mLocationPermissionsGranted) {
                            var somePermissionForeverDenied = false
                            for (permission in permissions) {
                                // For example, denying fine location with do-not-ask-again ticked
                                // gives no rationale and no grant, so it lands in the
                                // never-ask-again branch below.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                                this,
                                                permission
                                        )
                                ) {
                                    //denied
                                    Timber.logMessage("TimberOut", "denied  $permission")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(
                                                    this,
                                                    permission
                                            ) == PackageManager.PERMISSION_GRANTED
                                    ) {
                                        //allowed
                                        Timber.logMessage("TimberOut", "allowed  $permission")
                                        mLocationPermissionsGranted = true
                                        getMyLocation()
                                    } else {
                                        //set to never ask again
                                        Timber.logMessage(
                                                "TimberOut",
                                                "set to never ask again  $permission"
                                        )
                                        locationSavedFalse()
                                        somePermissionForeverDenied = true
                                    }
                                }
                            }
                            if (somePermissionForeverDenied) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                // The action sets goToSettingsFlag, so onResume re-checks the
                                // permissions when the user returns, and then opens this app's
                                // details page in Settings; the message text may wrap to
                                // maxLinesSnackBar lines.
                                val snackbar: Snackbar = Snackbar.make(mainTopCoordinatorLayout, mainConfig.snackbarLocationMessage, Snackbar.LENGTH_LONG)
                                        .setAction(
                                                mainConfig.snackbarLocationBtnTitle
                                        ) {
                                            goToSettingsFlag = true
                                            val myAppSettings = Intent(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                            )
                                            myAppSettings.data = Uri.parse("package:$packageName")
                                            myAppSettings.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                            startActivity(myAppSettings)
                                        }
                                val snackbarView: View = snackbar.getView()
                                val textView =
                                        snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                                textView.maxLines = mainConfig.maxLinesSnackBar

                                snackbar.setCallback(PermissionSnackbarCallback())

                                snackbar.show()
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Clears the stored position in both places: USER_LOCATION becomes empty, the flag becomes the
     * text false, and the shared latitude and longitude are reset to 0.0.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")

        sharedPreference.save("USER_LOCATION","")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    private fun locationSavedTrue(saveLatLng: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION",saveLatLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true
        val parts = helper.userLocationReturn(saveLatLng)
        GlobalApplication.userLatitude = parts!![0].toDouble()
        GlobalApplication.userLongitude = parts[1].toDouble()
    }
}
