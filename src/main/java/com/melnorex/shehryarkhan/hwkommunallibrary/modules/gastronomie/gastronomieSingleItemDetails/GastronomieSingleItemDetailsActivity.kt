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
    private lateinit var webView: WebView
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
    private lateinit var mMap: GoogleMap
    private lateinit var mFusedLocationProviderClient: FusedLocationProviderClient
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
