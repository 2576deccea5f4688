/*
 * Shows the detail screen for one gastronomy entry handed over through intent extras. onCreate
 * reads the entry and the optional dashboard, sub-module and microsite extras, then sizes and pins
 * a background image, using the microsite's values when that extra exists and GlobalApplication's
 * layout defaults otherwise. It then calls latLngFetch and initView, in that order. Two broadcast
 * receivers react when no email or browser app can handle a request by storing the message and
 * showing an error dialog. A location callback passes each new fix to onLocationChanged.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import android.Manifest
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer.ImageViewer
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.util.ArrayList
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.MotionEvent
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.SupportMapFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieBildEntity
import com.bumptech.glide.request.RequestOptions
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderTypes.DefaultSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieCategoryItemAdapter
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.setHandlesColor
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ContactEntities
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import android.provider.Settings
import com.google.android.material.snackbar.Snackbar

/**
 * The activity implements the map-ready, map-type dialog, slider click and page-change interfaces,
 * so it is itself the callback target for the map, the map-type dialog and the image slider.
 */
class GastronomieSingleItemDetailsActivity : BaseActivityOrientation(),
    OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {


    /**
     * Set in onCreate by a cast to a non-null type, so the "GASTRONOMIE_ITEM" extra must be
     * present or the cast throws before any view is set up.
     */
    private var gastronomieItem: GastronomieItemsEntity? = null
    /**
     * Stays null when the "DASHBOARD_ITEM" extra is absent, but the non-microsite branch of
     * onCreate dereferences it with !!, so a caller must pass either this extra or
     * "DASHBOARD_MICROSITE_ITEM".
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var imageOnSliderSelected: Int = 0
    private var webViewContent: String = ""
    /**
     * Overwritten by the no-browser receiver with the "isUrl" extra; because toString() is applied
     * to a nullable String, a missing extra stores the literal text "null" rather than an empty
     * string.
     */
    private var urlIn: String = ""
    private var mainTitleIn: String = ""
    private var locationString: String = ""
    private var telephoneString: String = ""
    private var faxString: String = ""
    private var emailString: String = ""
    private var webString: String = ""
    private var imageUrlString: String = ""
    private var latitude: String = ""
    private var longitude: String = ""


    private var webHtmlString: String = ""
    private var webView: WebView? = null
    private var mapExistenceFlag = true
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout
    private var listImagesUrl = ArrayList<String>()
    private var listImageTitles = ArrayList<String>()
    private lateinit var imageViewer: ImageViewer
    private lateinit var gastronomieMapCurveView: View
    private lateinit var imagesTitleTextView: TextView
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var scrollView: LockableNestedScrollView
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private lateinit var mSlider: SliderLayout
    private var doubleTap: Boolean = false
    private lateinit var cameraIconImageView: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var curveView: ArcView
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var locationTxtTextView: TextView
    private lateinit var locationTxtLinearLayout: LinearLayout
    private lateinit var telephoneTextTextView: TextView
    private lateinit var telephoneTextLinearLayout: LinearLayout
    private lateinit var mapMainRelativeLayout: RelativeLayout
    private lateinit var emailTextTextView: TextView
    private lateinit var emailTextLinearLayout: LinearLayout
    private lateinit var webTextTextView: TextView
    private lateinit var webTextLinearLayout: LinearLayout
    private lateinit var faxTextTextView: TextView
    private lateinit var faxTextLinearLayout: LinearLayout
    private val config = AppConfig()
    private val mainConfig = MainConfig()
    private lateinit var sharedPreference: SharedPreference
    private val helper = HelperDate()
    /**
     * The default equals the companion constant STANDARD, so the map starts in the standard view
     * type until the user picks another.
     */
    private var selectedTypeMapView = "STANDARD"
    private var mMap: GoogleMap? = null
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private var mLocationPermissionsGranted = false
    private var mContactPermissionsGranted = false
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var fullDetailsBtnImageView: ImageView
    private lateinit var buttonsPadding1TextView: TextView
    private lateinit var buttonsPadding2TextView: TextView
    private lateinit var phoneEmailBtnsLinearLayout: LinearLayout
    private lateinit var emailBtnLinearLayout: LinearLayout
    private lateinit var phoneBtnLinearLayout: LinearLayout
    private lateinit var contactBtnRelativeLayout: RelativeLayout
    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var webViewRelativeLayout: RelativeLayout
    private lateinit var webBtnLinearLayout: LinearLayout
    private lateinit var callBtnLinearLayout: LinearLayout
    private var goToSettingsFlag: Boolean = false
    private var goToSettingsFlagForContact: Boolean = false
    lateinit var backgroundImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gastronomie_single_item_details_activity)


        // The cast to a non-null type throws when the extra is missing or has another type.
        gastronomieItem = (intent.extras?.get("GASTRONOMIE_ITEM")) as GastronomieItemsEntity
        sharedPreference = SharedPreference(this)
        (intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity?)?.also {
            dashboardItem = it
            Timber.logMessage("dashboardItem", it.navTitle + " " + GastronomieSingleItemDetailsActivity::class.java.name)
        } ?: Timber.logMessage("dashboardItem", "null " + GastronomieSingleItemDetailsActivity::class.java.name)

        (intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity?)?.also {
            dashboardSubSingleItem = it
            Timber.logMessage("dashboardSubSingleItem", it.navTitle + " " + GastronomieSingleItemDetailsActivity::class.java.name)
        } ?: Timber.logMessage("dashboardItem", "null " + GastronomieSingleItemDetailsActivity::class.java.name)
        // Looked up before the microsite check because both branches below resize and re-constrain
        // this same view.
        backgroundImageView = findViewById(R.id.gastronomie_details_background_imageView)
        (intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity?)?.also {
            // Microsite branch: every size and margin comes from the microsite entity instead of
            // the global defaults.
            dashboardMicrositeItem = it
            // navigationTitle is taken from the sub-module only if one was passed. Otherwise it
            // keeps its initial empty value on this path.
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
            }

            Timber.logMessage("IAmMicrosite", dashboardMicrositeItem!!.title + GastronomieSingleItemDetailsActivity::class.java.name)
            // getIdFromRes never returns 0 and falls back to dummy_empty, so getDrawable always
            // receives an id that exists.
            val idFromRes = getIdFromRes("drawable", this, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val drawable = resources.getDrawable(idFromRes)
            backgroundImageView.setImageDrawable(drawable)
            backgroundImageView.requestLayout()
            val layoutParams = backgroundImageView.layoutParams
            // The cast relies on the parent being a ConstraintLayout, whose LayoutParams extend
            // MarginLayoutParams. Another parent type could make it throw.
            val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
            // Layout params are in raw pixels and no density scaling is applied, so these
            // constants are used as pixel counts.
            marginLayoutParams.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            marginLayoutParams.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = marginLayoutParams
            backgroundImageView.requestLayout()
            val constraintLayout = findViewById<ConstraintLayout>(R.id.gastronomie_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            // Cloning copies the layout's current constraints, so only the END and BOTTOM links
            // set below are replaced and all others are kept.
            constraintSet.clone(constraintLayout)
            // The last argument is the margin. For example, a right constraint of 16 leaves a 16
            // px gap between the image's end edge and the parent's end edge.
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END,
                    dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                    dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
            // applyTo writes the edited constraints back into the layout, and requestLayout makes
            // the new size and margins take effect on the next pass.
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()
        } ?: { Timber.logMessage("IAmNULLMicrosite", GastronomieSingleItemDetailsActivity::class.java.name)
            // Fallback branch: this lambda is invoked immediately by the trailing "()" and runs
            // only when the microsite extra is missing or null. Here dashboardItem must be
            // non-null because of the !!.
            navigationTitle = dashboardItem!!.navTitle
            // Uses the app-wide background image name and sizes kept on GlobalApplication rather
            // than per-microsite values.
            val idFromRes = getIdFromRes("drawable", this, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val drawable = resources.getDrawable(idFromRes)
            backgroundImageView.setImageDrawable(drawable)
            backgroundImageView.requestLayout()
            val layoutParams = backgroundImageView.layoutParams
            val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            marginLayoutParams.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
            backgroundImageView.layoutParams = marginLayoutParams
            backgroundImageView.requestLayout()
            val constraintLayout = findViewById<ConstraintLayout>(R.id.gastronomie_details_background_image_constraintLayout)
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            // Same END and BOTTOM pinning as the microsite branch, but with the global margin
            // values.
            constraintSet.connect(backgroundImageView.id, ConstraintSet.END,
                    ConstraintSet.PARENT_ID, ConstraintSet.END,
                    GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            constraintSet.connect(backgroundImageView.id, ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                    GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
            constraintSet.applyTo(constraintLayout)
            constraintLayout.requestLayout()

        }()


        // Runs only after the background setup above has finished; initView follows it.
        latLngFetch()

        initView()

    }

    // Looks up a resource id by name, falling back to an empty drawable
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        // RuntimeException from the resource lookup is caught and logged, so a bad name or type
        // never crashes the caller.
        try {
            val resources = context.resources
            // getIdentifier returns 0 when no resource of that name and type exists. For example,
            // a missing drawable name gives 0, which skips the early return and ends at
            // dummy_empty.
            val id = resources.getIdentifier(name, defType, context.packageName)
            if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                return id
            } else
                Timber.logMessage("NotFound", "getIdFromRes")
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Timber.logMessage("eefrfrfrf", Unit.toString())
        }


        // Reached both when the name is not found and when an exception was caught, so callers
        // always get a usable drawable id.
        return R.drawable.dummy_empty
    }

    /**
     * Holds the last message from the no-email broadcast. If a broadcast arrives without the
     * "noEmailApp" extra, the previous text is kept.
     */
    private var noEmailString = ""
    private val emailHelper = EmailComposer()
    /**
     * Receives the broadcast sent when no email app is available and shows the error dialog using
     * noEmailString.
     */
    private val noEmailAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("noEmailApp")
            if (message != null) {
                noEmailString = message
            }
            // The dialog is shown even when the message was null, in which case it uses whatever
            // noEmailString already holds.
            showNoEmailAppErrorDialog()
            Timber.logMessage("TimberOut", "noEmailApp$message")
        }
    }
    private var noBrowserString = ""
    /**
     * Receives the broadcast sent when no browser can open a link. It records the message and the
     * URL, then shows the no-browser dialog.
     */
    private val noBrowserAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra("noBrowserApp")
            urlIn = intent.getStringExtra("isUrl").toString()
            if (message != null) {
                // Only a non-null message replaces the stored text, mirroring the email receiver.
                noBrowserString = message
            }
            showNoBrowserAppErrorDialog()
            Timber.logMessage("TimberOut", "noBrowserApp$message")
            Timber.logMessage("TimberOut", "urlIn" + urlIn)
        }
    }
    /**
     * internal and lateinit, so it must be assigned before its first read or access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Filled in onCreate from the sub-module's navTitle on the microsite path or from
     * dashboardItem's navTitle on the fallback path.
     */
    private var navigationTitle = ""

    /**
     * Each location update delivered by the fused provider is logged and its most recent fix is
     * passed to onLocationChanged.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " " + locationResult.lastLocation)
            locationResult.lastLocation
            onLocationChanged(locationResult.lastLocation)
        }
    }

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
        // scrolling. The next tap calls mapViewHeight and sets padding 100. The padding is skipped
        // while the map has not been delivered yet.
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")

            if (this.doubleTap) {
                this.mapViewHeight()
                this.doubleTap = false
                mMap?.setPadding(0, 0, 0, 100)
            } else {
                this.runOnUiThread {
                    mMap?.setPadding(0, 0, 0, 200)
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

    /**
     * Opens the full-screen viewer at position, an index into listImagesUrl.
     */
    private fun showPicker(position: Int) {

        // screen size, the height is used for the height of the bottom sheet
        val metrics: DisplayMetrics = DisplayMetrics()
        // Only the height is used, to size the bottom sheet below.
        windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        val width = metrics.widthPixels

        Timber.logMessage("showPicker()", " zubi")

        // Fresco is initialized on every call, with progressive JPEG decoding, resizing and
        // rotation of network images, and downsampling.
        val config = ImagePipelineConfig.newBuilder(this)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()

        Fresco.initialize(this, config)


        imageViewer = ImageViewer.Builder(
            this,
            listImagesUrl
        )
            .setStartPosition(position)
            .setImageChangeListener { position ->
                try {
                    // Keeps the slider on the same picture as the viewer before refreshing the
                    // title overlay; an IllegalStateException is logged instead of crashing the
                    // swipe.
                    mSlider.currentPosition = position
                    changeFullImageDetails(position)
                } catch (e: java.lang.IllegalStateException) {
                    e.printStackTrace()
                    Timber.logMessage("CrashTeZT", "Url_Not_found_error")
                }
            }
            .setOverlayView(ImageViewerOverlay(this@GastronomieSingleItemDetailsActivity))
            .apply {
                // overlay with the image title in a bottom sheet and a close button
                val popupLayoutView: View =
                    ImageViewerOverlay(this@GastronomieSingleItemDetailsActivity)
                // Stored in fields so changeFullImageDetails can update this overlay on later
                // swipes.
                detailsFullScreenTextView = popupLayoutView.findViewById(R.id.upon_image_view_text)
                fullDetailsBtnImageView = popupLayoutView.findViewById(R.id.text_segment_imageView)
                popupLayoutView.findViewById<ImageView>(R.id.close_btn).setOnClickListener {
                    imageViewer.onDismiss()
                }
                // With 3 URLs but 2 titles, position 2 fails this check, so the text keeps its
                // layout default.
                if (position < listImageTitles.size)
                    popupLayoutView.findViewById<TextView>(R.id.upon_image_view_text).text = listImageTitles[position]

                popupLayoutView.findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
                    ScrollingMovementMethod()
                bottomSheetBehavior = BottomSheetBehavior.from(popupLayoutView.findViewById<NestedScrollView>(R.id.bottom_sheet))
                // The sheet fills the screen minus 110 dp; if dpsToPixels returns 330 on a
                // 1920-pixel-high screen, the height is 1590 pixels.
                popupLayoutView.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
                    height - helper.dpsToPixels(
                        this@GastronomieSingleItemDetailsActivity,
                        110
                    )
                // Needed so the changed height is applied to a view that may already be laid out.
                popupLayoutView.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
                popupLayoutView.findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {
                    // The title button toggles the sheet: any state other than expanded expands
                    // it, and expanded collapses it.
                    if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    } else {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
                setOverlayView(
                    popupLayoutView
                )
            }
            .setOnDismissListener {
                Timber.logMessage("listGaso()", "setOnDismissListener")

                // When the viewer closes, the status bar color is set back to colorWhite.
                window.statusBarColor = resources.getColor(
                    R.color.colorWhite,
                    theme
                )
            }
            .show()
    }

    /**
     * Syncs the overlay with the title at position. A non-empty title shows the button and a
     * collapsed sheet. An empty title clears the text and hides the sheet. An out-of-range
     * position or an empty list also hides the sheet, but the previous text stays.
     */
    private fun changeFullImageDetails(position: Int) {
        if (!listImageTitles.isEmpty()) {
            if (position < listImageTitles.size) {
                val imageTitle = listImageTitles[position]
                if (imageTitle.isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    detailsFullScreenTextView.text = imageTitle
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

    private fun imagesUrlsFetchForSlider() {
        // Throws if gastronomieItem is null; a null bilderEntity adds nothing.
        this.gastronomieItem!!.let { gastronomieItem ->
            gastronomieItem.bilderEntity?.let { bilderEntity ->
                for (i in 0 until bilderEntity.size) {
                    // URLs are added in bilderEntity order, which keeps them aligned with
                    // listImageTitles.
                    listImagesUrl.add(bilderEntity[i].url)
                    Timber.logMessage("listGaso()", " " + bilderEntity[i].url)
                }
            }
        }
    }

    private fun imagesTitlesFetchForSlider() {
        this.gastronomieItem!!.let { gastronomieItem ->
            gastronomieItem.bilderEntity?.let { bilderEntity ->
                for (i in 0 until bilderEntity.size) {
                    // Every title is added, empty ones included, so indexes stay aligned with
                    // listImagesUrl.
                    listImageTitles.add(bilderEntity[i].bezeichnung)
                }

                if (listImageTitles.isNotEmpty()) {
                    Timber.logMessage("listImageTitles()", " " + listImageTitles.size)
                    // Only the first title is shown under the slider.
                    imagesTitleTextView.text = listImageTitles[0]

                    // The title strip is removed based only on the first title; later pictures
                    // with titles do not bring it back here.
                    if (imagesTitleTextView.text == "") {
                        // Zero height and zero padding, along with GONE, ensure the strip takes up
                        // no space.
                        sliderImagesTitlesLinearLayout.layoutParams.height = 0
                        sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                        sliderImagesTitlesLinearLayout.requestLayout()
                        sliderImagesTitlesLinearLayout.visibility = View.GONE
                    }

                } else {
                    // With pictures present but no titles, the strip collapses the same way; when
                    // bilderEntity is null, neither branch runs.
                    Timber.logMessage("listImageTitles else()", " empty")
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(0, 0, 0, 0)
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            }
        }
    }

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

    private fun valueInitialization() {
        telephoneString = gastronomieItem!!.telefon
        emailString = gastronomieItem!!.email
        // Joins the address as street, a line break, then postcode and town with a space, e.g.
        // "Hauptstr. 1\n12345 Ort".
        locationString =
                gastronomieItem!!.strasse + "\n" + gastronomieItem!!.plz + " " + gastronomieItem!!.ort
        faxString = gastronomieItem!!.fax
        webString = gastronomieItem!!.homepage
        imageUrlString = gastronomieItem!!.bild
        webHtmlString = gastronomieItem!!.beschreibung
    }

    private fun titleTextView() {
        mainTitleIn = gastronomieItem!!.bezeichnung

        // Both branches set the same text; only the top padding differs, 12 dp when there is a
        // title and 0 when it is empty, so an empty title leaves no gap.
        if (mainTitleIn.isNotEmpty()) {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, helper.dpsToPixels(this, 12), 0, 0)
            titleTextView.requestLayout()
        } else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0, 0, 0, 0)
            titleTextView.requestLayout()
        }

        // The highlight is applied whether or not the title is empty.
        textViewHighlight(titleTextView)
    }

    // Wires the phone, email and web buttons and sizes them by which contact data is present.
    private fun telephoneEmailWebContent() {

        Timber.logMessage("telephoneContent", "$telephoneString $emailString $webString")
        Timber.logMessage("TimberOut", "telephoneString $telephoneString")
        Timber.logMessage("TimberOut", "emailString $emailString")

        // Unlike the email button, this listener does not check whether a number exists before
        // calling callPhoneOnNumber.
        phoneBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "phoneBtnLinearLayout tapped")
            callPhoneOnNumber()
        }

        emailBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "emailBtnLinearLayout tapped")
            // Taps are ignored when there is no address, so the composer never opens empty.
            if (emailString.isNotEmpty())
                openEmailComposer()
        }

        webBtnLinearLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "webBtnLinearLayout tapped")
            // Any exception from parsing or launching the URL is swallowed, so a tap that cannot
            // open a page simply does nothing.
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                // Starts the tab in a new task and keeps it out of the recents list.
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                customTabsIntent.launchUrl(this, Uri.parse(webString))

            } catch (e: Exception) {
                //Do nothing
            }
        }
        // The chain covers all eight combinations of the three fields being empty or not. The
        // non-zero weights always add up to 3. With one button, that button takes the whole row
        // and both spacer views drop to zero width. With two buttons, only the spacer beside the
        // missing button is collapsed. When all three fields are empty, the row's height is set to
        // 0.
        if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            //All empty

            Timber.logMessage("1", "$telephoneString $emailString $webString")
            phoneEmailBtnsLinearLayout.layoutParams.height = 0
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            //telephoneString && emailString empty
            Timber.logMessage("TimberOut", "jnekjnc")
            Timber.logMessage("2", "$telephoneString $emailString $webString")
            // Only web is present, so its weight of 3 gives it the full row.
            buttonsWeightInLayout(0f, 0f, 3f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            //webString empty
            Timber.logMessage("3", "$telephoneString $emailString $webString")
            // Phone and email get 1.5 each, half the row apiece, and the spacer next to the
            // missing web button is collapsed.
            buttonsWeightInLayout(1.5f, 1.5f, 0f)
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("4", "$telephoneString $emailString $webString")
            //emailString empty
            buttonsWeightInLayout(1.5f, 0f, 1.5f)
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isEmpty()) {
            Timber.logMessage("5", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(0f, 3f, 0f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("6", "$telephoneString $emailString $webString")
            // All three are present, so each gets weight 1, a third of the row, and both spacers
            // keep their width.
            buttonsWeightInLayout(1f, 1f, 1f)
        } else if (telephoneString.isEmpty() && emailString.isNotEmpty() && webString.isNotEmpty()) {
            Timber.logMessage("7", "$telephoneString $emailString $webString")
            // Email and web share the row at 1.5 each, and the first spacer, beside the missing
            // phone button, is collapsed.
            buttonsWeightInLayout(0f, 1.5f, 1.5f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
        } else if (telephoneString.isNotEmpty() && emailString.isEmpty() && webString.isEmpty()) {
            Timber.logMessage("7", "$telephoneString $emailString $webString")
            buttonsWeightInLayout(3f, 0f, 0f)
            buttonsPadding1TextView.layoutParams.width = 0
            buttonsPadding1TextView.requestLayout()
            buttonsPadding2TextView.layoutParams.width = 0
            buttonsPadding2TextView.requestLayout()
        } else {
            Timber.logMessage("wrong In", "$telephoneString $emailString $webString")
        }

    }

    /**
     * The add-contact button only triggers getContactsPermission; whatever follows depends on that
     * call.
     */
    private fun contactAddBtnContent() {
        Timber.logMessage("TimberOut", "telephoneString $telephoneString")

        contactBtnRelativeLayout.setOnClickListener {
            getContactsPermission()
        }

    }

    /**
     * Builds the address text with config.addressProperStringDetails from strasse, plz and ort.
     * The row is hidden only when all three are null or empty, so an item with just a postcode
     * still shows the row.
     */
    private fun locationContent() {
        Timber.logMessage("TimberOut", "locationString $locationString")
        val gastronomieItemStreet = gastronomieItem!!.strasse
        val gastronomieItemPostCode = gastronomieItem!!.plz
        val gastronomieItemCity = gastronomieItem!!.ort
        // Collapse and hide the address row when no address part is present
        if(gastronomieItemStreet.isNullOrEmpty() && gastronomieItemPostCode.isNullOrEmpty() && gastronomieItemCity.isNullOrEmpty()) {
            Timber.logMessage("fetchEmpty","ItemKickoutNoMore5678")
            locationTxtTextView.text = locationString
            locationTxtLinearLayout.layoutParams.height = mainConfig.zeroFloat
            locationTxtLinearLayout.setPadding(0, 0, 0, 0)
            locationTxtLinearLayout.requestLayout()
            locationTxtTextView.visibility = View.GONE
            locationTxtLinearLayout.visibility = View.GONE
        }
        else{
            locationTxtTextView.text = config.addressProperStringDetails(gastronomieItemStreet, gastronomieItemPostCode, gastronomieItemCity)
            // helper.dpsToPixels turns 10 dp into pixels for the current screen density, so the
            // spacing above the row looks the same on every screen.
            locationTxtLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            locationTxtLinearLayout.requestLayout()
            locationTxtTextView.visibility = View.VISIBLE
            locationTxtLinearLayout.visibility = View.VISIBLE
        }
        textViewHighlight(locationTxtTextView)
    }

    /**
     * Makes the text selectable without showing a cursor and clears the background. The selection
     * highlight and the handles (through the setHandlesColor extension) are coloured from app
     * colour resources.
     */
    private fun textViewHighlight(textViewCustom: TextView) {
        textViewCustom.setTextIsSelectable(true)
        textViewCustom.highlightColor = ContextCompat.getColor(this, R.color.colorHighlighted)
        textViewCustom.isCursorVisible = false
        textViewCustom.setBackgroundColor(Color.TRANSPARENT)
        textViewCustom.setHandlesColor(ContextCompat.getColor(this, R.color.colorHighlightedBubbles))
    }

    /**
     * Both branches update the telephone row, and the tap listener is attached in either case;
     * tapping the text calls callPhoneOnNumber.
     */
    private fun telephoneTextContent() {
        if (telephoneString.isNotEmpty()){
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            telephoneTextLinearLayout.requestLayout()
        }
        else{
            // Collapse the row to zero height when there is no number
            telephoneTextTextView.text = telephoneString
            telephoneTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            telephoneTextLinearLayout.setPadding(0, 0, 0, 0)
            telephoneTextLinearLayout.requestLayout()
        }
        textViewHighlight(telephoneTextTextView)
        // The link colour comes from the colorDarkTintGray resource, while the email row uses the
        // gastronomy tint colour.
        telephoneTextTextView.setLinkTextColor(resources.getColor(R.color.colorDarkTintGray))
        telephoneTextTextView.setOnClickListener {
            callPhoneOnNumber()
        }
    }

    /**
     * The fax row follows the same show-or-collapse pattern as telephone but gets no link colour
     * or tap handler.
     */
    private fun faxTextContent() {
        Timber.logMessage("TimberOut", "faxString $faxString")
        if (faxString.isNotEmpty()){
            faxTextTextView.text = faxString
            faxTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            faxTextLinearLayout.requestLayout()
        }
        else{
            faxTextTextView.text = faxString
            faxTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            faxTextLinearLayout.setPadding(0, 0, 0, 0)
            faxTextLinearLayout.requestLayout()
        }
        textViewHighlight(faxTextTextView)
    }

    private fun emailTextContent() {
        if (emailString.isNotEmpty()){
            emailTextTextView.text = emailString
            emailTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            emailTextLinearLayout.requestLayout()
        }
        else{
            emailTextTextView.text = emailString
            emailTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            emailTextLinearLayout.setPadding(0, 0, 0, 0)
            emailTextLinearLayout.requestLayout()
        }
        textViewHighlight(emailTextTextView)
        // Color.parseColor reads the tint string from GlobalApplication and throws
        // IllegalArgumentException if the string is not a colour it can parse.
        emailTextTextView.setLinkTextColor(Color.parseColor(GlobalApplication.gastronomieTintColor))
        emailTextTextView.setOnClickListener {
            Timber.logMessage("TimberOut", "emailTextTextView tapped")
            // emailString is read when the tap happens, not when the listener is attached, so the
            // composer opens only if an address is present at that moment.
            if (emailString.isNotEmpty()){
                openEmailComposer()
            }
        }
    }

    /**
     * Fills the link row from webString, or collapses it to mainConfig.zeroFloat height and zero
     * padding when empty, so no blank gap remains.
     */
    private fun webTextContent() {
        if (webString.isNotEmpty()) {

            webTextTextView.text = webString
            if (webString.contains("http://")) {
                webTextTextView.text = webString.replace("http://", "")
            }
            if (webString.contains("https://")) {
                webTextTextView.text = webString.replace("https://", "")
            }

            webTextLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
            webTextLinearLayout.requestLayout()
        } else {
            webTextTextView.text = webString

            webTextLinearLayout.layoutParams.height = mainConfig.zeroFloat
            webTextLinearLayout.setPadding(0, 0, 0, 0)
            webTextLinearLayout.requestLayout()
        }

        textViewHighlight(webTextTextView)

        webTextTextView.setOnClickListener {

            Timber.logMessage("TimberOut", "webTextTextView tapped")

            try {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                // NEW_TASK with EXCLUDE_FROM_RECENTS opens the tab as its own task that stays out
                // of the recents list.
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                // Any exception from building or launching the tab is caught and ignored, so a tap
                // never ends the activity.
                customTabsIntent.launchUrl(this, Uri.parse(webString))
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun webViewContentSettings() {

        Timber.logMessage("TimberOut", "webHtmlString $webHtmlString")
        // Precondition: webView must be non-null here, because CustomWebViewClient receives
        // webView!!.
        if (webHtmlString.isNotEmpty()) {
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            // Clients are attached before loadDataWithBaseURL so they already handle the first
            // load.
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            webView?.isFocusable = false
            // Null base URL and null history URL; the string is loaded directly as UTF-8 HTML.
            webView?.loadDataWithBaseURL(
                null,
                webHtmlString, "text/html", "UTF-8",
                null
            )
            webView?.isFocusable = false
            webView?.setBackgroundColor(Color.TRANSPARENT)
            webViewRelativeLayout.setPadding(0, helper.dpsToPixels(this,20), 0, 0)
            webViewRelativeLayout.requestLayout()
        } else {

            // Empty HTML collapses the container exactly as the empty link row does.
            webViewRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            webViewRelativeLayout.setPadding(0, 0, 0, 0)
            webViewRelativeLayout.requestLayout()
        }
    }

    /**
     * Frames the user and the item together when a last known fix exists; otherwise shows the
     * location dialog if location cannot be obtained, or starts live updates handled through
     * mLocationCallback.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {


                val task = mFusedLocationProviderClient!!.lastLocation
                // Turns on the blue my-location layer before the asynchronous result arrives.
                mMap!!.isMyLocationEnabled = true

                // The listener is bound to this activity, so it is dropped when the activity
                // stops.
                task.addOnCompleteListener(this) { task ->
                    if (task.isSuccessful && task.result != null) {
                        val result = task.result
                        val currentLatLng = LatLng(result!!.latitude, result.longitude)
                        // A bounds holding both points always contains the user and the item,
                        // whatever their distance.
                        val builder = LatLngBounds.builder()
                        builder.include(currentLatLng)

                        //Current land mark location
                        builder.include(
                            LatLng(
                                gastronomieItem!!.lat.toDouble(),
                                gastronomieItem!!.lng.toDouble()
                            )
                        )
                        val bounds = builder.build()


                        // 50 pixels of padding keep both points off the map edge.
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        mMap!!.animateCamera(cu)

                        // store the current location
                        locationSavedTrue(currentLatLng.toString())


                    } else {

                        // A null or failed last location lands here; canGetLocation decides
                        // between prompting the user and requesting fresh fixes.
                        if (!config.canGetLocation(this)) {
                            config.showCustomDialogForInnerLocation(this)
                            Timber.logMessage("toast reform", "Unable to get current location ")
                        } else {

                            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            mLocationRequest!!.interval = 8000
                            // Fastest interval is three quarters of the regular one: 8000 * 3 / 4
                            // = 6000 ms.
                            mLocationRequest!!.fastestInterval = (8000 * 3 / 4).toLong()
                            val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)
                            val locationSettingsRequest = builder.build()
                            val locationServices = LocationServices.getSettingsClient(this)
                            locationServices.checkLocationSettings(locationSettingsRequest)

                            // Updates are delivered on the calling thread's looper, which must
                            // exist because of the !!.
                            mFusedLocationProviderClient!!.requestLocationUpdates(
                                mLocationRequest,
                                mLocationCallback,
                                Looper.myLooper()!!
                            )

                            Timber.logMessage(
                                "result()",
                                " $mLocationPermissionsGranted"
                            )
                        }
                    }
                }
            }
        } catch (e: SecurityException) {

        }
    }

    private fun stopLocationUpdates() {
        // Removes the same mLocationCallback registered in getMyLocation.
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Stops the updates at the first fix, recenters on it at zoom 18, a street-level view, then
     * stores the fix as the user location.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")
        stopLocationUpdates()
        //center camera to current location
        val latLng = LatLng(location.latitude, location.longitude)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
        mMap!!.animateCamera(cameraUpdate)
        // store the current location
        locationSavedTrue(latLng.toString())
    }

    /**
     * Persists a fix in SharedPreference and mirrors it in GlobalApplication; the flag is written
     * as "true" only after USER_LOCATION holds the new value.
     */
    private fun locationSavedTrue(latLng: String) {

        Timber.logMessage("TimberOut", "locationSavedTrue")

        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)

        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")

        GlobalApplication.userLocationFlag = true
        val latlngTrimmed = helper.userLocationReturn(latLng)
        GlobalApplication.userLatitude = latlngTrimmed!![0].toDouble()
        GlobalApplication.userLongitude = latlngTrimmed[1].toDouble()
    }

    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        // clear the stored location
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {

        selectedTypeMapView = "STANDARD"

        Timber.logMessage("TimberOut", "onStandardClicked")

        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = "SATELLITE"
        // SATELLITE is shown as the hybrid type, imagery with labels.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    private fun dismissMapTypeDialog() {
        // The 50 ms delay lets the click return before the dialog is dismissed; the dialog is
        // found by the tag "dialog", so it must be shown under that tag.
        Handler().postDelayed({
            val dialogFragment: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
            if (dialogFragment != null) {
                (dialogFragment as MapViewTypeCustomDialog).dismiss()
            }
        }, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {

        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = "GROUNDS"
        // GROUNDS maps to the terrain type.
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * The visible branch is posted to the UI thread and sizes both the container and the map
     * fragment's own view to mainConfig.mapViewHeight dp converted to pixels. The hidden branch
     * runs on the calling thread.
     */
    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {
                mapMainRelativeLayout.layoutParams.height =
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()

                // This replaces the container's params with new ones that have MATCH_PARENT width
                // and the same pixel height.
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                )
                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()

                // The !! throws if the fragment is not in the manager or its view has not been
                // created yet.
                val mapMainFrameLayout = supportFragmentManager.findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
                val layoutParams = mapMainFrameLayout?.view!!.layoutParams
                layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainFrameLayout.view!!.layoutParams = layoutParams
                scrollView.isScrollingEnabled = true
            }
        } else {

            // With zero height and INVISIBLE, the map area takes up no vertical room.
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE

        }
    }

    /**
     * This only asks for the map; the markers and camera are set later, when onMapReady is called
     * back.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        if (mapExistenceFlag){
            val mapFragment = supportFragmentManager
                    .findFragmentById(R.id.gastronomie_details_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }

    /**
     * The camera first goes to the configured default position, then to the entry's pin at
     * detailsScreenPinZoom, so the pin is what the user sees.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        mMap!!.clear()
        val latLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false
        // The map leaves out 100 pixels at the bottom when it centres the camera and places its
        // controls.
        mMap!!.setPadding(0,0,0, 100)
        val defaultPinLocation = LatLng(gastronomieItem!!.lat.toDouble(),gastronomieItem!!.lng.toDouble())
        mMap!!.addMarker(MarkerOptions()
                .position(defaultPinLocation)
                .title(gastronomieItem!!.strasse)
                .snippet(gastronomieItem!!.plz + " " + gastronomieItem!!.ort)
                .icon(BitmapDescriptorFactory.defaultMarker(210F)))
        moveCamera(defaultPinLocation, MainConfig().detailsScreenPinZoom)
        // The adapter is set after the marker, and the map uses it whenever a marker's info window
        // is shown.
        val customInfoWindow = CustomMarkerInfoWindow(this)
        mMap!!.setInfoWindowAdapter(customInfoWindow)
    }

    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
    }

    /**
     * Both fine and coarse location must be granted; if either is missing,
     * showCustomDialogForLocation is called instead of getMyLocation.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                mLocationPermissionsGranted = true
                getMyLocation()
            }else{
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                showCustomDialogForLocation()
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            showCustomDialogForLocation()
        }
    }

    /**
     * This passes the four contact strings plus the entry's name, street, town and postal code.
     */
    private fun addContactEntries(){
        val contactItemAdd = ContactEntities()
        contactItemAdd.addContactEntries(this,
                telephoneString, emailString, webString, locationString,
                gastronomieItem!!.bezeichnung, gastronomieItem!!.strasse, gastronomieItem!!.ort,
                gastronomieItem!!.plz)
    }

    /**
     * Any letter in the number makes it go to the split path below; otherwise the whole string is
     * dialled unchanged.
     */
    private fun callPhoneOnNumber(){
        val atLeastOneAlpha = telephoneString.matches(".*[a-zA-Z]+.*".toRegex())
        Timber.logMessage("atLeastOneAlpha", "atLeastOneAlpha  $atLeastOneAlpha")

        if (atLeastOneAlpha){
            // Letters and colons act as separators; only the first non-blank segment is dialled
            val list = telephoneString.split("[a-zA-Z:]+\\s*".toRegex())
            // Example: "0123 456 Fax: 0123 789" splits on "Fax: " into ["0123 456 ", "0123 789"],
            // and "0123 456 " is dialled. A leading label such as "Tel: 0123" gives an empty first
            // segment, so "0123" is dialled.
            val str = list.firstOrNull { it.isNotBlank() } ?: ""

            for (s in list){
                Timber.logMessage("str", "str  $s")
            }

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is checked here.
            val intentCall = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$str"))
            startActivity(intentCall)
        }else{

            val intentCall = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telephoneString"))
            startActivity(intentCall)

        }

    }

    private fun openEmailComposer(){

        Timber.logMessage("TimberOut", "emailstgg $emailString")
        emailHelper.emailOpenInDefault(this, emailString)

    }

    /**
     * Each button gets width 0 and a height of 50 dp, so the LinearLayout splits the width by
     * weight alone. For example, weights 1, 1, 0 give phone and email half each and web nothing.
     * The arguments map in order to phone, email and web.
     */
    private fun buttonsWeightInLayout(buttonFirst: Float, buttonSecond: Float, buttonThird: Float){

        // The weight of 1f given here is overwritten on the next line by the argument.
        var emailBtnLayout = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f)
        emailBtnLayout.weight = buttonFirst
        phoneBtnLinearLayout.layoutParams = emailBtnLayout

        emailBtnLayout = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f)
        emailBtnLayout.weight = buttonSecond
        emailBtnLinearLayout.layoutParams = emailBtnLayout

        emailBtnLayout = LinearLayout.LayoutParams(0, helper.dpsToPixels(this,50), 1f)
        emailBtnLayout.weight = buttonThird
        webBtnLinearLayout.layoutParams = emailBtnLayout

    }

    /**
     * Both READ_CONTACTS and WRITE_CONTACTS are needed before the entry is saved; otherwise a
     * yes/no dialog is shown first.
     */
    private fun getContactsPermission() {
        if (ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(applicationContext,
                        Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                addContactEntries()
        }else{
            Timber.logMessage("TimberOut", "getLocationPermission: called 4")
            val customAlertDialogFragment = CustomAlertDialogFragment.newInstance(
                    mainConfig.alertContactServicesTitle,
                    mainConfig.alertContactServicesMessage,
                    mainConfig.contactServicesActionTitleOne,
                    mainConfig.contactServicesActionTitleTwo,
                    2)

            // If show throws, the exception is caught and logged so the screen stays open.
            try {
                customAlertDialogFragment.show(supportFragmentManager, "yesNoAlert")
            }catch (e: Exception) {
                Timber.logMessage("e", e.printStackTrace().toString())
            }

            // The listener is attached right after show; the dialog is added through a fragment
            // transaction that runs later, so the listener is in place before the user can tap.
            customAlertDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {

                override fun onYesClicked() {
                    Timber.logMessage("TimberOut", "onYesClicked" )

                    // Yes asks for both contacts permissions together with request code 573; No
                    // only logs.
                    ActivityCompat.requestPermissions(this@GastronomieSingleItemDetailsActivity,
                            arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                            PERMISSIONS_REQUEST_WRITE_CONTACT)
                }

                override fun onNoClicked() {

                    Timber.logMessage("TimberOut", "onNoClicked" )
                }
            })


        }
    }

    /**
     * Three independent checks run here, each clearing its own flag before acting, so each runs at
     * most once per trigger.
     */
    override fun onResume() {
        super.onResume()

        Timber.logMessage("TimberOut", "onResume, gastronomie")

        // The !! throws if the global flag was never set. Clearing it first means the delayed
        // location fetch is scheduled only once.
        if (GlobalApplication.settingForLocationFlag!!) {

            Timber.logMessage("GlobalApplication()", " ${GlobalApplication.settingForLocationFlag}")
            GlobalApplication.settingForLocationFlag = false

            if (config.canGetLocation(this)) {
                // Handler() binds to the main looper because onResume runs there; getMyLocation
                // runs 900 ms later, and only if config.canGetLocation allows it.
                Handler().postDelayed({
                    getMyLocation()
                }, 900)
            }
        }

        // This repeats the fine-then-coarse check from getLocationPermission. If a permission is
        // still missing it calls locationSavedFalse and does not show the dialog again.
        if (goToSettingsFlag){
            goToSettingsFlag = false

            if (ContextCompat.checkSelfPermission(applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                                applicationContext,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                }else{
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                    locationSavedFalse()
                }
            } else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }

        // If both contacts permissions are now granted, the entry is saved at once; otherwise this
        // only logs and does not ask again.
        if (goToSettingsFlagForContact){

            goToSettingsFlagForContact = false

            if (ContextCompat.checkSelfPermission(applicationContext,
                            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(applicationContext,
                            Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            {
                    addContactEntries()
            } else {

                Timber.logMessage("TimberOut", "nop permission")

            }

        }


    }

    /**
     * The request code picks the branch, and any other code is ignored. An empty grantResults
     * array, which means the request was interrupted, leaves the matching flag false and does
     * nothing else.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")

        when(requestCode){

            // contact write permission request
            PERMISSIONS_REQUEST_WRITE_CONTACT ->{
                Timber.logMessage("TimberOut","PERMISSIONS_REQUEST_WRITE_CONTACT")
                mContactPermissionsGranted = false
                if (grantResults.isNotEmpty()){
                    // Only the first entry decides the outcome, even when several permissions were
                    // requested together.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Timber.logMessage("TimberOut","onRequestPermissionsResult: permission granted")
                        mContactPermissionsGranted = true
                        addContactEntries()
                    }else{
                        Timber.logMessage("TimberOut","onRequestPermissionsResult: permission not granted")
                        mContactPermissionsGranted = false
                        // For each denied permission, a true rationale result means it was a plain
                        // denial that can be asked again. A false rationale combined with a
                        // missing grant means the system will not prompt again, so only the
                        // settings screen can change it. Example: the user picks "don't ask again"
                        // on a request. Rationale is false and the check is not granted, so the
                        // flag becomes true and the snackbar appears.
                        var somePermissionsForeverDenied = false
                        for (per in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this@GastronomieSingleItemDetailsActivity,
                                        per)) {
                                Timber.logMessage("TimberOut","denied  "+per)
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, per)
                                    == PackageManager.PERMISSION_GRANTED) {
                                    Timber.logMessage("TimberOut","allowed  $per")
                                } else {
                                    Timber.logMessage("TimberOut","set to never ask again  $per")
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }
                        if (somePermissionsForeverDenied) {
                            Timber.logMessage("TimberOut","somePermissionsForeverDenied")
                            // Only the contacts flag is passed as true, so a trip to settings from
                            // here is recorded as being for contacts.
                            snackBarShow(goSettingsForLocation = false,goSettingsForContacts = true)

                        }
                    }
                }
            }

            // location permission request
            LOCATION_PERMISSION_REQUEST_CODE ->{
                // Same decision structure as the contacts branch. This code matches the request
                // sent from showCustomDialogForLocation.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()){
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        Timber.logMessage("TimberOut","onRequestPermissionsResult: permission granted")
                        mLocationPermissionsGranted = true
                        getMyLocation()
                    }else{
                        // locationSavedFalse runs here and again for each denied permission in the
                        // loop, so one result can call it several times.
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut","onRequestPermissionsResult: permission faffiled")
                        // The flag was cleared just above, so this block runs on every denial in
                        // this branch.
                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied = false
                            for (per in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this@GastronomieSingleItemDetailsActivity,
                                        per)) {
                                    Timber.logMessage("TimberOut","denied  "+per)
                                    locationSavedFalse()
                                } else {
                                    if (ActivityCompat.checkSelfPermission(this, per)
                                        == PackageManager.PERMISSION_GRANTED) {
                                        Timber.logMessage("TimberOut","allowed  $per")
                                    } else {
                                        Timber.logMessage("TimberOut","set to never ask again  $per")
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }
                            if (somePermissionsForeverDenied) {
                                Timber.logMessage("TimberOut","somePermissionsForeverDenied")
                                // Marks the settings trip as being for location.
                                snackBarShow(goSettingsForLocation = true,goSettingsForContacts = false)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Callers always pass exactly one of the two booleans as true. Tapping the action stores them
     * in the settings flags and opens this app's details page in system settings.
     */
    private fun snackBarShow(goSettingsForLocation: Boolean,goSettingsForContacts: Boolean){

        val snackbar = Snackbar.make(mainTopCoordinatorLayout, mainConfig.snackbarContactMessage, Snackbar.LENGTH_LONG)
            .setAction(mainConfig.snackbarContactBtnTitle) {
                goToSettingsFlagForContact = goSettingsForContacts
                goToSettingsFlag = goSettingsForLocation
                val intent = Intent(Intent.ACTION_VIEW)
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // The "package:" URI names this app to the application details settings screen.
                intent.data = Uri.parse("package:" + packageName)
                // NEW_TASK opens settings in its own task, and EXCLUDE_FROM_RECENTS keeps that
                // task out of the recent apps list.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                startActivity(intent)
            }
        val snackbarView = snackbar.view
        // Raises the snackbar text's line limit to the configured value so that long messages are
        // not cut off.
        val textView = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
        textView.maxLines = mainConfig.maxLinesSnackBar

        snackbar.setCallback(object : Snackbar.Callback() {})
        snackbar.show()

    }

    /**
     * Asks the user before the system prompt appears. A failure in show is caught and logged
     * rather than crashing the activity.
     */
    private fun showCustomDialogForLocation(){
        val yesNoDialog = CustomAlertDialogFragment.newInstance(mainConfig.alertLocationServicesTitle,mainConfig.alertLocationServicesMessage, mainConfig.locationServicesActionTitleOne,mainConfig.locationServicesActionTitleTwo,2)
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        }catch (e: Exception){
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        yesNoDialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")
                // Fine and coarse location are requested together, and the answer comes back
                // through onRequestPermissionsResult under code 1234.
                val permissions = arrayOf<String>(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                ActivityCompat.requestPermissions(this@GastronomieSingleItemDetailsActivity, permissions, LOCATION_PERMISSION_REQUEST_CODE)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
            }
        })
    }

    /**
     * On yes, this only clears the no-email marker when it is set. No other action follows.
     */
    private fun showNoEmailAppErrorDialog(){
        val yesNoDialogForEmailError = CustomAlertDialogFragment.newInstance(mainConfig.alertEmailServicesTitle,mainConfig.alertEmailServicesMessage, mainConfig.emailServicesActionTitleOne,mainConfig.emailServicesActionTitleTwo,2)
        try {
            yesNoDialogForEmailError.show(supportFragmentManager, "yesNoAlert")
        }catch (e: Exception){
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoDialogForEmailError.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")
                if (noEmailString == "noEmailApp"){
                    noEmailString = ""
                }
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
            }
        })
    }

    /**
     * On yes, when the no-browser marker is set, this opens urlIn with a plain ACTION_VIEW intent
     * in a new task, then clears the marker so a later yes does not open it again.
     */
    private fun showNoBrowserAppErrorDialog(){
        val yesNoDialogForEmailError = CustomAlertDialogFragment.newInstance(mainConfig.alertBrowserServicesTitle,mainConfig.alertBrowserServicesMessage, mainConfig.browserServicesActionTitleOne,mainConfig.browserServicesActionTitleTwo,2)
        try {
            yesNoDialogForEmailError.show(supportFragmentManager, "yesNoAlert")
        }catch (e: Exception){
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoDialogForEmailError.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")
                if (noBrowserString == "noBrowserApp"){
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(intent)
                    noBrowserString = ""
                }
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
            }
        })
    }

    /**
     * Removes both receivers from NotificationCenter, with this activity as owner, so they stop
     * being called after destruction. It then stops location updates.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "gastronomie onDestroy")
        NotificationCenter.removeObserver(this,noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this,noBrowserAppFoundResponseReceiver)
        stopLocationUpdates()
    }

    /**
     * Scroll progress of the image pager is not used here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    companion object {
        /**
         * Request code used to match the result of the location permission request. It must differ
         * from PERMISSIONS_REQUEST_WRITE_CONTACT so the two results can be told apart.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS
        private const val READ_CONTACTS = Manifest.permission.READ_CONTACTS
        /**
         * Request code for the contacts permission request, distinct from the location code 1234.
         */
        private const val PERMISSIONS_REQUEST_WRITE_CONTACT = 573
        /**
         * Map view type names. STANDARD matches the initial value of selectedTypeMapView.
         */
        const val GROUNDS = "GROUNDS"
        const val SATELLITE = "SATELLITE"
        const val STANDARD = "STANDARD"
    }
}
