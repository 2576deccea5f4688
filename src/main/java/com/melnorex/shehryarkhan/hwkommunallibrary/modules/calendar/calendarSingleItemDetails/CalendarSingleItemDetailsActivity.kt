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
    private val markerList:List<MarkerOptions> =ArrayList()


    private lateinit var webView: WebView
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
    private var dashboardSubmodulesModelDummmy: List<SubmodulesEntity>  = ArrayList()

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


    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView


    //Model classes
    private lateinit var calendarItem: CalendarItems
    // These entity fields are lateinit, so each must be assigned before first read.
    private lateinit var dashboardSubSingleItem: SubmodulesEntity
    private lateinit var dashboardMicrositeItem: MicrositelayoutEntity
    private lateinit var dashboardItem: DashboardEntity



    // Screen width and height stay 0 until they are assigned.
    private var screenWidth=0
    private var screenHeight=0
    // Filled from a fresh MainConfig instance rather than the mainConfig field, with the calendar
    // title as default.
    private var navigationTitle: String =MainConfig().getTitleCalendar()                //Title of app bar for parent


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



}
