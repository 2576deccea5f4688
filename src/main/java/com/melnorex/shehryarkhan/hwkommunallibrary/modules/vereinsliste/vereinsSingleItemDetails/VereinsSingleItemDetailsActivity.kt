/*
 * Shows the detail screen for a single VereinsItemsEntity passed in through the launching Intent,
 * with map, image slider, web view and contact actions declared as fields. onCreate reads the
 * entity and the optional dashboard, submodule and microsite entities from the extras, then picks
 * the navigation title and the details background image. The image comes either from the microsite
 * entity or from the GlobalApplication defaults, and is then sized and anchored through a
 * ConstraintSet. Only after that does it call latLngFetch and initView. Two broadcast receivers
 * store messages about a missing email or browser app and show a dialog, and a location callback
 * forwards each fix to onLocationChanged.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber.Companion.logMessage
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer.ImageViewer
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.util.ArrayList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.MotionEvent
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.glide.slider.library.SliderTypes.DefaultSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsCategoryItemAdapter
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setHandlesColor
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import android.os.Looper
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Task
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import android.Manifest
import android.content.pm.PackageManager
import android.os.Handler
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ContactEntities
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

/**
 * Activity that is its own map-ready callback, map-type dialog listener, slider click listener and
 * slider page listener, so all of these events arrive at this one instance and share its fields.
 */
class VereinsSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    private var goToSettingsFlag = false
    private var goToSettingsFlagForContact = false
    /**
     * Current map type; it starts at STANDARD and is meant to hold one of the STANDARD, SATELLITE
     * or GROUNDS constants below.
     */
    private var selectedTypeMapView: String = STANDARD
    private var mLocationPermissionsGranted = false
    private var mContactPermissionsGranted : Boolean = false
    private var mMap: GoogleMap? = null
    internal lateinit var mLocationRequest : LocationRequest
    private var screenWidth = 0
    private var screenHeight = 0
    private var doubleTap: Boolean = false

    private lateinit var curveView: ArcView
    private lateinit var scrollView: LockableNestedScrollView

    private lateinit var sharedPreference: SharedPreference
    private var vereinsItem: VereinsItemsEntity? = null
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var webViewRelativeLayout: RelativeLayout
    private lateinit var titleTextView: TextView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var vereinsMapCurveView: View
    private lateinit var mSlider: SliderLayout
    private var imageOnSliderSelected = 0
    private lateinit var imageViewer: ImageViewer
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private lateinit var imagesTitleTextView: TextView
    private lateinit var cameraIconImageView: ImageView
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var ownerTextLinearLayout: LinearLayout
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var webTextLinearLayout: LinearLayout
    private lateinit var ownerTextTextView: TextView
    private lateinit var locationTxtTextView: TextView
    private lateinit var telephoneTextTextView: TextView
    private lateinit var faxTextTextView: TextView
    private lateinit var emailTextTextView: TextView
    private lateinit var webTextTextView: TextView
    private lateinit var ownerPersonIconImageView: ImageView
    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var callBtnLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var webBtnLinearLayout: LinearLayout
    private lateinit var buttonsPadding1TextView: TextView
    private lateinit var buttonsPadding2TextView: TextView
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private var webView: WebView? = null
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    /**
     * The no-email and no-browser texts are filled only by the broadcast receivers below and stay
     * empty until such a broadcast arrives.
     */
    private var noEmailString: String = ""
    private var noBrowserString: String = ""
    private var webViewContent: String = ""
    private var urlIn : String = ""
    private var mainTitleIn : String = ""
    private var locationString : String = ""
    private var telephoneString : String = ""
    private var faxString : String = ""
    private var emailString : String = ""
    private var webString : String = ""
    private var imageUrlString : String = ""
    private var ownerNameString : String = ""
    private var latitude : String = ""
    private var longitude : String = ""
    private var webHtmlString : String = ""
    private var mapExistenceFlag = true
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

                mMap?.setPadding(0, 0, 0, 100)
            } else {

                // Changes the padding, the container height and the fragment size in one pass on
                // the UI thread.
                runOnUiThread {

                    mMap?.setPadding(0, 0, 0, 200)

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

    override fun onPageScrollStateChanged(state: Int) {
        logMessage("TimberOut", "onPageScrollStateChanged  $state")
    }

    override fun onPageSelected(position: Int) {
        setDetailsChangeForSlider(position)
    }

    /**
     * The status bar turns black to match the viewer; the dismiss listener in showPicker sets it
     * back to white.
     */
    override fun onSliderClick(slider: BaseSliderView?) {
        window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        showPicker(imageOnSliderSelected)
    }

    /**
     * The screen height is read first because the overlay's bottom sheet is sized from it.
     */
    private fun showPicker(i: Int) {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        val screenWidth = displayMetrics.widthPixels

        logMessage("showPicker()", " zubi")
        val mContext: Context = this

        // Fresco is configured before the viewer is built, with progressive JPEG decoding, resize
        // and rotate for network images, and downsampling.
        Fresco.initialize(
            mContext, ImagePipelineConfig.newBuilder(mContext)
                .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build()
        )

        imageViewer =
            ImageViewer.Builder(mContext, listImagesUrl).setStartPosition(i).setImageChangeListener {
                // When the user pages in the viewer, the slider is moved to the same index and the
                // full-screen details are updated; an IllegalStateException is logged and
                // swallowed so paging continues.
                try {
                    mSlider.currentPosition = it
                    changeFullImageDetails(it)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    logMessage("CrashTeZT", "Url_Not_found_error")
                }
            }.setOverlayView(ImageViewerOverlay(mContext))
                .setOverlayView(ImageViewerOverlay(mContext).apply {
                    // The caption view and toggle icon are kept in fields so they can be reached
                    // outside this block.
                    detailsFullScreenTextView = findViewById(R.id.upon_image_view_text)
                    fullDetailsBtnImageView = findViewById(R.id.text_segment_imageView)

                    findViewById<ImageView>(R.id.close_btn).setOnClickListener {
                        imageViewer.onDismiss()
                    }
                    // The caption list can be shorter than the URL list, so the start index is
                    // checked before a title is read; otherwise the text stays as inflated.
                    if (i < listImageTitles.size) {
                        findViewById<TextView>(R.id.upon_image_view_text).text =
                            listImageTitles[i]
                    }

                    // Lets long captions scroll inside the text view.
                    findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
                        ScrollingMovementMethod()

                    bottomSheetBehavior =
                        BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))

                    // The sheet's height is the screen height minus helper.dpsToPixels(this, 110),
                    // so even when expanded it leaves that strip of screen uncovered.
                    findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
                        screenHeight - helper.dpsToPixels(this@VereinsSingleItemDetailsActivity, 110)

                    findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
                    // Any state other than expanded (collapsed, dragging, settling, hidden)
                    // switches to expanded, and expanded switches to collapsed.
                    findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {
                        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) bottomSheetBehavior.state =
                            BottomSheetBehavior.STATE_EXPANDED
                        else bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }

                }).setOnDismissListener {
                    logMessage("listGaso()", "setOnDismissListener")
                    window.statusBarColor = resources.getColor(R.color.colorWhite, theme)
                }.show()

    }

    /**
     * Adds at most one URL, the entry's bild, so the slider holds zero or one image; a null bild
     * leaves the list empty and prepareImagesSliderView then hides the slider.
     */
    private fun imagesUrlsFetchForSlider() {
        if (vereinsItem!!.bild != null)
            listImagesUrl.add(vereinsItem!!.bild!!)
    }

    /**
     * An empty caption is appended first, so the list is never empty when checked and the title
     * row takes the first caption. When that caption is empty, the row is collapsed to zero height
     * with no padding and set to GONE so it takes no space.
     */
    private fun imagesTitlesFetchForSlider() {
        listImageTitles.add("")

        if (listImageTitles.isNotEmpty()) {
            logMessage("listImageTitles()", " ${listImageTitles.size}")
            imagesTitleTextView.text = listImageTitles[0]
            if (imagesTitleTextView.text == "") {
                sliderImagesTitlesLinearLayout.layoutParams.height = 0
                sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        } else {
            logMessage("listImageTitles else()", " empty")
            sliderImagesTitlesLinearLayout.layoutParams.height = 0
            sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
            sliderImagesTitlesLinearLayout.requestLayout()
            sliderImagesTitlesLinearLayout.visibility = View.GONE
        }
    }

    private fun prepareImagesSliderView() {
        // The slider is shown only when there is a first URL and it is non-empty; otherwise the
        // else branch collapses and hides the container.
        if (listImagesUrl.isNotEmpty() && listImagesUrl[0] != "") {
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE

            val requestOptions = RequestOptions().centerInside()

            for (i in listImagesUrl.indices) {
                val listSliderView = DefaultSliderView(this).image(listImagesUrl[i])
                    .setRequestOption(requestOptions).setOnSliderClickListener(this)
                    .setProgressBarVisible(true)

                // Each slide carries its own URL in a bundle under the key "extra".
                listSliderView.bundle(Bundle())
                listSliderView.bundle!!.putString("extra", listImagesUrl[i])
                mSlider.addSlider(listSliderView)
            }
            // Once the slides are added, the pager starts at page 0, reports page changes to this
            // activity, and does not auto-cycle.
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            mSlider.currentPosition = 0
            mSlider.clearAnimation()
            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()

            // With fewer than two images, a transformer whose onTransform does nothing replaces
            // the preset, so the single page is drawn without transition effects.
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                // No page transformation when there is only a single image
                mSlider.setPagerTransformer(false, object : BaseTransformer() {
                    override fun onTransform(view: View, position: Float) {}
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
     * Shows the details button and collapses the sheet with the text only when the title at this
     * position is non-empty; otherwise both are hidden. With titles ["A", ""], position 1 hides
     * the sheet and clears the text, while position 2 is out of range and hides the sheet but
     * keeps the previous text.
     */
    private fun changeFullImageDetails(position: Int){
        if (listImageTitles.isNotEmpty()){
            if (position<listImageTitles.size){
                val imageItemDetails=listImageTitles[position]
                if (imageItemDetails.isNotEmpty()){
                    fullDetailsBtnImageView.visibility= View.VISIBLE
                    bottomSheetBehavior.state=(BottomSheetBehavior.STATE_COLLAPSED)
                    detailsFullScreenTextView.text=imageItemDetails
                }else{
                    fullDetailsBtnImageView.visibility= View.INVISIBLE
                    detailsFullScreenTextView.text=""
                    bottomSheetBehavior.state=(BottomSheetBehavior.STATE_HIDDEN)
                }
            }else{
                fullDetailsBtnImageView.visibility= View.INVISIBLE
                bottomSheetBehavior.state=(BottomSheetBehavior.STATE_HIDDEN)
            }
        }else{
            fullDetailsBtnImageView.visibility= View.INVISIBLE
            bottomSheetBehavior.state=(BottomSheetBehavior.STATE_HIDDEN)
        }
    }

    /**
     * Shows the title strip for a non-empty title and collapses it to zero height, no padding and
     * GONE otherwise. When the list is empty, only imageOnSliderSelected changes and the strip
     * keeps its previous state.
     */
    private fun setDetailsChangeForSlider(position: Int){
        imageOnSliderSelected=position
        if (listImageTitles.isNotEmpty()){
            if (position<listImageTitles.size){
                val imageItemTitle=listImageTitles[position]
                imagesTitleTextView.text=imageItemTitle
                if (imageItemTitle.isNotEmpty()){
                    // The height is changed on the existing layoutParams object, so requestLayout
                    // is needed afterwards for the new size to apply.
                    sliderImagesTitlesLinearLayout.layoutParams.height=LinearLayout.LayoutParams.WRAP_CONTENT
                    // The 10 dp top padding is converted to pixels for this screen by
                    // helper.dpsToPixels.
                    sliderImagesTitlesLinearLayout.setPadding(0,helper.dpsToPixels(this,10),0,0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility=View.VISIBLE

                }else{
                    imagesTitleTextView.text=imageItemTitle
                    sliderImagesTitlesLinearLayout.layoutParams.height=0
                    sliderImagesTitlesLinearLayout.setPadding(0,0,0,0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility=View.GONE
                }
            }else{
                imagesTitleTextView.text=""
                sliderImagesTitlesLinearLayout.layoutParams.height=0
                sliderImagesTitlesLinearLayout.setPadding(0,0,0,0)
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility=View.GONE
            }
        }
    }

    /**
     * Reads the default display's pixel size through DisplayMetrics.
     */
    private fun screenSize(){
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage("TimberOut","screenHeight  $screenHeight")
        Timber.logMessage("TimberOut","screenWidth  $screenWidth")

    }

    private fun latLngFetch(){
        longitude=vereinsItem!!.lng
        latitude=vereinsItem!!.lat
        Timber.logMessage("TimberOut","mapExist longitude enceFlag$longitude")
        // Any non-empty longitude counts as a map being available, even if latitude is empty.
        mapExistenceFlag =longitude.isNotEmpty()
        Timber.logMessage("TimberOut","mapExistenceFlag$mapExistenceFlag")

    }

    private fun categoryRecyclerViewVereins() {
        categoryRecyclerView=findViewById(R.id.vereins_details_category_recyclerView)
        categoryRecyclerView.setPadding(0,0,0,0)
        // The Flexbox settings place the category items left to right, wrap them onto new rows,
        // start each row at the left edge and stretch items to the row height.
        val mLayoutManager = FlexboxLayoutManager(this)
        mLayoutManager.flexWrap = FlexWrap.WRAP
        mLayoutManager.flexDirection = FlexDirection.ROW
        mLayoutManager.justifyContent = JustifyContent.FLEX_START
        mLayoutManager.alignItems = AlignItems.STRETCH
        Timber.logMessage("TimberOut","Picasso vereins.vereins"+vereinsItem!!.kategorienEntity.size)

        // The let branch runs when a microsite item exists; run handles null, where the label
        // colour comes from GlobalApplication instead of the microsite item.
        dashboardMicrositeItem?.let {
            dashboardMicrositeItem=it
            Timber.logMessage("MicrositeItemFD","loading: ${it.categoryLabelTextColor} ${javaClass.name}")
            categoryRecyclerView.adapter = VereinsCategoryItemAdapter(vereinsItem!!.kategorienEntity, dashboardItem,dashboardMicrositeItem)
        } ?: kotlin.run {
            Timber.logMessage("MicrositeItemNull","categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")
            categoryRecyclerView.adapter = VereinsCategoryItemAdapter(vereinsItem!!.kategorienEntity, dashboardItem)
        }


        // The adapter is set before the layout manager; the list lays out once both are present.
        categoryRecyclerView.layoutManager = mLayoutManager
    }

    private lateinit var nestedScrollView: NestedScrollView

    private lateinit var appbar: AppBarLayout

    private lateinit var imageSliderLayout: SliderLayout

    private var imageUrlStrings: Array<String>? = null

    private fun valueInitialization() {
        telephoneString = vereinsItem!!.telefon
        emailString = vereinsItem!!.email
        var strasse = vereinsItem!!.strasse
        var plz = vereinsItem!!.plz
        // Builds a two-line address: the street, then a newline, then the postcode and town
        // separated by a space.
        locationString = strasse + "\n" + plz + " " + vereinsItem!!.ort
        faxString = vereinsItem!!.fax
        webString = vereinsItem!!.homepage
        imageUrlString = vereinsItem!!.bild
        webHtmlString = vereinsItem!!.beschreibung

        // A salutation that is empty or a single space counts as absent. Every case inside this
        // block returns, so the name-only rules below apply only when there is no salutation.
        if (vereinsItem!!.anrede != "" && vereinsItem!!.anrede != " ") {
            // For example, anrede "A", an empty vorname and nachname "N" give "Vorstand: A N".
            if (vereinsItem!!.anrede != "" && vereinsItem!!.vorname == "" && vereinsItem!!.nachname != ""){
                var anrede = vereinsItem!!.anrede
                ownerNameString = "Vorstand: " + anrede + " " + vereinsItem!!.nachname
                return
            }
            if (vereinsItem!!.anrede != "" && vereinsItem!!.nachname == "" && vereinsItem!!.vorname != ""){
                var anrede = vereinsItem!!.anrede
                ownerNameString = "Vorstand: " + anrede + " " + vereinsItem!!.vorname
                return
            }
            // A salutation with no name at all produces no owner line, rather than "Vorstand: A"
            // on its own.
            if (vereinsItem!!.vorname == "" && vereinsItem!!.nachname == ""){
                //anrede is not empty but name is empty
                ownerNameString = ""
                return
            }
            if (vereinsItem!!.anrede != "" && vereinsItem!!.vorname != "" && vereinsItem!!.nachname != ""){
                var anrede = vereinsItem!!.anrede
                var vorname = vereinsItem!!.vorname
                var nachname = vereinsItem!!.nachname
                ownerNameString = "Vorstand: " + anrede + " " + vorname + " " + nachname
                return
            }
            ownerNameString = ""
            return
        }
        // Without a salutation, a surname alone gives "Vorstand: N", and both names give
        // "Vorstand: V N". If nachname is empty, neither branch runs, so ownerNameString keeps its
        // earlier value, which starts as "".
        if (vereinsItem!!.vorname == "" && vereinsItem!!.nachname != ""){
            var nachname = vereinsItem!!.nachname
            ownerNameString = "Vorstand: " + nachname
            return
        }
        if (vereinsItem!!.vorname != "" && vereinsItem!!.nachname != ""){
            var vorname = vereinsItem!!.vorname
            var nachname = vereinsItem!!.nachname
            ownerNameString = "Vorstand: " + vorname + " " + nachname
        }
    }

    /**
     * A non-empty title gets 12 dp of top padding and an empty one gets none. requestLayout
     * re-measures the view after the padding change.
     */
    private fun titleTextView(){
        mainTitleIn = vereinsItem!!.bezeichnung
        if(mainTitleIn.length > 0){
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView.requestLayout()
        }else{
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }
        textViewHighlight(titleTextView)
    }

    /**
     * Makes the text selectable without showing a cursor, with a transparent background and
     * highlight and handle colors taken from resources. setHandlesColor is an extension function
     * imported from the helper package.
     */
    private fun textViewHighlight(textViewCustom: TextView){
        textViewCustom.setTextIsSelectable(true)
        textViewCustom.setHighlightColor(ContextCompat.getColor(this, R.color.colorHighlighted))
        textViewCustom.isCursorVisible = false
        textViewCustom.setBackgroundColor(Color.TRANSPARENT)
        textViewCustom.setHandlesColor(ContextCompat.getColor(this, R.color.colorHighlightedBubbles))
    }

    /**
     * Wires the phone, email and web buttons and sizes them
     * depending on which of telephoneString, emailString and webString are set
     */
    private fun telephoneEmailWebContent() {
        Timber.logMessage("telephoneContent","${telephoneString} ${emailString} ${webString}")
        Timber.logMessage("TimberOut","telephoneString ${telephoneString}")
        Timber.logMessage("TimberOut","emailString ${emailString}")
        // The phone listener calls callPhoneOnNumber without testing telephoneString first.
        phoneBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut","phoneBtnLinearLayout tapped")
            callPhoneOnNumber()
        }

        emailBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut","emailBtnLinearLayout tapped")
            // count() > 0 is the same test as isNotEmpty(), so an empty address does nothing on
            // tap.
            if (emailString.count() > 0){
                openEmailComposer()
            }
        }

        webBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut","webBtnLinearLayout tapped")
            // Any exception thrown while building or launching the Custom Tab is caught here and
            // shown to the user as the no-browser dialog.
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                // setFlags replaces the intent's existing flags rather than adding to them. The
                // tab opens in a new task and is kept out of the recents list.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                customTabsIntent.launchUrl(this, Uri.parse(webString))
            } catch (e: Exception) {
                Timber.logMessage("e", e.toString())
                showNoBrowserAppErrorDialog()
            }
        }
        // The eight branches cover every empty/non-empty combination of the three strings. The
        // weights of the visible buttons always add up to 3.0, so one button gets 3.0, two get 1.5
        // each, and three get 1.0 each.
        if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Timber.logMessage("1","${telephoneString} ${emailString} ${webString}")
            // When no button has content, zeroing the row height hides the whole row. The spacers
            // are also zeroed so they take no width.
            phoneEmailBtnsLinearLayout.layoutParams.height = 0

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("TimberOut","jnekjnc")
            Timber.logMessage("2","${telephoneString} ${emailString} ${webString}")
            // Only web is set, so the web button takes the full weight of 3.0 and both spacers
            // disappear.
            buttonsWeightInLayout(0.0f, 0.0f, 3.0f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Timber.logMessage("3","${telephoneString} ${emailString} ${webString}")
            // Phone and email share the row at 1.5 each. Only the second spacer is removed, so the
            // first one still separates them.
            buttonsWeightInLayout(1.5f, 1.5f, 0.0f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("4","${telephoneString} ${emailString} ${webString}")
            // Phone and web split the row 1.5/1.5 with email at 0. The second spacer is zeroed and
            // the first one is kept.
            buttonsWeightInLayout(1.5f, 0.0f, 1.5f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Timber.logMessage("5","${telephoneString} ${emailString} ${webString}")
            buttonsWeightInLayout(0.0f, 3.0f, 0.0f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("6","${telephoneString} ${emailString} ${webString}")
            // All three buttons are present, so each gets weight 1.0 and both spacers keep their
            // widths.
            buttonsWeightInLayout(1.0f, 1.0f, 1.0f)

        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("7","${telephoneString} ${emailString} ${webString}")
            // Email and web split the row 1.5/1.5, and the first spacer is zeroed.
            buttonsWeightInLayout(0.0f, 1.5f, 1.5f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()

        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Timber.logMessage("7","${telephoneString} ${emailString} ${webString}")
            buttonsWeightInLayout(3.0f, 0.0f, 0.0f)

            /* Setting padding spacing to Zero, in between buttons */
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()

        } else {
            Timber.logMessage("wrong In","${telephoneString} ${emailString} ${webString}")
        }
    }

    /**
     * Lets the contact button ask for the contacts permission when tapped
     */

    private fun contactAddBtnContent() {
        Timber.logMessage("TimberOut","telephoneString ${telephoneString}")
        // A tap only calls getContactsPermission; nothing in this listener adds a contact. The
        // permission request runs again on every tap.
        contactBtnRelativeLayout.setOnClickListener {
            getContactsPermission()
        }
    }

    private fun locationContent() {
        Timber.logMessage("TimberOut", "locationString $locationString")

        // The address text comes from these three entity fields rather than from locationString,
        // which is only written into the hidden view.
        val strasse = vereinsItem!!.strasse
        val plz = vereinsItem!!.plz
        val ort = vereinsItem!!.ort

        // The row is hidden only when all three parts are empty; for example, an empty strasse
        // with a non-empty ort still shows the formatted address.
        if (strasse.isEmpty() && plz.isEmpty() && ort.isEmpty()) {
            Timber.logMessage("fetchEmpty", "ItemKickoutNoMore5678")
            locationTxtTextView.text = locationString
            // Height is written only on the collapse path; the visible branch never resets it.
            locationTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat
            locationTxtLinearLayout.setPadding(0, 0, 0 , 0)
            locationTxtLinearLayout.requestLayout()
            locationTxtTextView.visibility = View.GONE
            locationTxtLinearLayout.visibility = View.GONE
        } else {
            locationTxtTextView.text = config.addressProperStringDetails(strasse, plz, ort)
            // dpsToPixels converts 10 dp for the current screen density, so the gap above the row
            // scales with the display.
            locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0 , 0)
            locationTxtLinearLayout.requestLayout()
            locationTxtTextView.visibility = View.VISIBLE
            locationTxtLinearLayout.visibility = View.VISIBLE
        }

        // Applied on both paths, so the highlight runs even on a hidden row.
        textViewHighlight(locationTxtTextView)

    }

    private fun telephoneTextContent() {
        // Unlike the address row, visibility is never changed here; an empty row is hidden only
        // through zero height and zero padding.
        if (telephoneString.isNotEmpty()) {
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0 , 0)
            telephoneTextLinearLayout.requestLayout()
        } else {
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            telephoneTextLinearLayout.setPadding(0, 0, 0 , 0)
            telephoneTextLinearLayout.requestLayout()
        }

        textViewHighlight(telephoneTextTextView)

        // The telephone link colour is a fixed resource, while the email row uses the global
        // association tint.
        telephoneTextTextView.setLinkTextColor(resources.getColor(R.color.colorDarkTintGray))

        // The listener is set whether or not a number exists; unlike the email handler, it does
        // not check for an empty string.
        telephoneTextTextView.setOnClickListener {
            callPhoneOnNumber()
        }
    }

    /**
     * The fax row is display-only and has no click handler.
     */
    private fun faxTextContent() {
        Timber.logMessage("TimberOut", "faxString $faxString")
        if (faxString.isNotEmpty()) {
            faxTextTextView.text = faxString
            faxTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0 , 0)
            faxTextLinearLayout.requestLayout()
        } else {
            faxTextTextView.text = faxString
            faxTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            faxTextLinearLayout.setPadding(0, 0, 0 , 0)
            faxTextLinearLayout.requestLayout()
        }

        textViewHighlight(faxTextTextView)
    }

    private fun emailTextContent() {
        if (emailString.isNotEmpty()) {
            emailTextTextView.text = emailString
            emailTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0 , 0)
            emailTextLinearLayout.requestLayout()
        } else {
            emailTextTextView.text = emailString
            emailTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            emailTextLinearLayout.setPadding(0, 0, 0 , 0)
            emailTextLinearLayout.requestLayout()
        }

        textViewHighlight(emailTextTextView)

        // Color.parseColor throws IllegalArgumentException if vereinsTintColor is not a valid
        // colour string.
        emailTextTextView.setLinkTextColor(Color.parseColor(GlobalApplication.vereinsTintColor))

        emailTextTextView.setOnClickListener {
            Timber.logMessage("TimberOut", "emailBtnLinearLayout tapped")
            // The check runs at tap time, so the composer opens only while emailString holds an
            // address.
            if (emailString.isNotEmpty()) {
                openEmailComposer()
            }
        }
    }

    private fun webTextContent() {
        if (webString.length > 0) {
            webTextTextView.text = webString
            if (webString.contains("http://")) {
                webTextTextView.text = webString.replace("http://", "")
            }
            // Checked after the http case, so when both prefixes appear, only the https removal is
            // shown.
            if (webString.contains("https://")) {
                webTextTextView.text = webString.replace("https://", "")
            }
            // Adds 10 dp top spacing to separate the filled row from the content above.
            webTextLinearLayout.setPadding(0, (helper.dpsToPixels(this, 10)), 0, 0)
            webTextLinearLayout.requestLayout()
        }
        else {
            webTextTextView.text = webString
            // Uses the height from mainConfig.zeroFloat and clears padding, so this row loses the
            // spacing the filled branch gives it.
            webTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            webTextLinearLayout.setPadding(0, 0, 0,0)
            webTextLinearLayout.requestLayout()
        }
        textViewHighlight(webTextTextView)
        webTextTextView.setOnClickListener {
            Timber.logMessage("TimberOut", "webTextTextView tapped")
            // Any exception from building or launching the Custom Tab is caught, so a failed
            // launch shows the no-browser dialog.
            try {
                val intent = CustomTabsIntent.Builder()
                    .build()

                // Opens the page in a new task that is kept out of the recent apps list.
                intent.intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

                intent.launchUrl(this, Uri.parse(webString))

            } catch (e: Exception) {
                Timber.logMessage("e", e.toString())
                showNoBrowserAppErrorDialog()
            }
        }

    }

    private fun ownerTextContent() {
        // Treated as empty only when both names are "" or both are a single space. A mix, such as
        // "" with " ", takes the else branch.
        if ((vereinsItem!!.nachname == "" && vereinsItem!!.vorname == "") ||
            (vereinsItem!!.nachname == " " && vereinsItem!!.vorname == " ")) {
            ownerTextTextView.text = ""
            ownerTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            ownerTextLinearLayout.setPadding(0, 0, 0, 0)
            ownerTextLinearLayout.requestLayout()
        }
        else {
            // Shows ownerNameString, not the raw name fields checked above.
            ownerTextTextView.text = ownerNameString
            ownerTextLinearLayout.setPadding(0, (helper.dpsToPixels(this, 10)), 0, 0)
            ownerTextLinearLayout.requestLayout()

        }
        textViewHighlight(ownerTextTextView)

    }

    private fun webViewContentSettings() {
        Timber.logMessage("TimberOut", "webHtmlString $webHtmlString")

        // JavaScript and the custom clients are set up only when there is HTML to show.
        if (webHtmlString.isNotEmpty()) {

            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            // Throws if webView is null. The ?. calls around it would otherwise skip silently.
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            webView?.isFocusable = false
            // Loads the string as UTF-8 HTML with no base URL, so no page address is fetched.
            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            webView?.isFocusable = false
            webView?.setBackgroundColor(Color.TRANSPARENT)
            // The HTML block gets 20 dp of top spacing, twice the gap of the text rows.
            webViewRelativeLayout.setPadding(0, (helper.dpsToPixels(this, 20)), 0, 0)
            webViewRelativeLayout.requestLayout()
        }
        else {
            webViewRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            webViewRelativeLayout.setPadding(0, 0, 0,0)
            webViewRelativeLayout.requestLayout()
        }

    }

    /**
     * Centres on the new fix at zoom 18, stops further updates and passes the LatLng's string form
     * to locationSavedTrue. Throws if mMap is unset.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")
        val latLng = LatLng(location.latitude, location.longitude)
        val update:CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(update)
        stopLocationUpdates()
        this.locationSavedTrue(latLng.toString())
    }

    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                // lastLocation can succeed with a null result, which is why the listener checks
                // task.result.
                val location: Task<Location> = mFusedLocationProviderClient!!.lastLocation
                mMap!!.isMyLocationEnabled = true

                // Bound to this activity, so the listener runs on the main thread after the lookup
                // completes.
                location.addOnCompleteListener(this) { task ->
                    if(task.isSuccessful && task.result != null) {

                        val currentLocation =
                            task.result // save current location in latitude and longitude
                        val latitudeCurrentLoc = currentLocation.latitude
                        val longitudeCurrentLoc = currentLocation.longitude

                        val currentLatLng = LatLng(latitudeCurrentLoc, longitudeCurrentLoc)

                        // The bounds span both points, and newLatLngBounds keeps 50 px padding
                        // around them so neither sits on the edge.
                        val boundsBuilder = LatLngBounds.builder()
                        boundsBuilder.include(currentLatLng) // get user current location

                        // lat and lng must parse as doubles. The SecurityException catch does not
                        // reach inside this listener.
                        boundsBuilder.include(LatLng(vereinsItem!!.lat.toDouble(), vereinsItem!!.lng.toDouble())) // get other location
                        val bounds = boundsBuilder.build()


                        val update: CameraUpdate =
                            CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        mMap!!.animateCamera(update)

                        locationSavedTrue(currentLatLng.toString())

                    }
                    else {
                        // When canGetLocation reports false, a dialog is shown instead of
                        // requesting updates.
                        if(!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Timber.logMessage("toast reform", "Unable to current location ")
                        }
                        else {
                            // Asks for high-accuracy fixes every 8000 ms, and no more often than
                            // every 6000 ms. Requires mLocationRequest to be non-null.
                            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest!!.interval = 8000
                            mLocationRequest!!.fastestInterval = 6000
                            var builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest!!)
                            var locationSettingsRequest = builder.build()
                            var mSettingsClient: SettingsClient = LocationServices.getSettingsClient(this)
                            mSettingsClient.checkLocationSettings(locationSettingsRequest)
                            // Updates go to mLocationCallback on the calling thread's looper. Here
                            // that is the main looper, because the listener runs on the activity.
                            mFusedLocationProviderClient!!.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper()!!)
                            Timber.logMessage("result()", " $mLocationPermissionsGranted")
                        }
                    }
                }
            }
        }
        catch (e: SecurityException) { }
    }

    private fun stopLocationUpdates() {
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Each key is removed and then saved again, so the stored pair always reflects the latest
     * location. The helper must split myLatLng into at least two numeric parts, with latitude at
     * index 0 and longitude at index 1.
     */
    private fun locationSavedTrue(myLatLng: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")

        sharedPreference.save("USER_LOCATION", myLatLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")

        GlobalApplication.userLocationFlag = true

        val lat: Double
        val lng: Double
        val userLocationString = helper.userLocationReturn(myLatLng)

        lat = userLocationString!![0].toDouble()
        lng = userLocationString[1].toDouble()
        GlobalApplication.userLatitude = lat
        GlobalApplication.userLongitude = lng
    }

    /**
     * Unlike locationSavedTrue, this keeps the keys and overwrites them with an empty location and
     * "false", and resets the global coordinates to 0.0.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")

        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    /**
     * The dismissal is posted 50 ms later on this thread's Handler rather than run at once. If no
     * fragment is tagged "dialog", nothing happens. A fragment found under that tag is assumed to
     * be a MapViewTypeCustomDialog.
     */
    private fun dismissMapTypeDialog() {
        val handler = Handler()
        handler.postDelayed({
            val prev = supportFragmentManager
                .findFragmentByTag("dialog")
            if (prev != null) {
                val df = prev as MapViewTypeCustomDialog
                df.dismiss()
            }
        }, 50)
    }

    /**
     * When the map is shown, the height is applied three times on the UI thread: to the
     * container's current params, again through fresh MATCH_PARENT params of the same height, and
     * to the map fragment's own view. Scrolling is then enabled on the lockable scroll view.
     */
    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {
                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
                mapMainRelativeLayout.requestLayout()
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
                )
                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()

                val mapFragment = supportFragmentManager.findFragmentById(R.id.vereins_details_map) as SupportMapFragment?
                val mapParams = mapFragment?.view!!.layoutParams
                mapParams.height = helper.dpsToPixels(this, mainConfig.vereinMapViewHeight)
                mapFragment.view!!.layoutParams = mapParams
                scrollView.setScrollingEnabled(true)
            }
        } else {
            // no map: collapse and hide its container
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * The camera first jumps to the configured default position. moveCamera then re-centres it on
     * the club at detailsScreenPinZoom, so the club's location is the one the user sees.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")

        mMap = googleMap
        googleMap.clear()

        val latInCall = mainConfig.defaultLatitude
        val lngInCall = mainConfig.defaultLongitude
        val latLngInCall = LatLng(latInCall, lngInCall)
        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngInCall, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        // Adds 100 pixels of bottom padding, which shifts map controls and the camera centre up by
        // that amount.
        mMap!!.setPadding(0, 0, 0, 100);
        val latitude = vereinsItem!!.lat.toDouble()
        val longitude = vereinsItem!!.lng.toDouble()


        val latLng = LatLng(latitude, longitude)
        // The snippet joins plz and ort with a space, for example plz 12345 and ort "Musterstadt"
        // give "12345 Musterstadt"; the street becomes the title.
        val markerOption = MarkerOptions().position(latLng).title(vereinsItem!!.strasse).snippet("" + vereinsItem!!.plz + " " + vereinsItem!!.ort).icon(
            BitmapDescriptorFactory.defaultMarker(
                BitmapDescriptorFactory.HUE_AZURE))

        mMap!!.addMarker(markerOption)

        moveCamera(latLng, MainConfig().detailsScreenPinZoom)

        // With this adapter, marker info windows are drawn by CustomMarkerInfoWindow instead of
        // the default bubble.
        val markerInfoWindow =
            CustomMarkerInfoWindow(this@VereinsSingleItemDetailsActivity)
        mMap!!.setInfoWindowAdapter(markerInfoWindow)


    }

    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Each map-type callback records its key, sets the matching map type and closes the dialog.
     * "SATELLITE" maps to MAP_TYPE_HYBRID, which shows satellite imagery with labels, and
     * "GROUNDS" maps to MAP_TYPE_TERRAIN.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = "STANDARD"
        Timber.logMessage("TimberOut", "onStandardClicked")
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = "SATELLITE"
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = "GROUNDS"
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * getMapAsync leads to onMapReady. Nothing is loaded when the map is hidden or the fragment is
     * not found.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        if (mapExistenceFlag) { // means map is available
            val mapFrag = supportFragmentManager.findFragmentById(R.id.vereins_details_map) as SupportMapFragment?
            mapFrag?.getMapAsync(this)
        }

    }

    /**
     * Both ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION must be granted before getMyLocation
     * runs. If either is missing, the custom location dialog is shown instead.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                this.getMyLocation()
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }

    }

    /**
     * The arguments are positional: the contact strings come first, then the club's bezeichnung,
     * strasse, ort and plz.
     */
    private fun addContactEntries() {
        val contactEntriesObj = ContactEntities()
        contactEntriesObj.addContactEntries(
            this,
            telephoneString,
            emailString,
            webString,
            locationString,
            vereinsItem!!.bezeichnung,
            vereinsItem!!.strasse,
            vereinsItem!!.ort,
            vereinsItem!!.plz,
                            )
    }

    private fun callPhoneOnNumber() {
        var str = ""
        // Any letter anywhere in the string routes to the splitting branch; purely numeric strings
        // are dialed unchanged.
        val atLeastOneAlpha = telephoneString.matches(".*[a-zA-Z]+.*".toRegex())
        Timber.logMessage("atLeastOneAlpha", "atLeastOneAlpha  $atLeastOneAlpha")
        if (atLeastOneAlpha) {
            // strip letter prefixes such as "Tel:" and dial the first number
            val array = telephoneString.split("[a-zA-Z:]+\\s*".toRegex())
            str = array.firstOrNull { it.isNotBlank() } ?: ""
            for (string in array) {
                Timber.logMessage("str", "str  $string")
            }
            // ACTION_DIAL opens the dialer with the number filled in, and the user still has to
            // confirm the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str")))
        } else {

            str = telephoneString
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str")))
        }


    }

    /**
     * Hands emailString to EmailComposer, which opens it through emailOpenInDefault.
     */
    private fun openEmailComposer() {
        Timber.logMessage("TimberOut", "emailstgg $emailString")
        emailHelper.emailOpenInDefault(this, emailString)
    }

    /**
     * Each button gets width 0 and a 50dp height, so the parent LinearLayout splits the row by
     * weight alone; the 1f passed to the constructor is replaced by the argument. For example,
     * weights 1, 1 and 0 give phone and email half the width each and hide web. Each view gets its
     * own params object so the weights stay independent.
     */
    private fun buttonsWeightInLayout(buttonFirst : Float, buttonSecond : Float, buttonThird : Float) {
        val phoneParams = LinearLayout.LayoutParams(
            0
            , helper.dpsToPixels(this, 50)
            , 1f
        )
        phoneParams.weight = buttonFirst
        phoneBtnLinearLayout.layoutParams = phoneParams

        val emailParams = LinearLayout.LayoutParams(
            0
            , helper.dpsToPixels(this, 50)
            , 1f
        )
        emailParams.weight = buttonSecond
        emailBtnLinearLayout.layoutParams = emailParams

        val webParams = LinearLayout.LayoutParams(
            0
            , helper.dpsToPixels(this, 50)
            , 1f
        )
        webParams.weight = buttonThird
        webBtnLinearLayout.layoutParams = webParams
    }

    // contacts permission check and alert dialog
    private fun getContactsPermission() {
        // Contact entries are added only when both READ_CONTACTS and WRITE_CONTACTS are granted;
        // if either is missing, the explanation dialog is shown.
        if (ContextCompat.checkSelfPermission(
                applicationContext
                , Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                applicationContext
                , Manifest.permission.WRITE_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // already granted
            addContactEntries()
        }
        else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 4")

            val alertContactServ = CustomAlertDialogFragment.newInstance(
                mainConfig.alertContactServicesTitle,
                mainConfig.alertContactServicesMessage,
                mainConfig.contactServicesActionTitleOne,
                mainConfig.contactServicesActionTitleTwo,
                2
            )
            // If show throws, the exception is only logged and the listener below is still
            // attached to the dialog.
            try{
                alertContactServ.show(supportFragmentManager, "yesNoAlert")
            }
            catch (ex : Exception) {
                ex.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }

            // The listener is attached after show, which works because a click can only happen
            // later on the main thread.
            alertContactServ.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
                override fun onYesClicked() {
                    Timber.logMessage("TimberOut", "onYesClicked")
                    val permissionsToRequestContacts = arrayOf(
                        Manifest.permission.READ_CONTACTS
                        , Manifest.permission.WRITE_CONTACTS
                    )
                    // Code 573 is the value onRequestPermissionsResult matches to route the answer
                    // to the contacts branch.
                    ActivityCompat.requestPermissions(
                        this@VereinsSingleItemDetailsActivity
                        , permissionsToRequestContacts
                        , PERMISSIONS_REQUEST_WRITE_CONTACT
                    )
                }

                override fun onNoClicked() {
                    Timber.logMessage("TimberOut", "onNoClicked")
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, vereins")

        // The flag must be non-null by the time onResume runs, or the !! throws. It is cleared
        // before the location check, so getMyLocation is attempted once per setting of the flag.
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Timber.logMessage("canGetLocation()", " " + GlobalApplication.settingForLocationFlag)
                getMyLocation()
            }
        }

        // Runs only after the user left through the snackbar's location action. Fine location is
        // checked first, then coarse, and only both together count as granted; anything less calls
        // locationSavedFalse.
        if (goToSettingsFlag){
            goToSettingsFlag = false
            if(ContextCompat.checkSelfPermission(
                    applicationContext
                    , Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ){
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")

                if(ContextCompat.checkSelfPermission(
                        applicationContext
                        , Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ){
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")

                    mLocationPermissionsGranted = true
                    getMyLocation()
                } else{
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")

                    locationSavedFalse()
                }
            } else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }

        // After a trip to settings for contacts, both contact permissions must now be granted
        // before addContactEntries runs; otherwise the result is only logged.
        if (goToSettingsFlagForContact){
            goToSettingsFlagForContact = false

            if (ContextCompat.checkSelfPermission(
                    applicationContext
                    , Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    applicationContext
                    , Manifest.permission.WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                addContactEntries()
            }
            else {
                Timber.logMessage("TimberOut", "nop permission")
            }
        }
    }

    // call this function after requesting runtime permission for contact, locations
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")

        // Request codes match those passed to requestPermissions: 1234 from the location dialog
        // and 573 from the contacts dialog.
        when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                mLocationPermissionsGranted = false
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()) {
                    // Only the first entry decides the outcome, and that is ACCESS_FINE_LOCATION,
                    // the first permission requested. So fine denied with coarse granted still
                    // takes the denied branch.
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                            Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else{
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")

                        if(!mLocationPermissionsGranted){
                            var somePermissionsForeverDenied = false

                            // Each permission is sorted into one of three cases. If a rationale
                            // should be shown, it was denied but can be asked again. If no
                            // rationale is due and it is not granted, it is treated as never ask
                            // again. Otherwise it is granted. For example, fine denied with "don't
                            // ask again" gives rationale false and not granted, which sets the
                            // flag.
                            for(perm in permissions){
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                                    Timber.logMessage("TimberOut", "denied  $perm")
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                                        Timber.logMessage("TimberOut", "allowed  $perm")
                                    } else {
                                        Timber.logMessage("TimberOut", "set to never ask again  $perm")
                                        //do something here like disabling the functionality that needs this permission
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }

                            if(somePermissionsForeverDenied){
                                // show snackbar with button and go to settings
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")

                                // Passing true for location arms goToSettingsFlag when the action
                                // is tapped, so onResume rechecks location on return.
                                snackBarShow(true, false)
                            }
                        }
                    }
                }
            }
            PERMISSIONS_REQUEST_WRITE_CONTACT -> {
                Timber.logMessage("TimberOut", "PERMISSIONS_REQUEST_WRITE_CONTACT")
                // If request is cancelled, the result arrays are empty.
                mContactPermissionsGranted = false
                // The same logic as the location branch, except that a denial does not call
                // locationSavedFalse; only the first result, READ_CONTACTS, decides whether
                // addContactEntries runs.
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mContactPermissionsGranted = true

                        addContactEntries()
                    } else {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not granted")
                        mContactPermissionsGranted = false

                        var somePermissionsForeverDenied = false

                        // The same three-way sorting as in the location branch, used only to
                        // decide whether the settings snackbar is needed.
                        for(perm in permissions){
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                                Timber.logMessage("TimberOut", "denied  $perm")
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED) {
                                    Timber.logMessage("TimberOut", "allowed  $perm")
                                } else {
                                    Timber.logMessage("TimberOut", "set to never ask again  $perm")
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }

                        if(somePermissionsForeverDenied){
                            // show snackbar with button and go to settings
                            Timber.logMessage("TimberOut", "somePermissionsForeverDenied")

                            // Arms only the contacts flag, so on return onResume rechecks the
                            // contacts permissions and not location.
                            snackBarShow(false, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * The flags are written inside the action, not when the snackbar appears, so a snackbar that
     * times out untapped never triggers a recheck in onResume. Both flags are always assigned, so
     * a later tap overwrites the pending state of the earlier one.
     */
    private fun snackBarShow(goSettingsForLocation : Boolean, goSettingsForContacts : Boolean){
        val context = this
        val snackBar = Snackbar.make(
            mainTopCoordinatorLayout, mainConfig.snackbarContactMessage, Snackbar.LENGTH_LONG
        ).setAction(mainConfig.snackbarContactBtnTitle, View.OnClickListener {
            context.goToSettingsFlagForContact = goSettingsForContacts
            context.goToSettingsFlag = goSettingsForLocation
            val intent = Intent(Intent.ACTION_VIEW)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The "package:" URI with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's own
            // details page, where the user can change its permissions.
            intent.data = Uri.parse("package:" + context.packageName)
            // Assigning flags replaces any earlier flags; NEW_TASK with EXCLUDE_FROM_RECENTS opens
            // settings in its own task, kept out of the recents list.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            context.startActivity(intent)
        })

        val snackBarView = snackBar.view
        // The message text view is looked up by the Material library id so its line limit can be
        // raised to the configured value, letting longer messages show in full.
        val snackBarTextView =
            snackBarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        snackBarTextView.maxLines =
            mainConfig.maxLinesSnackBar
        snackBar.setCallback(object : Snackbar.Callback() {})
        snackBar.show()
    }

    /**
     * Offers location access; only the yes button actually requests both location permissions,
     * under code 1234, and no leaves permissions unchanged with nothing more than a log line.
     */
    private fun showCustomDialogForLocation() {
        val alertLocationServ = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,
            2
        )

        try{
            alertLocationServ.show(supportFragmentManager, "yesNoAlert")
        }
        catch (ex : Exception){
            ex.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alertLocationServ.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                val permissionsToRequest = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                )
                ActivityCompat.requestPermissions(
                    this@VereinsSingleItemDetailsActivity
                    , permissionsToRequest
                    , LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Unlike the other dialogs, this one passes 1 as the last argument. Yes only clears
     * noEmailString when it holds "noEmailApp" and starts nothing.
     */
    private fun showNoEmailAppErrorDialog(){
        val alertEmailServ = CustomAlertDialogFragment.newInstance(
            mainConfig.alertEmailServicesTitle,
            mainConfig.alertEmailServicesMessage,
            mainConfig.emailServicesActionTitleOne,
            mainConfig.emailServicesActionTitleTwo,
            1
        )

        try{
            alertEmailServ.show(supportFragmentManager, "yesNoAlert")
        }
        catch (ex : Exception){
            ex.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alertEmailServ.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (noEmailString == "noEmailApp"){
                    noEmailString = ""
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Yes retries opening urlIn with a plain VIEW intent, but only while noBrowserString is
     * "noBrowserApp", and then clears it so a second tap does nothing.
     */
    private fun showNoBrowserAppErrorDialog() {
        val alertBrowserServ = CustomAlertDialogFragment.newInstance(
            mainConfig.alertBrowserServicesTitle,
            mainConfig.alertBrowserServicesMessage,
            mainConfig.browserServicesActionTitleOne,
            mainConfig.browserServicesActionTitleTwo,
            2
        )

        try{
            alertBrowserServ.show(supportFragmentManager, "yesNoAlert")
        }
        catch (ex : Exception){
            ex.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        alertBrowserServ.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (noBrowserString == "noBrowserApp"){
                    // startActivity here is not guarded, so with no app able to view the URI it
                    // throws ActivityNotFoundException.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(intent)
                    noBrowserString = ""
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Removes both NotificationCenter observers and stops location updates when the activity is
     * destroyed; super.onDestroy runs before this cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "vereins onDestroy")
        NotificationCenter.removeObserver(this, noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this, noBrowserAppFoundResponseReceiver)
        stopLocationUpdates()
    }

    /**
     * Required by ViewPagerEx.OnPageChangeListener; scroll progress needs no handling here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * The three map-type strings are public so code outside the class can compare against them;
     * the two request codes differ so that the results of the location and contact permission
     * requests can be told apart.
     */
    companion object {
        const val STANDARD: String = "STANDARD"
        const val SATELLITE: String = "SATELLITE"
        const val GROUNDS: String = "GROUNDS"
        private const val LOCATION_PERMISSION_REQUEST_CODE: Int = 1234
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT: Int = 573
        /**
         * COURSE_LOCATION holds the coarse-location permission, and FINE_LOCATION holds the fine
         * one.
         */
        private const val FINE_LOCATION: String = android.Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION: String = android.Manifest.permission.ACCESS_COARSE_LOCATION
        private const val READ_CONTACTS: String = android.Manifest.permission.READ_CONTACTS
        private const val WRITE_CONTACTS: String = android.Manifest.permission.WRITE_CONTACTS
    }
    private var listImagesUrl = ArrayList<String>()
    private var listImageTitles = ArrayList<String>()
    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var faxTextLinearLayout: LinearLayout
    private lateinit var fullDetailsBtnImageView: ImageView
    /**
     * All three are nullable and set only in onCreate when the matching extra is present; whether
     * the microsite entity exists decides where the title and background image come from.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Stays empty when a microsite entity is present but no submodule entity was passed.
     */
    private var navigationTitle = ""
    lateinit var backgroundImageView : ImageView
    /**
     * Handles a broadcast reporting that no email app is available; the message is kept in
     * noEmailString before the error dialog is shown.
     */
    private val noEmailAppFoundResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val noEmail = intent.getStringExtra("noEmailApp")
            // A missing extra leaves the earlier text in place, but the dialog is still shown
            // either way.
            if (noEmail != null) {
                noEmailString = noEmail
            }
            showNoEmailAppErrorDialog()
            logMessage("TimberOut", "noEmailApp$noEmail")
        }
    }
    /**
     * Handles a broadcast reporting that no browser app is available, keeping both the message and
     * the URL that could not be opened.
     */
    private val noBrowserAppFoundResponseReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val noBrowserApp = intent.getStringExtra("noBrowserApp")
                // The template turns a missing isUrl extra into the literal text "null" instead of
                // leaving urlIn empty.
                urlIn = "${intent.getStringExtra("isUrl")}"
                if (noBrowserApp != null) {
                    noBrowserString = noBrowserApp
                }
                showNoBrowserAppErrorDialog()
                logMessage("TimberOut", "noBrowserApp$noBrowserApp")
                logMessage("TimberOut", "urlIn$urlIn")
            }
        }
    /**
     * Receives fused-location updates and hands the latest fix to onLocationChanged; it only runs
     * while updates are registered with mFusedLocationProviderClient.
     */
    private val mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            logMessage("onLocationResult()", " ${locationResult.lastLocation}")
            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)
        }
    }

    /**
     * Setup order matters: the layout must be inflated before any findViewById, and the background
     * image has to be configured before latLngFetch and initView run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vereins_single_item_details_activity)

        val intent = intent
        // Precondition: the launching Intent must carry VEREINS_ITEM, otherwise this cast throws
        // and the screen never opens.
        vereinsItem = intent.extras?.get("VEREINS_ITEM") as VereinsItemsEntity
        sharedPreference = SharedPreference(this)
        // Optional extra; if it is absent, dashboardItem stays null and only a log line is
        // written.
        intent.extras?.get("DASHBOARD_ITEM")?.let {
            dashboardItem = it as DashboardEntity
            logMessage(
                    "dashboardItem",
                    "${dashboardItem!!.navTitle} ${javaClass.name}"
            )
        }?: logMessage(
                "dashboardItem",
                "null ${javaClass.name}"
        )
        // Read before the microsite extra because the microsite branch takes its title from this
        // entity.
        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let {
            dashboardSubSingleItem = it as SubmodulesEntity
            logMessage(
                    "dashboardSubSingleItem",
                    "${dashboardSubSingleItem!!.navTitle} ${javaClass.name}"
            )
        }?: logMessage(
                "dashboardItem",
                "null ${javaClass.name}"
        )
        // Looked up here because both background branches below use it.
        backgroundImageView = findViewById(R.id.vereins_details_background_imageView)
        // The elvis fallback runs only when DASHBOARD_MICROSITE_ITEM is absent, because this let
        // block ends with requestLayout() and so always yields a non-null Unit.
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let {
            dashboardMicrositeItem = it as MicrositelayoutEntity
            if (dashboardSubSingleItem!=null) navigationTitle = dashboardSubSingleItem!!.navTitle
            logMessage(
                    "IAmMicrosite",
                    "${dashboardMicrositeItem!!.title}${javaClass.name}"
            )
            // Resolves the drawable by its name from the microsite entity; an unknown name falls
            // back to R.drawable.dummy_empty inside getIdFromRes.
            val backgroundImageResourceId = getIdFromRes("drawable",this,dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            backgroundImageView.setImageDrawable(resources.getDrawable(backgroundImageResourceId))
            backgroundImageView.requestLayout()
            // Size comes straight from the entity's height and width constants, each converted
            // with toInt(), and the changed params are set back on the view so they take effect.
            val lp = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            lp.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            lp.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = lp
            backgroundImageView.requestLayout()
            val backroungImageConstraintLayout = findViewById<ConstraintLayout>(R.id.vereins_details_background_image_constraintLayout)
            // Cloning first copies the layout's current constraints into the set, so applyTo
            // changes only the two connections made here and keeps the rest.
            with(ConstraintSet()){
                clone(backroungImageConstraintLayout)
                // Pins the image's end edge to the parent's end edge, using the entity's right
                // constraint value as the margin.
                connect(
                        backgroundImageView.id,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt()
                )
                // Pins the image's bottom edge to the parent's bottom edge, using the entity's
                // bottom constraint value as the margin.
                connect(
                        backgroundImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt()
                )
                // Writes the edited constraints back onto the layout; until this call, the connect
                // calls change only the ConstraintSet.
                applyTo(backroungImageConstraintLayout)
                backroungImageConstraintLayout.requestLayout()
            }
        }?: logMessage(
                "IAmNULLMicrosite",
                javaClass.name
        ).also {
            // Without a microsite entity, this branch depends on DASHBOARD_ITEM having been
            // supplied; otherwise the !! throws here.
            navigationTitle = dashboardItem!!.navTitle
            // Same steps as the microsite branch, but the image name, size and margins all come
            // from the shared GlobalApplication values.
            val backgroundImageResourceId = getIdFromRes("drawable",this, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            backgroundImageView.setImageDrawable(resources.getDrawable(backgroundImageResourceId))
            backgroundImageView.requestLayout()
            val lp = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            lp.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            lp.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
            backgroundImageView.layoutParams = lp
            backgroundImageView.requestLayout()
            val backroungImageConstraintLayout = findViewById<ConstraintLayout>(R.id.vereins_details_background_image_constraintLayout)
            with(ConstraintSet()){
                clone(backroungImageConstraintLayout)
                connect(
                        backgroundImageView.id,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END,
                        GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt()
                )
                connect(
                        backgroundImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt()
                )
                applyTo(backroungImageConstraintLayout)
                backroungImageConstraintLayout.requestLayout()
            }
        }


        // Runs only after the background setup has finished, with latLngFetch called before
        // initView.
        latLngFetch()
        initView()
    }

    /**
     * Turns a resource name into its id inside the given context's package. For an unknown name it
     * returns R.drawable.dummy_empty, so callers always get a usable drawable id whatever defType
     * they ask for.
     */
    private fun getIdFromRes(
            defType: String,
            context: Context,
            name:String
    ): Int {
        try {
            // getIdentifier returns 0 when no resource of that name and type exists in the
            // package, and that 0 is the case the check below catches.
            val resourcesToIdentifyContext = context.resources.getIdentifier(name, defType, context.packageName)
            return if (resourcesToIdentifyContext != 0)
            {
                logMessage("found","getIdFromRes")
                resourcesToIdentifyContext
            }
            else {
                logMessage("NotFound","getIdFromRes")
                // For example, a name that is not in the drawables gives 0 here, and this
                // placeholder is returned in its place.
                R.drawable.dummy_empty
            }
        }catch (e:RuntimeException){
            // A RuntimeException during the lookup is logged, and control then falls through to
            // the same placeholder return as the not-found case.
            e.printStackTrace()
            logMessage("eefrfrfrf",Unit.toString())
        }
        return R.drawable.dummy_empty
    }

}
