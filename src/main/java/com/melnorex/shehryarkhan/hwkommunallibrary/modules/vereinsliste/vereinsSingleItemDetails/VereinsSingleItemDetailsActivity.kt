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
    private lateinit var mMap: GoogleMap
    internal lateinit var mLocationRequest : LocationRequest
    private var screenWidth = 0
    private var screenHeight = 0
    private var doubleTap: Boolean = false

    private lateinit var curveView: ArcView
    private lateinit var scrollView: LockableNestedScrollView

    private lateinit var sharedPreference: SharedPreference
    private lateinit var vereinsItem:VereinsItemsEntity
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
    private lateinit var webView:WebView
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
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
