/*
 * Holds the screen that shows one calendar entry in detail: its title, date, day, timing,
 * location, organizer and an HTML description, plus an image slider with captions, a Google map
 * with a selectable view type and a bottom sheet. The activity is itself the listener for map
 * readiness, map type and general dialog clicks, slider clicks and slider page changes. It keeps
 * date and time stamps, permission and settings flags, the chosen map type and the selected slider
 * index between those callbacks. Location updates arrive through a callback field that forwards
 * each result to onLocationChanged.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.Manifest
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer.ImageViewer
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.request.RequestOptions
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.glide.slider.library.SliderTypes.DefaultSliderView
import com.glide.slider.library.Transformers.BaseTransformer
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.Bilder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarCategory
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.Dateien
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.AppStoreDataEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import java.util.Calendar

/**
 * The activity passes itself to the map, the dialogs and the slider, so each of these interfaces
 * must stay implemented here for those callbacks to arrive.
 */
class CalendarSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback
    ,MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener
    ,
    GeneralDialogFragment.OnDialogFragmentClickListener, BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener{

    // Shared string keys and map type names; the map type names are the values that
    // selectedTypeMapView may hold.
    companion object {
        const val IMAGES_URL_ARRAY = "IMAGES_URL_ARRAY" /** This is for the images in the slider */
        const val IMAGES_TITLES_ARRAY = "IMAGES_TITLES_ARRAY" /** Titles of whatever picture which is displayed*/
        /**
         * Key for the index of the chosen image within the URL list.
         */
        const val INDEX_OF_SELECTED_URL = "INDEX_OF_SELECTED_URL"
        /**
         * SATELLITE, STANDARD and GROUNDS are the three map type values; selectedTypeMapView
         * starts at STANDARD.
         */
        const val SATELLITE = "SATELLITE"
        const val STANDARD = "STANDARD"
        const val GROUNDS="GROUNDS"
        /**
         * Permission names are kept as private constants so every permission check and request in
         * this class uses the same strings.
         */
        private const val FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
        private const val COURSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val READ_CALENDAR = Manifest.permission.READ_CALENDAR
        private const val WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR

        /**
         * The two request codes, 1234 for location and 123 for calendar writing, differ so a
         * permission result can be told apart by its code; they must stay distinct.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        private const val PERMISSIONS_REQUEST_WRITE_CALENDAR = 123


        
    }

    private val mainConfig = MainConfig()
    private val config =AppConfig()
    private val helper=HelperDate()
    // The all-day flag and the four timestamps start at false and 0 until the entry's data is
    // applied.
    private var fullDay: Boolean= false
    private var startDateTimestamp=0
    private var endDateTimestamp=0
    private var startTimeTimestamp=0
    private var endTimeTimestamp=0
    // Both permission flags start false, so location and calendar features count as not granted
    // until a check sets them.
    private var mLocationPermissionsGranted = false
    private var mCalendarPermissionsGranted=false
    // The settings flags are kept separately for location and calendar, so one permission path
    // does not change the other's state.
    private var goToSettingsFlag=false
    private var goToSettingsFlagForCalendar=false
    private var doubleTap= false
    // Nullable and null at start, so every map use needs a null check until the map is assigned.
    private var mMap: GoogleMap?=null
    // Being lateinit, reading it before assignment throws UninitializedPropertyAccessException.
    internal lateinit var mLocationRequest: LocationRequest
    private val markerList:MutableList<MarkerOptions> =ArrayList()


    private var webView: WebView? = null
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var organizerTextView: TextView
    private lateinit var locationTextView: TextView
    private lateinit var dateTextView: TextView
    private lateinit var dayTextView: TextView
    private lateinit var timingTextView: TextView
    private lateinit var appointmentMainLinearLayout: LinearLayout
    private lateinit var titleTextView: TextView

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>


    private lateinit var fullDetailsBtnImageView: ImageView
    private lateinit var detailsFullScreenTextView: TextView

    // The slider index starts at 0, the first image.
    private var selectedTypeMapView=STANDARD
    private var imageOnSliderSelected=0
    // This is for the images in the slider
    private var listImagesUrl= ArrayList<String>()
    // Titles of whatever picture which is displayed
    private var listImageTitles= ArrayList<String>()


    // All of the category modelList
    private var emptySubmodules: MutableList<SubmodulesEntity>  = ArrayList()

    // All text fields default to empty strings; latitude and longitude are held as text, not
    // numbers.
    private var mainTitleIn   =""
    private var locationString     =""
    private var organizerString      =""
    private var latitude   = ""
    private var longitude  = ""
    private var webHtmlString = ""


    private lateinit var scrollView: LockableNestedScrollView
    lateinit var backgroundImageView: ImageView
    private lateinit var curveView: ArcView
    private lateinit var calendarMapCurveView: View
    private lateinit var locationIconImageView: ImageView
    private lateinit var personIconImageView: ImageView
    private lateinit var timingIconImageView: ImageView
    private lateinit var cameraIconImageView: ImageView
    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var locationMainLinearLayout: LinearLayout
    private lateinit var personMainLinearLayout: LinearLayout
    private lateinit var timingMainLinearLayout: LinearLayout
    private lateinit var mapMainRelativeLayout: RelativeLayout

    private lateinit var sliderMainRelativeLayout: RelativeLayout
    private lateinit var sliderImagesTitlesLinearLayout: LinearLayout

    private lateinit var mSlider: SliderLayout
    private lateinit var customSliderIndicatorPager: PagerIndicator
    private lateinit var imagesTitleTextView: TextView

    private lateinit var categoryRecyclerView: RecyclerView
    private lateinit var imageViewer: ImageViewer

    private lateinit var sharedPreference: SharedPreference
    // Starts true, so a map counts as present unless this flag is cleared.
    private var mapExistenceFlag=true


    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView


    //Model classes
    private var calendarItem: CalendarItems? = null
    // These entity fields stay null when their extra is not passed.
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardItem: DashboardEntity? = null



    // Screen width and height stay 0 until they are assigned.
    private var screenWidth=0
    private var screenHeight=0
    // Filled from a fresh MainConfig instance rather than the mainConfig field, with the calendar
    // title as default.
    private var navigationTitle: String =MainConfig().titleCalendar                //Title of app bar for parent


    // Kept as a field so the same callback object is used to start and stop location updates.
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " " + locationResult.lastLocation)
            locationResult.lastLocation
            // Each location result passes only its most recent location on; earlier locations in
            // the same result are ignored.
            onLocationChanged(locationResult.lastLocation)
        }
    }




    /*
     * Builds the detail screen for one calendar entry from optional intent extras. A missing calendar
     * item is replaced by a placeholder so the screen can still be built. The background image, its
     * size and its end and bottom margins come from a microsite item when one is passed, and from the
     * GlobalApplication layout values otherwise. The navigation title is set in a fixed order: the
     * default first, then the microsite or dashboard branch, and finally an explicit NAVIGATION_TITLE
     * extra. Only after all of this does the activity call latLngFetch and initView, so both see the
     * resolved fields.
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_single_item_details_activity)

        val context = this

        sharedPreference = SharedPreference(context)

        // The cast throws ClassCastException if the extra exists but holds a different type, so
        // callers must put a CalendarItems under this key.
        if (intent.extras?.get("CALENDAR_ITEM") != null){

            calendarItem = intent.extras?.get("CALENDAR_ITEM") as CalendarItems
            Timber.logMessage("calendarItem",""+calendarItem+" "+javaClass.name)

        } else{
            // Placeholder item so the rest of the screen can still be built
            calendarItem = CalendarItems("","","","","",
                mutableListOf<Bilder>(Bilder("",0,"")),
                mutableListOf<Dateien>(Dateien("",0,"")), "",
                "","", 0, 0, "","",
                "","","","","", 0,
                true, mutableListOf<CalendarCategory>(CalendarCategory("",0)),"","","","","",0,0,
                "","","","")

            Timber.logMessage("calendarItem","null "+javaClass.name)
        }

        if (intent.extras?.get("DASHBOARD_ITEM") != null){

            dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
            Timber.logMessage("dashboardItem",""+dashboardItem!!.navTitle+" "+javaClass.name)

        }else{
            Timber.logMessage("dashboardItem","null "+javaClass.name)
        }

        if (intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") != null){

            dashboardSubSingleItem = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity
            Timber.logMessage("dashboardSubSingleItem",""+dashboardSubSingleItem!!.navTitle+" "+javaClass.name)

        }else{
            Timber.logMessage("dashboardItem","null "+javaClass.name)
        }

        // Any non-null module_name value triggers this branch. It replaces a dashboardItem already
        // read from DASHBOARD_ITEM with a built calendar entity using the default tint colour,
        // which also makes the later navTitle dereference safe.
        if (intent.extras?.get("module_name") != null) {

            GlobalApplication.calendarTintColor = AppConfig().defaultTintColorHex
            dashboardItem = DashboardEntity(mainConfig.titleCalendar,"","",
                    "veranstaltungen",false,"calendar.push.notify",1,
                    GlobalApplication.calendarTintColor,
                    "#ffffff","#ffffff","#ffffff",
                    "#ffffff","","",false,
                AppStoreDataEntity("","","",""),
                emptySubmodules)
            GlobalApplication.calendarTintColor = AppConfig().defaultTintColorHex

            Timber.logMessage("PushNotify", "calendarDetailsItem: ${GlobalApplication.calendarTintColor}")

        } else {
            Timber.logMessage("calendarSingleItem","null " + javaClass.name)
        }



        // Assigned before the branches because both of them size and constrain this view.
        backgroundImageView=findViewById<ImageView>(R.id.calendar_details_background_imageView)

        if(intent.extras?.get("DASHBOARD_MICROSITE_ITEM") != null){

            dashboardMicrositeItem= intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity

            // Without a sub item the title keeps its default, because this branch never reads
            // dashboardItem.
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
            }
            Timber.logMessage("IAmMicrosite",""+dashboardMicrositeItem!!.title+javaClass.name)


            // getIdFromRes falls back to the empty drawable when the name is unknown, so
            // getDrawable below receives a non-zero id.
            val idFromRes=getIdFromRes("drawable", context , dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)

            val backgroundDrawable: Drawable = resources.getDrawable(idFromRes)

            backgroundImageView.setImageDrawable(backgroundDrawable)
            backgroundImageView.requestLayout()

            // The values are converted with toInt and written as raw pixel sizes. This needs the
            // view's parent to supply MarginLayoutParams, or the cast fails.
            var params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant.toInt()
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val backgroundLayout = findViewById<ConstraintLayout>(R.id.calendar_details_background_image_constraintLayout)
            // Cloning first copies every constraint already in the layout. applyTo then changes
            // only the end and bottom connections, whose margins come from the microsite item.
            val backgroundConstraints = ConstraintSet()
            backgroundConstraints.clone(backgroundLayout)
            backgroundConstraints.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint.toInt())
            backgroundConstraints.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint.toInt())
            backgroundConstraints.applyTo(backgroundLayout)
            backgroundLayout.requestLayout()
        } else {
            Timber.logMessage("IAmNULLMicrosite", "" + javaClass.name)
            // For example, if module_name was passed, this reads the calendar title from the built
            // entity. If neither module_name nor DASHBOARD_ITEM was passed, this dereference
            // throws.
            navigationTitle = dashboardItem!!.navTitle

            val idFromRes=getIdFromRes("drawable", this , GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val backgroundDrawable: Drawable = resources.getDrawable(idFromRes)

            backgroundImageView.setImageDrawable(backgroundDrawable)
            backgroundImageView.requestLayout()

            var params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()

            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()

            val backgroundLayout = findViewById<ConstraintLayout>(R.id.calendar_details_background_image_constraintLayout)
            val backgroundConstraints = ConstraintSet()
            backgroundConstraints.clone(backgroundLayout)
            backgroundConstraints.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            backgroundConstraints.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
            backgroundConstraints.applyTo(backgroundLayout)
            backgroundLayout.requestLayout()
        }

        // Checked last so that it overrides the title from either branch above. It also resets the
        // calendar tint colour to the default.
        if (intent.extras?.get("NAVIGATION_TITLE") != null){

            navigationTitle = intent.extras?.get("NAVIGATION_TITLE") as String
            GlobalApplication.calendarTintColor = AppConfig().defaultTintColorHex
            Timber.logMessage("PushNavi", "Title: $navigationTitle")

        }else{
            Timber.logMessage("PushNavi","TitleNull")
        }

        // Runs after every extra, the title and the background have been resolved, so it must keep
        // this position.
        latLngFetch()

        initView()
    }

    /**
     * Uses the short duration, and the caller supplies the context that owns the toast.
     */
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    // Looks up a resource id by name, falling back to an empty drawable
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        return try {
            // getIdentifier returns 0 for an unknown name. For example, an absent name yields 0,
            // so the method returns dummy_empty instead of an id that would make getDrawable fail.
            // The fallback is always a drawable, whatever defType was requested.
            val id = context.resources.getIdentifier(name, defType, context.packageName)
            if (id != 0) {
                Timber.logMessage("found", "getIdFromRes")
                id
            } else {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            }
        } catch (ee : RuntimeException) {
            Timber.logMessage("eefrfrfrf","" + ee.printStackTrace())
            R.drawable.dummy_empty
        }

    }

    /*
     * The activity shows one calendar entry together with a map and an image slider. initView looks up
     * every view and colours it from GlobalApplication's tint and background settings, or from
     * dashboardMicrositeItem when that is set. It fills the day and date from calendarItem's
     * startDatum, then sets up the toolbar, the map, the slider and the click handlers. calendarItem
     * must be set before initView runs, because it is dereferenced with !!. The full-screen map button
     * flips the map between its normal height and nearly the whole screen, using doubleTap as the
     * shared flag and screenHeight as measured in initView.
     */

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
        // The tint is a colour string parsed here, while the non-selected colour is resolved from
        // its colour resource.
        val defaultIndicatorColor = GlobalApplication.calendarTintColor
        val nonSelectedIndicatorColor= ContextCompat.getColor(this, R.color.colorWhite)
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
        dayTextView.text = helper.getOnlyDaySpell(calendarItem!!.startDatum.toLong())
        dateTextView.text = helper.getDateTimeSpellWithoutLeadingZero(calendarItem!!.startDatum.toLong())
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
                  mMap?.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
              }
                false -> {
                    runOnUiThread {
                        val leftPadding = 0
                        val topPadding = 0
                        val rightPadding = 0 // Specify the desired right padding in pixels
                        val bottomPadding = 200 // Specify the desired bottom padding in pixels
                        mMap?.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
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

    private fun latLngFetch() {
        longitude = calendarItem!!.lng
        latitude = calendarItem!!.lat
        Timber.logMessage("TimberOut", "mapExist longitude enceFlag" + longitude)
        mapExistenceFlag = longitude.isNotEmpty()
        Timber.logMessage("TimberOut", "mapExistenceFlag" + mapExistenceFlag)
    }

    private fun categoryRecyclerView(){
        categoryRecyclerView = findViewById(R.id.calendar_details_category_recyclerView)
        categoryRecyclerView.setPadding(0, 0, 0, 0)
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        flexboxLayoutManager.alignItems = AlignItems.STRETCH
        Timber.logMessage("TimberOut", "Picasso calendar.calendar"+ calendarItem!!.kategorien.size)
        dashboardMicrositeItem?.run {
            dashboardMicrositeItem=this
            Timber.logMessage("MicrositeItemFD", "LabelTextColor: " + this.categoryLabelTextColor +" " + this@CalendarSingleItemDetailsActivity.javaClass.name)
            categoryRecyclerView.adapter = CalendarCategoryItemAdapter(calendarItem!!.kategorien, dashboardItem, dashboardMicrositeItem)
        } ?: run {
            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: " + GlobalApplication.categoryLabelTextColorLayout)
            categoryRecyclerView.adapter =
                CalendarCategoryItemAdapter(
                    calendarItem!!.kategorien,
                    dashboardItem
                )
        }
        categoryRecyclerView.layoutManager = flexboxLayoutManager

        helper.getCalendarStartDateTime(1567288800L, 1567321200L)

    }

    private fun titleTextView(){
        mainTitleIn = calendarItem!!.bezeichnung

        val titleTextFlag = mainTitleIn.isNotEmpty()
        if (titleTextFlag==true){
            titleTextView.text = mainTitleIn
            val topPadding = helper.dpsToPixels(this, 12)
            titleTextView.setPadding(0, topPadding, 0,0)
            titleTextView.requestLayout()
        }else {
            titleTextView.text = mainTitleIn
            titleTextView.setPadding(0,0,0,0)
            titleTextView.requestLayout()
        }
    }

    private fun locationTextView(){
        locationString = calendarItem!!.veranstaltungsort
        val locationHouseString = calendarItem!!.strasse
        val locationHouseNumber = calendarItem!!.hausnummer
        val locationStreetString = calendarItem!!.plz
        val locationPopString = calendarItem!!.ort
        val locationTextFlag = locationString.isNotEmpty()

        if (locationTextFlag == true){
        if (locationStreetString.isNotEmpty() ||  locationPopString.isNotEmpty()){
            locationTextView.text = locationString+"\n"+ locationHouseString+" "+locationHouseNumber+"\n"+locationStreetString+" "+locationPopString
        }else {
            locationTextView.text = locationString + " " + locationHouseString + " " + locationHouseNumber + " " + locationStreetString + " " + locationPopString
        }
            val topPadding = helper.dpsToPixels(this, 15)
            locationMainLinearLayout.setPadding(0, topPadding, 0,0)
            locationMainLinearLayout.requestLayout()
        }
        else
        {
            locationTextView.text = locationString
            val params = locationMainLinearLayout.layoutParams
            params.height = -15
            locationMainLinearLayout.setPadding(0,0,0,0)
            locationMainLinearLayout.requestLayout()
            locationMainLinearLayout.visibility = View.GONE
        }
    }

    private fun webViewContentSettings(){
        webHtmlString = calendarItem!!.beschreibung
        val webViewFlag =  webHtmlString.isNotEmpty()
        if (webViewFlag==true) {
            webView?.visibility = View.VISIBLE
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            webView?.webViewClient = CustomWebViewClient(this, webView!!)
            webView?.webChromeClient = CustomWebChromeClient(this)
            webView?.isFocusable = false

            webView?.loadDataWithBaseURL(null, webHtmlString, "text/html", "UTF-8", null)
            webView?.isFocusable = false
            webView?.setBackgroundColor(Color.TRANSPARENT)
        }
        else {
            webView?.layoutParams?.height = 0
            webView?.visibility = View.INVISIBLE
            webView?.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun organizerTextViewFetch(){
        organizerString = calendarItem!!.veranstalter
        val organizerTextFlag = organizerString.isNotEmpty()
        if (organizerTextFlag==true) {
            organizerTextView.text = organizerString
            val topPadding = helper.dpsToPixels(this, 10)
            personMainLinearLayout.setPadding(0, topPadding, 0, 0)
            personMainLinearLayout.requestLayout()
        }
        else {
            organizerTextView.text = organizerString
            val params = personMainLinearLayout.layoutParams
            params.height = -15
            personMainLinearLayout.setPadding(0,0, 0,0)
            personMainLinearLayout.requestLayout()
            personMainLinearLayout.visibility = View.INVISIBLE
        }
    }

    /*
     * Builds the detail screen's timing line and image-slider data from one calendar entry held in
     * calendarItem. timingTextViewIn copies the entry's all-day flag and its four Int timestamps into
     * fields, then picks a German sentence by comparing start and end date, then start and end time,
     * then the all-day flag or a zero end time. It writes that sentence into timingTextView and
     * adjusts padding and visibility of timingMainLinearLayout. removeDotAfterMMM edits the formatted
     * dates used in the multi-day text. The two image methods copy each picture's URL and title, in
     * order, into parallel lists for the slider.
     */

    private fun timingTextViewIn() {

        // These fields are written only here, so they reflect the last entry passed through this
        // method.
        fullDay = calendarItem!!.isGanztag
        startDateTimestamp = calendarItem!!.startDatum
        endDateTimestamp = calendarItem!!.endeDatum
        startTimeTimestamp = calendarItem!!.startUhrzeit
        endTimeTimestamp = calendarItem!!.endeUhrzeit
        Timber.logMessage("FULL-DAY", "$fullDay")

        // Equal date timestamps mean a single-day entry; the time comparison below then chooses
        // between "Ganztägig", an empty hidden row, a from–to range or an open "Ab" start.
        if (startDateTimestamp == endDateTimestamp) { // SINGLE-DAY-EVENT
            Timber.logMessage("CASE-RT", "startDateEQUALSendDate")

                // Equal start and end times carry no range, so only the all-day flag decides
                // whether anything is shown.
                if (startTimeTimestamp == endTimeTimestamp) {
                    Timber.logMessage("CASE-RT-A", "startTimeEQUALSendTime")
                    if (fullDay) {
                        Timber.logMessage("CASE-RT-B", "FULL-Day")
                        timingTextView.text = "Ganztägig"
                        timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                        timingMainLinearLayout.requestLayout()
                        timingMainLinearLayout.visibility = View.VISIBLE
                    } else {
                        Timber.logMessage("CASE-RT-B", "Nothing")
                        timingTextView.text = ""
                        // The empty case also drops the padding and sets INVISIBLE; the other
                        // branches never set visibility, so they keep whatever visibility the
                        // layout already has.
                        timingMainLinearLayout.layoutParams.height = -15
                        timingMainLinearLayout.setPadding(0, 0, 0, 0)
                        timingMainLinearLayout.requestLayout()
                        timingMainLinearLayout.visibility = View.INVISIBLE
                    }
                } else {
                    Timber.logMessage("CASE-RT-C", "startTimeNOT-EQUAlSendTime")
                    // An end time of zero is treated as no end, giving "Ab <start> Uhr " instead
                    // of a range.
                    if (endTimeTimestamp != 0) {
                        Timber.logMessage("CASE-RT-CZ", "endTimeNOT-ZERO")

                        val startTime: String = helper.getOnly24HTime(startTimeTimestamp.toLong())!!
                        val endTime: String = helper.getOnly24HTime(endTimeTimestamp.toLong())!!

                        val startZEndTimeCompundString: String = "Von " + startTime + " Uhr bis " + endTime + " Uhr "
                        // Both branches build the same text, so fullDay does not change the result
                        // here. Example: start formats to "9:00" and end to "11:30", giving "Von
                        // 9:00 Uhr bis 11:30 Uhr ".
                        val fullStartZEndTimeCompundString: String = if (fullDay) {
                            "Von " + startTime + " Uhr bis " + endTime + " Uhr "
                        }  else {
                            "Von " + startTime + " Uhr bis " + endTime + " Uhr "
                        }
                        timingTextView.text = fullStartZEndTimeCompundString
                        timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                        timingMainLinearLayout.requestLayout()
                    } else {
                        Timber.logMessage("CASE-RT-CY", "endTime-ZERO")

                        val startTime: String = helper.getOnly24HTime(startTimeTimestamp.toLong())!!

                        val startZEndTimeCompundString: String = "Ab " + startTime + " Uhr "
                        val fullStartZEndTimeCompundString: String = if (fullDay) {
                            "Ab " + startTime + " Uhr "
                        } else {
                            "Ab " + startTime + " Uhr "
                        }
                        timingTextView.text = fullStartZEndTimeCompundString
                        timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                        timingMainLinearLayout.requestLayout()
                    }
                }
            } else {

            Timber.logMessage("CASE-PT", "startDateNOT-EQUALSendDate")
            // The !! throws if getDateTimeSpell returns null, so a multi-day entry needs both date
            // timestamps to be formattable.
            val formattedStartDate: String = helper.getDateTimeSpell(startDateTimestamp.toLong())!!
            val toFormattedStartDate: String = removeDotAfterMMM(formattedStartDate)
            val formattedEndDate: String = helper.getDateTimeSpell(endDateTimestamp.toLong())!!
            val toFormattedEndDate: String = removeDotAfterMMM(formattedEndDate)
            val startTime: String = helper.getOnly24HTime(startTimeTimestamp.toLong())!! // To calculate with 1 Uhr, 0 Uhr problem

            if (startTimeTimestamp == endTimeTimestamp) {
                Timber.logMessage("CASE-PT-A", "startTimeEQUALSendTime")

                val startZEndDateCompundString: String = "Von " + toFormattedStartDate + " " + startTime + " Uhr " + toFormattedEndDate
                // With equal times, an all-day entry reads "Von <start> bis <end> Ganztägig ";
                // otherwise the start time is placed after the start date and the end date follows
                // with no "bis".
                val fullStartZEndDateCompundString: String = if (fullDay) {
                    "Von " + toFormattedStartDate + " bis " + toFormattedEndDate + " Ganztägig "
                } else {
                    "Von " + toFormattedStartDate + " " + startTime + " Uhr " + toFormattedEndDate + " "
                }
                timingTextView.text = fullStartZEndDateCompundString
                timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                timingMainLinearLayout.requestLayout()
            } else {
                Timber.logMessage("CASE-PT-B", "startTimeNOT-EQUALSendTime")

                // Formats both dates again under new names, shadowing the values computed just
                // above for this branch.
                val toFormattedStartDate: String = helper.getDateTimeSpell(startDateTimestamp.toLong())!!
                val toFormattedStartDateFinal: String = removeDotAfterMMM(toFormattedStartDate)
                val toFormattedEndDate: String = helper.getDateTimeSpell(endDateTimestamp.toLong())!!
                val toFormattedEndDateFinal: String = removeDotAfterMMM(toFormattedEndDate)
                val startTime: String = helper.getOnly24HTime(startTimeTimestamp.toLong())!! // To calculate with 1 Uhr, 0 Uhr problem
                val endTime: String = helper.getOnly24HTime(endTimeTimestamp.toLong())!! // To calculate with 1 Uhr, 0 Uhr problem

                // A start formatted as "1:00" with an end of "0:00" is shown as all-day whatever
                // fullDay says, because both branches below produce the "Ganztägig" text.
                if ((startTime == "1:00") && (endTime == "0:00")) {
                    Timber.logMessage("CASE-PT-C", "stCOmpÖexpW")
                    val startZEndTimeCompundString: String = "Von " + toFormattedStartDateFinal + " bis " + toFormattedEndDateFinal + " " + endTime + " Uhr "
                    val fullStartZEndTimeCompundString: String = if (fullDay) {
                        "Von " + toFormattedStartDateFinal + " bis " + toFormattedEndDateFinal + " Ganztägig "
                    } else {
                        "Von " + toFormattedStartDateFinal + " bis " + toFormattedEndDateFinal + " Ganztägig "
                    }
                    timingTextView.text = fullStartZEndTimeCompundString
                    timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    timingMainLinearLayout.requestLayout()
                } else {
                    Timber.logMessage("CASE-PT-D", "stCOmpQTWOexpW")
                    val startZEndTimeCompundString: String = "Von " + toFormattedStartDateFinal + " " + startTime + " Uhr bis " + toFormattedEndDateFinal + " " + endTime + " Uhr "
                    // Only in this branch does fullDay change the outcome: all-day drops both
                    // times, otherwise each date is followed by its time.
                    val fullStartZEndTimeCompundString: String = if (fullDay) {
                        "Von " + toFormattedStartDateFinal + " bis " + toFormattedEndDateFinal + " Ganztägig"
                    } else {
                        "Von " + toFormattedStartDateFinal + " " + startTime + " Uhr bis " + toFormattedEndDateFinal + " " + endTime + " Uhr "
                    }
                    timingTextView.text = fullStartZEndTimeCompundString
                    timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    timingMainLinearLayout.requestLayout()
                }
            }
        }
    }

    /**
     * Public, so it can also be called from outside timingTextViewIn.
     */
    fun removeDotAfterMMM(input: String): String {
        // Regular expression to match a three-letter month abbreviation followed by a dot
        val regex: Regex = """(\b\w{3})\.""".toRegex()

        // The lambda keeps the captured three characters and re-appends the dot unless the
        // captured text with its dot is an element of the array. If anything throws, the catch logs it and
        // the input comes back unchanged.
        return try {
            regex.replace(input) { matchResult ->
                val monthName: String = matchResult.groupValues[1]
                // Months found in this list lose their dot, all others get their dot back
                val monthsButNotWanted: Array<String> = arrayOf("Jan.", "Feb.", "Mär.", "Apr.", "Mai.", "Jun.", "Jul.", "Aug.", "Sep.", "Okt.", "Nov.", "Dez.")
                if (monthsButNotWanted.contains("$monthName.")) monthName else "$monthName."
            }
        } catch (e: Exception) {
            Timber.logMessage("TimberOut", "Error removing dot after MMM: ${e.message}")
            input // Return the original input if an error occurs
        }
    }

    /**
     * Appends each picture's URL in list order. An empty bilder list leaves listImagesUrl
     * unchanged.
     */
    private fun imagesUrlsFetchForSlider() {
        val bilder: List<Bilder> = calendarItem!!.bilder
        val imagesSize: Int = bilder.size
        var imagesUrl: String // To fetch url

        for (i in 0 until imagesSize) {
            imagesUrl = bilder[i].url
            listImagesUrl.add(imagesUrl) // Stored
        }
    }

    /**
     * Same loop as the URL fetch but over bezeichnung, and it also shows the first title as the
     * initial caption.
     */
    private fun imagesTitlesFetchForSlider() {
        val bilder: List<Bilder> = calendarItem!!.bilder
        val imagesSize: Int = bilder.size
        var imagesTitle: String // To fetch title

        for (i in 0 until imagesSize) {
            imagesTitle = bilder[i].bezeichnung
            listImageTitles.add(imagesTitle) // Stored
        }

        // With no pictures the caption view keeps its existing text, and reading index 0 of an
        // empty list is avoided.
        if (listImageTitles.isNotEmpty()) { // Set 1st title
            imagesTitleTextView.text = listImageTitles[0]
        }
    }

    /*
     * Shows a calendar item's images in a slider and, when a slide is tapped, opens a full-screen
     * image viewer whose overlay holds a bottom sheet with that image's title. listImagesUrl and
     * listImageTitles are matched by index, and titles may be fewer than URLs. prepareImagesSliderView
     * builds the slider from the URLs. onSliderClick turns the status bar black and calls showPicker,
     * and paging inside the viewer moves the slider and calls changeFullImageDetails. showPicker must
     * run before changeFullImageDetails, because it assigns the lateinit overlay fields that the
     * method uses. Dismissing the viewer turns the status bar white again.
     */

    /**
     * With URLs, adds one slide per URL and shows the container; with none, hides the container
     * entirely.
     */
    private fun prepareImagesSliderView() {
        if (listImagesUrl.isNotEmpty()) {
            // Adds 20dp of top padding, converted to pixels, above the visible slider.
            sliderMainRelativeLayout.setPadding(0, helper.dpsToPixels(this, 20), 0, 0)
            sliderMainRelativeLayout.requestLayout()
            sliderMainRelativeLayout.visibility = View.VISIBLE

            // A single centre-cropping RequestOptions instance is shared by every slide.
            val requestOptions: RequestOptions = RequestOptions()
            requestOptions.centerCrop()

            for (i in 0 until listImagesUrl.size) {
                val defDefaultSliderView = DefaultSliderView(this)
                defDefaultSliderView.image(listImagesUrl[i])
                    .setRequestOption(requestOptions)
                    .setOnSliderClickListener(this)
                    .setProgressBarVisible(true)
                // Each slide carries its own URL in its bundle under the key "extra".
                defDefaultSliderView.bundle(Bundle())
                defDefaultSliderView.bundle.putString("extra", listImagesUrl[i])
                mSlider.addSlider(defDefaultSliderView)
            }

            mSlider.setPresetTransformer(SliderLayout.Transformer.Default)
            mSlider.setCustomIndicator(customSliderIndicatorPager)
            // Starts on the first slide and registers this activity for page-change callbacks.
            mSlider.currentPosition = 0
            mSlider.clearAnimation()
            mSlider.addOnPageChangeListener(this)
            mSlider.stopAutoCycle()

            // For one URL (size 1 < 2), paging is given a transformer that does nothing, so no
            // transition effect is applied.
            if (listImagesUrl.size < 2) {
                mSlider.stopAutoCycle()
                // A single image gets no page transition effect
                mSlider.setPagerTransformer(false, object : BaseTransformer() {
                    override fun onTransform(view: View?, position: Float) {
                    }
                })
            }
        } else {
            sliderMainRelativeLayout.layoutParams.height = -15
            sliderMainRelativeLayout.setPadding(0, 0, 0, 0)
            sliderMainRelativeLayout.requestLayout()
            // GONE takes the container out of layout, so it leaves no empty gap.
            sliderMainRelativeLayout.visibility = View.GONE
        }
    }

    /**
     * Opens the full-screen viewer at the given index and builds its overlay with the title sheet,
     * toggle button and close button.
     */
    private fun showPicker(position: Int) {
        val displayMetrics = DisplayMetrics()
        // The screen height read here sizes the bottom sheet further down.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels

        Timber.logMessage("showPicker()", " kiro")
        // Fresco is set up with progressive JPEG, network resize/rotate and downsampling before
        // the viewer is built.
        Fresco.initialize(
            this,
            ImagePipelineConfig
                .newBuilder(this)
                .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
                .setResizeAndRotateEnabledForNetwork(true)
                .setDownsampleEnabled(true)
                .build()
        )

        val imageViewerBuilder = ImageViewer
            .Builder(this, listImagesUrl)
            .setStartPosition(position)
            .setImageChangeListener { position ->
                mSlider.currentPosition = position
                changeFullImageDetails(position)
            }
            .setOverlayView(ImageViewerOverlay(this))

        imageViewer = imageViewerBuilder
            .setOverlayView(
                ImageViewerOverlay(this).apply {
                    // Inside apply, findViewById searches the overlay, and these assignments fill
                    // the lateinit fields that changeFullImageDetails needs.
                    detailsFullScreenTextView = findViewById<TextView>(R.id.upon_image_view_text)
                    fullDetailsBtnImageView = findViewById<ImageView>(R.id.text_segment_imageView)
                    findViewById<ImageView>(R.id.close_btn).setOnClickListener {
                        // imageViewer is read only when the button is clicked, which is after the
                        // assignment below has finished.
                        imageViewer.onDismiss()
                    }

                    // With 3 titles, opening at index 4 leaves the text view's layout default
                    // untouched.
                    if (position < listImageTitles.size) {
                        detailsFullScreenTextView.text = listImageTitles[position]
                    }
                    findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
                        ScrollingMovementMethod()
                    bottomSheetBehavior = BottomSheetBehavior.from(findViewById<NestedScrollView>(R.id.bottom_sheet))
                    // The sheet is as tall as the screen minus 110dp, so even when expanded it
                    // leaves that strip at the top uncovered.
                    findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
                        height - helper.dpsToPixels(this@CalendarSingleItemDetailsActivity, 110)
                    findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()
                    findViewById<ImageView>(R.id.text_segment_imageView)
                        .setOnClickListener {
                            // Toggles the sheet: from any state other than expanded it expands,
                            // and from expanded it collapses.
                            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

                            } else {
                                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                            }
                        }
                }
            )
            .setOnDismissListener {
                Timber.logMessage("listGaso()", "setOnDismissListener")
                // Reverses the black status bar that onSliderClick set before opening the viewer.
                window.statusBarColor = resources.getColor(R.color.colorWhite, theme)
            }.show()
    }

    /**
     * With a non-empty title, the toggle button is shown and the sheet is collapsed with the text;
     * otherwise the button is invisible and the sheet hidden. For titles ["A", ""], position 0
     * shows "A", position 1 clears the text and hides the sheet, and position 2 also hides it.
     */
    private fun changeFullImageDetails(position: Int) {
        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                if (listImageTitles[position].isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    // Collapsing resets any sheet expanded for the previous image, so each new
                    // title starts out collapsed.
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

    override fun onSliderClick(slider: BaseSliderView?) {
        Timber.logMessage("TimberOut", "onSliderClick ")
        // A black status bar matches the full-screen viewer, and the dismiss listener turns it
        // white again.
        window.statusBarColor = resources.getColor(R.color.colorBlack, theme)
        showPicker(imageOnSliderSelected)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Only logs the scroll state; slider behaviour is not affected.
        Timber.logMessage("TimberOut", "onPageScrollStateChanged  $state")

    }

    /*
     * Shows a calendar item's detail screen: an image slider whose caption panel follows the selected
     * page, and a Google map that frames the user's position together with any markers. getMyLocation
     * tries the fused provider's last known location first; if there is none, it either prompts about
     * location services or starts live updates. Both paths store the position through
     * locationSavedTrue and animate the camera the same way. mMap, mFusedLocationProviderClient and
     * sharedPreference must be assigned before these methods run, because they are dereferenced
     * without checks.
     */

    /**
     * Shows or collapses the caption panel for the new page. With titles ["A", ""], page 0 shows
     * "A" with 10 dp top padding, and pages 1 and 2 collapse it to zero height and GONE. When the
     * list is empty, the panel keeps whatever state it had before.
     */
    override fun onPageSelected(position: Int) {
        Timber.logMessage("TimberOut","onPageSelected  $position")
        imageOnSliderSelected = position

        if (listImageTitles.isNotEmpty()) {
            if (position < listImageTitles.size) {
                imagesTitleTextView.text = listImageTitles[position]
                if (listImageTitles[position].isNotEmpty()
                ) {
                    sliderImagesTitlesLinearLayout.layoutParams.height =
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    sliderImagesTitlesLinearLayout.setPadding(
                        0,
                        helper.dpsToPixels(this, 10),
                        0,
                        0
                    )
                    // Changing layoutParams.height in place does not trigger a relayout on its
                    // own, so a relayout is requested here.
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.VISIBLE
                } else {
                    imagesTitleTextView.text = ""
                    sliderImagesTitlesLinearLayout.layoutParams.height = 0
                    sliderImagesTitlesLinearLayout.setPadding(
                        0,
                        0,
                        0,
                        0
                    )
                    sliderImagesTitlesLinearLayout.requestLayout()
                    sliderImagesTitlesLinearLayout.visibility = View.GONE
                }
            } else {
                // Index past the end of the caption list, so the page is treated as having no
                // caption.
                imagesTitleTextView.text = ""
                sliderImagesTitlesLinearLayout.layoutParams.height =
                    0
                sliderImagesTitlesLinearLayout.setPadding(
                    0,
                    0,
                    0,
                    0
                )
                sliderImagesTitlesLinearLayout.requestLayout()
                sliderImagesTitlesLinearLayout.visibility = View.GONE
            }
        }
        Timber.logMessage("toast reform", "eeee $position")
    }

    /**
     * Receives a live fix, stores it, and frames it with the markers, exactly as the success path
     * of getMyLocation does.
     */
    fun onLocationChanged(location: Location) {
        Timber.logMessage("onLocationChanged()", " $location")
        stopLocationUpdates()

        val latLng = LatLng(location.latitude, location.longitude)
        val latLngString = latLng.toString()
        locationSavedTrue(latLngString)
        // With no markers, the bounds hold a single point. newLatLngBounds then centres on that
        // point at the closest zoom the map allows.
        val builder = LatLngBounds.Builder()

        builder.include(latLng)


        if (markerList.isNotEmpty()) {
            for (marker in markerList) {
                val markerLatLng = marker.position
                builder.include(LatLng(markerLatLng.latitude, markerLatLng.longitude))
            }
        }

        val bounds = builder.build()
        // The 50 is edge padding in pixels. This overload of newLatLngBounds requires the map view
        // to have been laid out already.
        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
        mMap!!.animateCamera(cu)
    }

    /**
     * Reads the cached last location asynchronously. The completion listener is bound to this
     * activity, so it is dropped when the activity stops.
     */
    private fun getMyLocation() {
        try {
            if (mLocationPermissionsGranted) {
                val locationResult = mFusedLocationProviderClient!!.lastLocation
                // Turns on the map's own my-location layer before the result arrives. This setter
                // needs the location permission.
                mMap!!.isMyLocationEnabled = true
                locationResult.addOnCompleteListener(
                    this
                ) { task ->
                    if (task.isSuccessful && task.result != null) {

                        // The null check above makes these !! safe within this branch.
                        val latLng = LatLng(task.result!!.latitude, task.result!!.longitude)
                        val latLngString = latLng.toString()

                        locationSavedTrue(latLngString)

                        val builder = LatLngBounds.Builder()

                        builder.include(latLng)


                        if (markerList.isNotEmpty()) {
                            for (marker in markerList) {
                                val markerLatLng = marker.position
                                builder.include(LatLng(markerLatLng.latitude, markerLatLng.longitude))
                            }
                        }

                        val bounds = builder.build()
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        mMap!!.animateCamera(cu)

                    } else {
                        // No cached fix. If location can't be obtained at all, a dialog is shown;
                        // otherwise live updates are started.
                        if (!config.canGetLocation(this@CalendarSingleItemDetailsActivity)) {
                            config.showCustomDialogForInnerLocation(this@CalendarSingleItemDetailsActivity)
                            Timber.logMessage("toast reform", "nable to get current location")

                        } else {

                            // Create the location request to start receiving updates
                            mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                            // Updates are requested every 8000 ms, and accepted as often as every
                            // 6000 ms.
                            mLocationRequest!!.interval = 8000
                            mLocationRequest!!.fastestInterval = 6000

                            // Create LocationSettingsRequest object using location request
                            val builder = LocationSettingsRequest.Builder()
                            builder.addLocationRequest(mLocationRequest!!)
                            val locationSettingsRequest = builder.build()

                            // Check whether location settings are satisfied
                            val settingsClient = LocationServices.getSettingsClient(this@CalendarSingleItemDetailsActivity)
                            settingsClient.checkLocationSettings(locationSettingsRequest)

                            // Updates go to mLocationCallback on this thread's looper. Because the
                            // completion listener runs on the main thread, that looper is the main
                            // one.
                            mFusedLocationProviderClient!!.requestLocationUpdates(
                                mLocationRequest!!,
                                mLocationCallback, Looper.myLooper()!!
                            )
                            Timber.logMessage("result()", " $mLocationPermissionsGranted")

                        }
                    }
                }
            }
        } catch (e: SecurityException) {

        }

    }

    /**
     * Removes updates registered with mLocationCallback. It must be given the same callback
     * instance that was passed to requestLocationUpdates.
     */
    private fun stopLocationUpdates() {

        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)


    }

    private fun showCustomDialogForInnerLocation() {

        // Yes/no dialog. The trailing 2 is passed through to CustomAlertDialogFragment unchanged.
        val f = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage,
            mainConfig.locationServicesActionTitleOne,
            mainConfig.locationServicesActionTitleTwo,
            2
        )

        // show can throw, for example after the activity state has been saved. The exception is
        // caught, so the listener below is still attached.
        try {
            f.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e","${Unit.toString()}")
        }

        f.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut","onYesClicked")

                // Opens the system location-settings screen so the user can turn location on.
                this@CalendarSingleItemDetailsActivity.startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut","onNoClicked")
            }
        })

    }

    /**
     * Stores a LatLng string in preferences and publishes the parsed coordinates to
     * GlobalApplication. Old values are removed before the new ones are saved.
     */
    private fun locationSavedTrue(latlngString: String) {
        Timber.logMessage("TimberOut","locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latlngString)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true

        // Parsed from LatLng.toString output. Index 0 is read as latitude and index 1 as
        // longitude.
        val userLocation = helper.userLocationReturn(latlngString)

        // Throws NullPointerException if parsing returned null, and NumberFormatException if a
        // part is not a number.
        GlobalApplication.userLatitude = userLocation!![0].toDouble()
        GlobalApplication.userLongitude = userLocation[1].toDouble()

    }

    /*
     * Turns one loaded calendar item into a prefilled entry in the device calendar's insert screen.
     * addEventToDefaultCalendar compares the start and end date and time fields and the fullDay flag,
     * then hands off to one case method. Each case method builds an ACTION_INSERT intent on
     * CalendarContract.Events.CONTENT_URI with begin and end times, title, description and an address
     * line, then starts it. calendarItem and the timestamp fields must be filled before that dispatch
     * runs, because the case methods read calendarItem with !! and throw if it is still null. The
     * class also stops the image slider's auto cycle when the screen stops, and can wipe the stored
     * user location.
     */

    /**
     * Clears the location in both stores, the shared preference keys and the GlobalApplication
     * fields, so both agree that no user location is known; needs sharedPreference to be
     * initialised first.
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
     * Stopping auto cycle here keeps the slider from paging while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        mSlider.stopAutoCycle()
    }

    /**
     * Chooses exactly one case method; with equal dates and equal non-zero times the event is
     * added as all-day when fullDay is set, and otherwise as a span from that time.
     */
    private fun addEventToDefaultCalendar() {
        Calendar.getInstance()
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = "vnd.android.cursor.item/event"
        val title = mainTitleIn
        // Address line shared by all cases: locationString, then strasse, hausnummer, plz and ort,
        // joined by single spaces, with no check for empty parts.
        val location = locationString + " " + calendarItem!!.strasse + " " +
                calendarItem!!.hausnummer + " " + calendarItem!!.plz + " " + calendarItem!!.ort
        intent.putExtra(CalendarContract.Events.TITLE, title)
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, title)

        Timber.logMessage("FullDayCheck", fullDay.toString())

        // Same-day items are split by which of the two times are zero.
        if (startDateTimestamp == endDateTimestamp) {
            Timber.logMessage("CeSE-RT", "startDateEQUALSendDate")
            if (startTimeTimestamp == endTimeTimestamp) {
                Timber.logMessage("CeSE-RT-A", "startTimeEQUALSendTime")
                // Both times zero on one date means no times were given, so an all-day event is
                // used.
                if (startTimeTimestamp == 0) {
                    Timber.logMessage("CeSE-GB", "Rewvers")
                    fullDayCase()
                } else if (fullDay) {
                    fullDayCase()
                } else {
                    fromTillCase()
                }
            } else if (startTimeTimestamp != 0 && endTimeTimestamp != 0) {
                // Both times set and different, so a bounded span on the same day.
                Timber.logMessage("CeSE-EW", "Zebra")
                fromTillCase()
            } else if (startTimeTimestamp == 0 && endTimeTimestamp != 0) {
                // Only an end time, so onlyTillCase sets the begin time itself.
                Timber.logMessage("CeSE-QZZ", "Hamroo")
                onlyTillCase()
            } else {
                // Reached only when the start time is set and the end time is 0, since equal times
                // were handled above.
                Timber.logMessage("IAmSpecisldf", "iortzzz")
                Timber.logMessage("IAmstartTamp", startTimeTimestamp.toString())
                Timber.logMessage("IAmendTitamp", endTimeTimestamp.toString())
                onlyFromCase()
            }

        } else {
            Timber.logMessage("fhufcated", "testdt")
            // Over several days, equal times (including both zero) are decided by fullDay alone.
            if (startTimeTimestamp == endTimeTimestamp) {
                Timber.logMessage("CeSE-PT-A", "startTimeEQUALSendTime")
                if (fullDay) {
                    Timber.logMessage("CeSE-PT-A", "sfullDay")
                    fromTillCaseFullDay()

                } else {
                    Timber.logMessage("CeSE-PT-A", "NotfullDay")
                    fromTillCase()
                }
            } else if (startTimeTimestamp != 0 && endTimeTimestamp != 0) {
                Timber.logMessage("CeSE-PT-B", "startTimeNOT-EQUALSendTime")
                helper.getDateTimeSpell(startDateTimestamp.toLong())
                helper.getDateTimeSpell(endDateTimestamp.toLong())
                val startTime24Format = helper.getOnly24HTime(startTimeTimestamp.toLong())
                val endTime24Format = helper.getOnly24HTime(endTimeTimestamp.toLong())
                // A span whose 24h times read "1:00" to "0:00" is handled as all-day when fullDay
                // is set, otherwise as an end-only event.
                if (startTime24Format == "1:00" && endTime24Format == "0:00") {
                    Timber.logMessage("CeSE-PT-C", "startTimeConEQUALONe")
                    if (fullDay) {
                        Timber.logMessage("CeSE-LS", "systemOP")
                        fromTillCaseFullDay()
                    } else {
                        Timber.logMessage("CeSE-LS", "SystemQR")
                        onlyTillCase()
                    }
                } else {
                    Timber.logMessage("CeSE-PT-D", "elser")
                    if (fullDay) {
                        fromTillCaseFullDay()
                    } else {
                        fromTillCase()
                    }
                }

            } else {
                // Exactly one of the two times is zero across different dates, so the span is
                // always added as all-day.
                Timber.logMessage("CeSENoneO", "NonCaseELser")
                fromTillCaseFullDay()
            }
        }
    }

    /**
     * Builds a one-day all-day event on startDateTimestamp, marked busy.
     */
    private fun fullDayCase() {
        Timber.logMessage("fuluood", "fullDayCase")
        val startD = java.lang.Long.valueOf(startDateTimestamp.toLong())
        val startTime = Calendar.getInstance()
        // Example: 1,000,000 seconds becomes 1,000,000,000 ms; the end is the same instant one
        // calendar day later.
        startTime.timeInMillis = startD * 1000L
        val endTime = Calendar.getInstance()
        endTime.timeInMillis = startD * 1000L
        // Adding to DAY_OF_MONTH rolls into the next month or year when needed, so the end is
        // always the following day.
        endTime.add(Calendar.DAY_OF_MONTH, 1)

        val calIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION,
                locationString + " " + calendarItem!!.strasse + " " + calendarItem!!.hausnummer
                        + " " + calendarItem!!.plz + " " + calendarItem!!.ort
            )
            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
        startActivity(calIntent)
    }

    /**
     * Begins at the item's start date and time and ends at the last millisecond of the start day
     * in the default time zone.
     */
    private fun onlyFromCase() {
        Timber.logMessage("fuluood", "onlyFromCase")
        val startD = java.lang.Long.valueOf(calendarItem!!.startDatum.toLong())
        val startU = java.lang.Long.valueOf(calendarItem!!.startUhrzeit.toLong())
        calendarItem!!.endeDatum
        calendarItem!!.endeUhrzeit
        val startDateSeconds = java.lang.Long.valueOf(startDateTimestamp.toLong())
        val endDateTime = Calendar.getInstance()
        endDateTime.timeInMillis = startDateSeconds * 1000L

        // Sets 23:59:59.999 on the start day, so an event with no end time stays within that day.
        endDateTime.set(Calendar.HOUR_OF_DAY, 23)
        endDateTime.set(Calendar.MINUTE, 59)
        endDateTime.set(Calendar.SECOND, 59)
        endDateTime.set(Calendar.MILLISECOND, 999)
        val startUTime = helper.getOnly24HTimeNew(startU)
        // The begin time comes from helper, which combines startDatum with the formatted start
        // time; a null formatted time throws here because of !!.
        val startCor = helper.getDateCorrectEventNew(startD, startUTime!!)
        val calIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCor)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTime.timeInMillis)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION,
                locationString + " " + calendarItem!!.strasse + " " + calendarItem!!.hausnummer
                        + " " + calendarItem!!.plz + " " + calendarItem!!.ort
            )
        startActivity(calIntent)
    }

    /**
     * All-day event covering every day from startDatum through endeDatum.
     */
    private fun fromTillCaseFullDay() {
        Timber.logMessage("CaseCheck", "fromTillCaseFullDay")
        val startD = java.lang.Long.valueOf(calendarItem!!.startDatum.toLong())
        val endD = java.lang.Long.valueOf(calendarItem!!.endeDatum.toLong())

        val startTime = Calendar.getInstance()
        startTime.timeInMillis = startD * 1000L
        val endTime = Calendar.getInstance()
        endTime.timeInMillis = endD * 1000L
        // One day is added to the end date, so the end date itself lies inside the all-day range;
        // for a two-day item the end lands at the start of the third day.
        endTime.add(Calendar.DAY_OF_MONTH, 1)

        val calIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION,
                locationString + " " + calendarItem!!.strasse + " " + calendarItem!!.hausnummer
                        + " " + calendarItem!!.plz + " " + calendarItem!!.ort
            )
        startActivity(calIntent)
    }

    /**
     * Ends at the item's end date and time and begins at a fixed time on the start date, since no
     * start time is known.
     */
    private fun onlyTillCase() {
        Timber.logMessage("fuluood", "onlyTillCase")
        val startD = calendarItem!!.startDatum
        val endD = calendarItem!!.endeDatum
        val endU = calendarItem!!.endeUhrzeit
        val startDateSeconds = java.lang.Long.valueOf(startD.toLong())
        val startDateTime = Calendar.getInstance()
        startDateTime.timeInMillis = startDateSeconds * 1000L
        // The begin time is fixed to 07:59:59.999 local time on the start date.
        startDateTime.set(Calendar.HOUR_OF_DAY, 7)
        startDateTime.set(Calendar.MINUTE, 59)
        startDateTime.set(Calendar.SECOND, 59)
        startDateTime.set(Calendar.MILLISECOND, 999)
        val endUTime = helper.getOnly24HTimeNew(endU.toLong())
        // The end time is built from endeDatum and the formatted end time; !! throws if that
        // formatting returned null.
        val endCor = helper.getDateCorrectEventNew(endD.toLong(), endUTime!!)
        val calIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCor)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)
            .putExtra(CalendarContract.Events.EVENT_LOCATION, locationString + " " + calendarItem!!.strasse +
                    " " + calendarItem!!.hausnummer + " " + calendarItem!!.plz + " " +
                    calendarItem!!.ort
            )
        // startActivity throws ActivityNotFoundException if no installed app handles the calendar
        // insert intent, and each case method here makes this call without a try.
        startActivity(calIntent)
    }

    /*
     * Shows one calendar entry's details, with an optional Google map pinned at the event's place and
     * a way to copy the event into the device calendar. initMap asks for the map asynchronously, and
     * onMapReady then centres it, drops one marker built from the stored calendarItem and installs a
     * custom info window adapter. The map-type dialog callbacks switch the map's tiles, record the
     * chosen name and close the dialog shortly after. mapExistenceFlag decides whether the map area is
     * sized and loaded or collapsed. calendarItem must be set before onMapReady or fromTillCase run,
     * since both dereference it with !!.
     */

    /**
     * Opens the system calendar's insert-event screen, pre-filled from calendarItem.
     */
    private fun fromTillCase() {
        Timber.logMessage("fuluood", "fromTillCase")
        val startDatum = calendarItem!!.startDatum
        val startUhrzeit = calendarItem!!.startUhrzeit
        val endDatum = calendarItem!!.endeDatum
        val endUhrzeit = calendarItem!!.endeUhrzeit
        // Start and end times are normalised to 24-hour form before being combined with their
        // dates; both conversions must return non-null or the !! throws.
        val startUhrzeit24 = helper.getOnly24HTimeNew(startUhrzeit.toLong())
        val endUhrzeit24 = helper.getOnly24HTimeNew(endUhrzeit.toLong())
        val beginTime = helper.getDateCorrectEventNew(startDatum.toLong(), startUhrzeit24!!)
        val endTime = helper.getDateCorrectEventNew(endDatum.toLong(), endUhrzeit24!!)
        // The title is also used as the description, and the location joins its parts with single
        // spaces; for example "Hall", "Main", "5", "12345", "Town" gives "Hall Main 5 12345 Town".
        val intent = Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(
                CalendarContract.Events.DESCRIPTION,
                mainTitleIn
            )
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION, locationString + " " + calendarItem!!
                    .strasse + " " + calendarItem!!.hausnummer + " " + calendarItem!!.plz + " " +
                        calendarItem!!.ort
            )
        startActivity(intent)
    }

    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = "STANDARD"
        Timber.logMessage("TimberOut", "onStandardClicked")
        // STANDARD maps to the normal tile type, SATELLITE below to hybrid and GROUNDS to terrain;
        // each needs onMapReady to have set mMap first.
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = "SATELLITE"
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Closes the dialog tagged "dialog" 50 ms later on the thread that built the Handler; if no
     * such fragment exists, nothing happens.
     */
    private fun dismissMapTypeDialog() {
        //dismiss the map type dialog
        val runnable = Runnable {
            val mapViewTypeDialog =
                supportFragmentManager.findFragmentByTag("dialog") as MapViewTypeCustomDialog?
            mapViewTypeDialog?.dismiss()
        }
        val handler = Handler()
        handler.postDelayed(runnable, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = "GROUNDS"
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    private fun mapViewHeight() {
        if (mapExistenceFlag) {
            runOnUiThread {
                // The height is set twice: first on the current params, then on fresh
                // RelativeLayout params that also force full width.
                mapMainRelativeLayout.layoutParams.height =
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()
                val rl = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(
                        this,
                        mainConfig.mapViewHeight
                    )
                )
                mapMainRelativeLayout.layoutParams = rl
                mapMainRelativeLayout.requestLayout()

                // The map fragment's own view gets the same height; requireView throws if the
                // fragment's view has not been created yet.
                val mapFragment =
                    supportFragmentManager.findFragmentById(R.id.calendar_details_map) as SupportMapFragment?
                val fragmentParams = mapFragment!!.requireView().layoutParams
                fragmentParams.height =
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)

                mapFragment.requireView().layoutParams = fragmentParams

                scrollView.setScrollingEnabled(true)
            }
        } else {
            // Without a map the container gets zero height and is hidden, so it takes no space.
            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()
            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")

        if (mapExistenceFlag) {
            val mapFragment =
                supportFragmentManager.findFragmentById(R.id.calendar_details_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        // Clears anything drawn earlier, then starts at the configured default position before
        // moving to the event.
        mMap!!.clear()
        val defaultPosition = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
        Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
        Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPosition, mainConfig.defaultMapZoomLevel))
        mMap!!.uiSettings.isMyLocationButtonEnabled = false
        mMap!!.uiSettings.isCompassEnabled = false

        // Adds 100 pixels of bottom padding to the map's controls and camera area.
        mMap!!.setPadding(0, 0, 0, 100)

        val latitude = calendarItem!!.lat.toDouble()
        val longitude = calendarItem!!.lng.toDouble()
        val newUserPos = LatLng(latitude, longitude)
        // With a street or town the title is split over three lines (place, street and number,
        // postcode and town); otherwise the parts are joined on one line. Both branches use the
        // same snippet and a 210° hue (azure) pin.
        if (calendarItem!!.strasse.isNotEmpty() || calendarItem!!.ort.isNotEmpty()) {
            val marker = MarkerOptions().position(newUserPos)
                .title(
                    calendarItem!!.veranstaltungsort + "\n" + calendarItem!!.strasse + " " + calendarItem!!.hausnummer + "\n" + calendarItem!!.plz + " " + calendarItem!!.ort
                ).snippet(calendarItem!!.veranstalter).icon(BitmapDescriptorFactory.defaultMarker(210f))
            mMap!!.addMarker(marker)
            markerList.add(marker)
        } else {
            val marker = MarkerOptions().position(newUserPos)
                .title(
                    calendarItem!!.veranstaltungsort + " " + calendarItem!!.strasse + " " + calendarItem!!.hausnummer + " " + calendarItem!!.plz + " " + calendarItem!!.ort
                ).snippet(calendarItem!!.veranstalter)
                .icon(BitmapDescriptorFactory.defaultMarker(210f))

            mMap!!.addMarker(marker)
            markerList.add(marker)
        }
        // The camera ends on the event pin at the details zoom level, replacing the default view
        // set above.
        moveCamera(newUserPos, MainConfig().detailsScreenPinZoom)

        // Installed after the marker is added; it applies to every info window opened afterwards.
        val customMarkerInfoWindow = CustomMarkerInfoWindow(this)
        mMap!!.setInfoWindowAdapter(customMarkerInfoWindow)
    }

    /*
     * Runs the location and calendar permission flow on a calendar entry's detail screen, which also
     * receives map, dialog and image slider callbacks. When a permission is missing, a rationale
     * dialog appears first, and only its positive button sends the system request: code 1234 for the
     * two location permissions and code 123 for the two calendar permissions.
     * onRequestPermissionsResult then branches on that code. If a refusal is permanent, a snackbar
     * opens the app's settings page and sets goToSettingsFlag or goToSettingsFlagForCalendar; onResume
     * reads and clears these on return, re-checks the grants and resumes the interrupted action. A
     * location grant leads to getMyLocation, a calendar grant to addEventToDefaultCalendar.
     */

    /**
     * Centres the map on the device's last known position at the configured detail zoom. The
     * lookup is asynchronous, and only a successful task with a non-null Location moves the
     * camera. An unsuccessful task or a null result, as happens when no fix is cached yet, shows
     * the inner location dialog instead. A SecurityException thrown by the lookup is caught and
     * ends the call with no further action.
     */
    private fun getDeviceLocation() {

        try {
            if (mLocationPermissionsGranted) {
                val location = mFusedLocationProviderClient!!.lastLocation
                // Passing the activity as the first argument ties the listener to the activity's
                // lifecycle, so it is removed when the activity stops instead of firing into a
                // stopped screen.
                location.addOnCompleteListener(this@CalendarSingleItemDetailsActivity)
                { task: Task<Location?> ->
                    if (task.isSuccessful && task.result != null) {
                        // The condition above already checked task.result for null, so the !! here
                        // cannot throw.
                        val currentLocation: Location = task.result!!
                        val latitude: Double = currentLocation.latitude
                        val longitude: Double = currentLocation.longitude
                        // The zoom comes from a new MainConfig instance rather than the mainConfig
                        // field.
                        moveCamera(LatLng(latitude, longitude), MainConfig().detailsScreenPinZoom)
                    } else {
                        config.showCustomDialogForInnerLocation(this)
                        Timber.logMessage("toast reform", "nable to get current location")
                    }
                }
            }

        } catch (e: SecurityException) {
        }
    }

    /**
     * Jumps to latLng at the given zoom without animation; throws NullPointerException if mMap has
     * not been assigned yet.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))

    }

    /**
     * Adds the event right away only when both READ_CALENDAR and WRITE_CALENDAR are held. If
     * either is missing, a yes/no dialog comes first. Yes requests both permissions together under
     * code 123, so the answer returns to onRequestPermissionsResult; No only logs. The two
     * branches build the same dialog: one when read access is missing, the other when read is
     * granted but write is not.
     */
    private fun getCalendarPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                addEventToDefaultCalendar()
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                val dialog = CustomAlertDialogFragment.newInstance(
                    mainConfig.alertEventServicesTitle,
                    mainConfig.alertEventServicesMessage,
                    mainConfig.eventServicesActionTitleOne,
                    mainConfig.eventServicesActionTitleTwo,
                    2
                )
                // A failed show, for example after the fragment manager has saved its state, is
                // logged and the listener below is still attached.
                try {
                    dialog.show(supportFragmentManager, "yesNoAlert")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", "$Unit")
                }
                dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                    override fun onYesClicked() {
                        Timber.logMessage("TimberOut", "onYesClicked")
                        // Both permissions are requested in this order, so in the 123 result
                        // grantResults[0] belongs to READ_CALENDAR.
                        ActivityCompat.requestPermissions(
                            this@CalendarSingleItemDetailsActivity,
                            arrayOf(
                                Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR
                            ),
                            123
                        )

                    }

                    // Declining leaves the permissions untouched and the event not added; no retry
                    // is scheduled.
                    override fun onNoClicked() {
                        //denied
                        Timber.logMessage("TimberOut", "onNoClicked")
                    }
                })
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 4")
            val dialog = CustomAlertDialogFragment.newInstance(
                mainConfig.alertEventServicesTitle,
                mainConfig.alertEventServicesMessage,
                mainConfig.eventServicesActionTitleOne,
                mainConfig.eventServicesActionTitleTwo,
                2
            )
            try {
                dialog.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.logMessage("e", "$Unit")
            }
            dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    Timber.logMessage("TimberOut", "onYesClicked")
                    ActivityCompat.requestPermissions(
                        this@CalendarSingleItemDetailsActivity,
                        arrayOf(
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_CALENDAR
                        ),
                        123
                    )

                }

                override fun onNoClicked() {
                    //denied
                    Timber.logMessage("TimberOut", "onNoClicked")
                }
            })
        }

    }

    /**
     * Asks for location only by way of a dialog. When both ACCESS_FINE_LOCATION and
     * ACCESS_COARSE_LOCATION are held, it marks permission as granted and calls getMyLocation.
     * Otherwise it shows the location services dialog, and onOkClicked, the activity's
     * GeneralDialogFragment listener callback, then sends the 1234 request. Either missing
     * permission, fine or coarse, leads to the same dialog.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if (ContextCompat.checkSelfPermission(
                this.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                // The flag is set before getMyLocation runs, so it already matches the two checks
                // that just passed.
                mLocationPermissionsGranted = true
                getMyLocation()
            } else {
                Timber.logMessage("TimberOut", "getLocationPermission: called 4")
                val dialog = GeneralDialogFragment.newInstance(
                    mainConfig.alertLocationServicesTitle,
                    mainConfig.alertLocationServicesMessage,
                    mainConfig.locationServicesActionTitleOne,
                    mainConfig.locationServicesActionTitleTwo
                )
                try {
                    dialog.show(supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.logMessage("e", "$Unit")
                }
            }
        } else {
            Timber.logMessage("TimberOut", "getLocationPermission: called 5")
            val dialog = GeneralDialogFragment.newInstance(
                mainConfig.alertLocationServicesTitle,
                mainConfig.alertLocationServicesMessage,
                mainConfig.locationServicesActionTitleOne,
                mainConfig.locationServicesActionTitleTwo
            )
            // If show fails, the error is only logged and no request is made, because onOkClicked
            // can then never fire.
            try {
                dialog.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.logMessage("e", "$Unit")
            }
        }
    }

    /**
     * Handles three independent returns to this screen, one after the other. Each block clears its
     * own flag before acting, so a later resume without another settings visit does not repeat the
     * check.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, CalendarSingleItemDetailsActivity")

        // settingForLocationFlag is shared through GlobalApplication and dereferenced with !!, so
        // it must be non-null whenever this screen resumes. It is reset before
        // config.canGetLocation is consulted, so getMyLocation runs at most once per set flag.
        if (GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage(
                "GlobalApplication()", " ${GlobalApplication.settingForLocationFlag!!}"
            )
            GlobalApplication.settingForLocationFlag = false
            if (config.canGetLocation(this)) {
                Timber.logMessage("canGetLocation()", " ${GlobalApplication.settingForLocationFlag}")
                getMyLocation()
            }
        }

        // Back from the settings page after a location refusal: with both permissions now granted
        // it resumes getMyLocation; if fine or coarse is still missing it calls
        // locationSavedFalse.
        if (goToSettingsFlag) {
            goToSettingsFlag = false
            if (ContextCompat.checkSelfPermission(
                    this.applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if (ContextCompat.checkSelfPermission(
                        this.applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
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

        // Both calendar permissions must be held to add the event. Otherwise the return is only
        // logged and no dialog is shown again.
        if (goToSettingsFlagForCalendar) {
            goToSettingsFlagForCalendar = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                addEventToDefaultCalendar()
            } else {
                Timber.logMessage("TimberOut", "nop permission")
            }
        }

    }

    /**
     * Requests fine and coarse location together under code 1234. grantResults[0] in the result
     * belongs to ACCESS_FINE_LOCATION.
     */
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            1234
        )
    }

    /**
     * Cancelling leaves mLocationPermissionsGranted unchanged and sends no request.
     */
    override fun onCancelClicked(dialog: GeneralDialogFragment) {
    }

    /**
     * The slider page-change callback is required by ViewPagerEx.OnPageChangeListener but has no
     * effect here.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Location updates are stopped after the superclass has handled destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
    }

    /**
     * Dispatches on the request code: 1234 for location, 123 for calendar; any other code only
     * reaches super and the log. Each branch decides on grantResults[0] alone, which is the first
     * permission in request order. An empty grantResults, which the platform delivers for an
     * interrupted request, leaves the branch's flag false and does nothing else.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            1234 -> {
                // The flag is reset first, so only an explicit grant in this result turns it back
                // on.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.logMessage(
                            "TimberOut",
                            "onRequestPermissionsResult: permission granted"
                        )

                        mLocationPermissionsGranted = true
                        getMyLocation()
                    } else {
                        // On refusal the location is marked as not saved before each requested
                        // permission is classified below.
                        locationSavedFalse()
                        mLocationPermissionsGranted = false
                        Timber.logMessage(
                            "TimberOut",
                            "onRequestPermissionsResult: permission faffiled"
                        )
                        if (!mLocationPermissionsGranted) {
                            var somePermissionsForeverDenied: Boolean = false

                            // Each permission is classified in turn. If a rationale is still
                            // allowed, it is a plain denial. No rationale but granted means that
                            // this permission alone was allowed, and getMyLocation is called. No
                            // rationale and not granted means "don't ask again", which triggers
                            // the snackbar. Example: fine refused with "don't ask again" and
                            // coarse granted calls locationSavedFalse, then getMyLocation, then
                            // shows the settings snackbar.
                            for (permission: String in permissions) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                        this, permission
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
                                            "TimberOut", "set to never ask again  $permission"
                                        )
                                        locationSavedFalse()
                                        somePermissionsForeverDenied = true
                                    }
                                }
                            }
                            if (somePermissionsForeverDenied) {
                                Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                                // The action sets goToSettingsFlag before leaving, so onResume
                                // re-checks location when the user comes back.
                                val snackbar: Snackbar = Snackbar.make(
                                    mainTopCoordinatorLayout,
                                    mainConfig.snackbarLocationMessage, Snackbar.LENGTH_LONG
                                ).setAction(
                                    mainConfig.snackbarLocationBtnTitle, View.OnClickListener {
                                        goToSettingsFlag = true
                                        val intent: Intent =
                                            Intent(Intent.ACTION_VIEW)
                                        intent.action =
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        // The package: URI selects this app's own details page
                                        // under the settings action.
                                        val uri = Uri.parse("package:$packageName")
                                        intent.data = uri
                                        // NEW_TASK opens settings in its own task, and
                                        // EXCLUDE_FROM_RECENTS keeps that task out of the recents
                                        // list.
                                        intent.flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        startActivity(intent)
                                    }
                                )
                                // The message TextView is found by the Material snackbar_text id,
                                // so its line limit can be set to mainConfig.maxLinesSnackBar and
                                // a long message is not cut off.
                                val mView = snackbar.view
                                val mSnackbarActionButton: TextView =
                                    mView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                                mSnackbarActionButton.maxLines = mainConfig.maxLinesSnackBar
                                // The dismiss and show callbacks are empty, so the snackbar's
                                // lifecycle triggers nothing.
                                snackbar.setCallback(object : Snackbar.Callback() {
                                    override fun onDismissed(
                                        transientBottomBar: Snackbar?,
                                        event: Int
                                    ) {
                                    }

                                    override fun onShown(transientBottomBar: Snackbar?) {
                                    }
                                })
                                snackbar.show()

                                /*
                                now when the user returns after changing that permission then get its current
                                location
                                 */
                            }
                        }
                    }
                }
            }
            // Calendar results are classified the same way as location results, but only a "don't
            // ask again" outcome has an effect, the settings snackbar. Plain denials and partial
            // grants are only logged. Because grantResults[0] is READ_CALENDAR, READ granted with
            // WRITE refused still takes the granted path and calls addEventToDefaultCalendar.
            123 -> {
                mCalendarPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")

                        mCalendarPermissionsGranted = true
                        addEventToDefaultCalendar()
                    } else {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not granted")

                        mCalendarPermissionsGranted = false
                        var somePermissionsForeverDenied: Boolean = false

                        // Unlike the location branch, a permission found granted here only logs
                        // and does not retry adding the event.
                        for (permission: String in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this, permission
                                )
                            ) {
                                //denied
                                Timber.logMessage("TimberOut", "denied  $permission")
                            } else {
                                if (ActivityCompat.checkSelfPermission(
                                        this,
                                        permission
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    //allowed
                                    Timber.logMessage("TimberOut", "allowed  $permission")
                                } else {
                                    //set to never ask again
                                    Timber.logMessage(
                                        "TimberOut", "set to never ask again  $permission"
                                    )
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }
                        if (somePermissionsForeverDenied) {
                            Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                            val snackbar: Snackbar = Snackbar.make(
                                mainTopCoordinatorLayout,
                                mainConfig.snackbarCalendarMessage, Snackbar.LENGTH_LONG
                            ).setAction(
                                mainConfig.snackbarCalendarBtnTitle,
                                View.OnClickListener
                                {
                                    // goToSettingsFlagForCalendar makes onResume re-check both
                                    // calendar permissions and add the event on return.
                                    goToSettingsFlagForCalendar = true
                                    val intent: Intent =
                                        Intent(Intent.ACTION_VIEW)
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri =
                                        Uri.parse("package:$packageName")
                                    intent.data = uri
                                    intent.flags =
                                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                    startActivity(intent)
                                }
                            )
                            val mView = snackbar.view
                            val mSnackbarActionButton: TextView =
                                mView.findViewById(com.google.android.material.R.id.snackbar_text) as TextView
                            // The calendar snackbar text gets the same configured line limit as
                            // the location one.
                            mSnackbarActionButton.maxLines = mainConfig.maxLinesSnackBar
                            snackbar.setCallback(object : Snackbar.Callback() {
                                override fun onDismissed(
                                    transientBottomBar: Snackbar?,
                                    event: Int
                                ) {
                                }

                                override fun onShown(transientBottomBar: Snackbar?) {
                                }
                            })
                            snackbar.show()

                        }
                    }
                }
            }
        }
    }
}
