package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.ChooseCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.LoadingCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the map-ready callback and the listeners of the map-type and image-chooser dialogs,
 * so those dialogs call straight back into this activity through onStandardClicked,
 * onCameraClicked and the other overrides.
 */
class MaengelmeldungsMainActivity: BaseActivityOrientation(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, ChooseCustomDialog.OnChooserDialogClickListener {

    private lateinit var sendButtonTopLinearLayout: LinearLayout
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var nameEditText: EditText
    private lateinit var emailEditText: EditText
    private lateinit var detailsEditText: EditText
    private lateinit var noteTextView: TextView
    /**
     * Together with longitude, this is the pinned location that gets sent. The pair 0.0/0.0 means
     * "no pin": sendDetailsToServer and getMyLocation test both values against 0.0, and clearing
     * the pin resets both to it.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * True while the map is in full-screen mode. The full-screen icon toggles it, and the map-type
     * dialog reads it to choose between the fixed configured position and a position next to the
     * icon.
     */
    private var doubleTap: Boolean = false

    private lateinit var mapTypeMenuIconImageView: ImageView
    private lateinit var mapFullScreenIconImageView: ImageView
    private lateinit var mapUserLocationIconImageView: ImageView
    private lateinit var mapRemoveMarkerIconImageView: ImageView
    private lateinit var recyclerViewMainRelativeLayout: RelativeLayout
    private lateinit var mapMainRelativeLayout: RelativeLayout
    /**
     * Holds the file path of the most recent gallery image read in getPathFromURI. The form reset
     * sets it back to an empty string.
     */
    lateinit var imagePath: String
    /**
     * Holds the current map type as one of the STANDARD, SATELLITE or GROUNDS constants. It is
     * passed to MapViewTypeCustomDialog so the dialog can mark the active choice, and the three
     * map-type callbacks update it.
     */
    private var selectedTypeMapView: String = STANDARD

    private lateinit var imagesRecyclerView: RecyclerView
    lateinit var addImageIconImageView: ImageView
    /**
     * Assigned only in imageRecyclerViewSet, and only when at least one image exists. A new
     * adapter is built on each of those calls.
     */
    lateinit var adapter: MaengelmeldungsListAdapter
    /**
     * Created with default settings in initView. Its priority and intervals are set in
     * getMyLocation just before it is used for location updates.
     */
    internal lateinit var mLocationRequest: LocationRequest

    private val mainConfig = MainConfig()
    private val config = AppConfig()

    private val helper = HelperDate()

    /**
     * This flag and the next one are set by the snackbar action before the app settings screen
     * opens. onResume reads each one once, clears it and checks the permission again.
     */
    private var goToSettingsFlagCamera = false
    private var goToSettingsFlagGallery = false

    /**
     * Set to true and never changed in this class. It gates initMap and the normal-height branch
     * of mapViewHeight.
     */
    private var mapExistenceFlag: Boolean = true

    /**
     * Stays null until onMapReady runs. Listeners that use mMap!! therefore depend on the map
     * having loaded before the user taps them.
     */
    private var mMap: GoogleMap? = null
    private var mLocationPermissionsGranted = false
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * screenSize fills this field and screenWidth from the display metrics. The full-screen map
     * uses screenHeight in raw pixels.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0
    /**
     * Receives the "noEmailApp" extra from the no-email-app notification. Tapping the dialog's yes
     * button resets it to an empty string when it equals "noEmailApp".
     */
    private var noEmailString: String = ""
    var geocoder: Geocoder? = null
    private var outputFileUri: Uri? = null
    /**
     * Path of the file the camera app writes into. createImageFile sets it, and the camera branch
     * of onActivityResult decodes it.
     */
    private lateinit var currentPhotoPath: String
    /**
     * Gets a path appended for each image decoded from the gallery. Camera images add nothing
     * here, and the form reset clears it.
     */
    private val imagesPathList = mutableListOf<String>()
    /**
     * The one list behind both the thumbnail adapter and the upload. imageRecyclerViewSet trims it
     * to at most four entries, and sentFormToServer encodes every bitmap in it.
     */
    val imagesBitmapList = mutableListOf<Bitmap>()
    private val base64ArrayImage = mutableListOf<String>()
    private var addImageBtnFlag: Boolean = false
    private var goToSettingsFlag: Boolean = false
    private lateinit var sharedPreference: SharedPreference
    /**
     * Registered for NoEmailAppFound in onCreate and removed in onDestroy. It stores the optional
     * "noEmailApp" extra and then shows the error dialog even when that extra is missing.
     */
    private val noEmailAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val noEmailApp = intent.getStringExtra("noEmailApp")
            noEmailApp?.let { noEmailString = it }
            showNoEmailAppErrorDialog()
            Timber.logMessage("TimberOut", "noEmailApp" + noEmailApp)
        }
    }

    /**
     * Threshold used by checkMediaAccessLevel. If fewer images than this are visible through
     * MediaStore, the limited-access path runs; otherwise the gallery opens directly. For example,
     * 12 visible images take the limited path, while 45 open the picker directly.
     */
    private val EXPECTED_MEDIA_THRESHOLD = 30
    /**
     * Receives the map that MyNetworkTask.onPostExecute posts as ServerSuccess, with the status
     * title under the SUCCESS key and the status text under the TEXT_TWO key.
     */
    private val successServerResponseReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            // Both values are either the server's status title and text or the NO_STATUS_AVAILABLE
            // placeholder that onPostExecute writes when the response had no such fields.
            val result = intent.getStringExtra(SUCCESS)
            val textTwoOrTitle = intent.getStringExtra(TEXT_TWO)

            Timber.logMessage("ResponseReceiver", "result$result")

            // Both values stay at the placeholder when the response could not be parsed as JSON or
            // had no "status" object. For example, the "null" string that doInBackground returns
            // after an exception fails to parse, so the "server not reached" dialog appears and
            // the form is kept.
            if(result == NO_STATUS_AVAILABLE && textTwoOrTitle == NO_STATUS_AVAILABLE) {
                Timber.logMessage("onReceive", "FailServerResponseReceiver")
                showErrorDialog(mainConfig.titleMaengleFailureAlert, mainConfig.messageMaengleAlertServerNotReach)
            } else if(result == SUCCESS) {
                Timber.logMessage("SUCCESS", "server response failed but $SUCCESS")
            } else {
                Timber.logMessage("TimberOut", "urlIn: " + SUCCESS)
                // Any other title is shown as the dialog title, with the status text as the
                // message, and the whole form is then reset. Both values are non-null at this
                // point because onPostExecute always puts strings under both keys.
                showErrorDialog(result!!, textTwoOrTitle!!)

                // From here to the end of the branch, every piece of user input is reset: the
                // terms checkbox, the three text fields, the image lists, the photo path, the map
                // marker and the pinned coordinates.
                termsCheckBox.isChecked = false

                emailEditText.setText("")
                nameEditText.setText("")
                detailsEditText.setText("")

                imagePath = ""
                imagesPathList.clear()
                imagesBitmapList.clear()
                // adapter is lateinit and is only assigned in imageRecyclerViewSet, so it is
                // notified only once it has been assigned.
                if (::adapter.isInitialized) {
                    adapter.notifyDataSetChanged()
                }
                base64ArrayImage.clear()
                currentPhotoPath = ""
                // Removes the pin and zeroes the coordinates in the same way as the remove-marker
                // icon. This call expects the map to have finished loading.
                mMap!!.clear()
                latitude = 0.0
                longitude = 0.0
                // The image list is now empty, so the add icon is shown again;
                // imageRecyclerViewSet hides it whenever images exist.
                addImageIconImageView.visibility = View.VISIBLE
            }
        }
    }

    private lateinit var termsNoticeMainRelativelayout: RelativeLayout
    private lateinit var termsTitleTextView: TextView
    private lateinit var termsCheckBox: CheckBox
    private lateinit var termsNoticeDetailsTextView: TextView

    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null

    var baseUrl: String = ""
    private var navigationTitle: String = ""

    private val emailHelper = EmailComposer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.maengelmeldungs_main_activity)

        sharedPreference = SharedPreference(this)



        // DASHBOARD_ITEM is a required extra: the non-null cast throws if it is missing, and
        // everything below reads dashboardItem with !!.
        dashboardItem = intent?.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("baseUrl Not NUkkl", "$baseUrl ${this.javaClass.name}")

// microsite
        if(dashboardItem!!.microsite) {
            // For a microsite, baseUrl stays empty here and is expected to come from the submodule
            // extra read next.
            Timber.logMessage("baseUrl must be from Submodule", this.javaClass.name)
        } else {
            baseUrl = dashboardItem!!.url.toString()
        }

        // This extra is optional. When present, its url replaces whatever baseUrl was set above,
        // whether or not the dashboard item is a microsite.
        dashboardSubSingleItem = intent?.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity?
        dashboardSubSingleItem?.let { subSingleItemEntity ->
            baseUrl = subSingleItemEntity.url.toString()
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + subSingleItemEntity.navTitle + this.javaClass.name)
        } ?: run {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + this.javaClass.name)
        }



        // When a microsite extra is present, the title and URL come from the submodule if there is
        // one; with no submodule, navigationTitle stays empty. Without a microsite extra, the
        // title comes from the dashboard item.
        intent?.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let {
            dashboardMicrositeItem = it as MicrositelayoutEntity
            dashboardSubSingleItem?.let { subsingle ->
                navigationTitle = subsingle.navTitle
                baseUrl = subsingle.url.toString()
            }
            Timber.logMessage("dashboardMicrositeItem is Micro", dashboardMicrositeItem!!.title + this.javaClass.name)
        } ?: run {
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("dashboardMicrositeItem is null", this.javaClass.name)
        }

        // At this point baseUrl is resolved in this order: the submodule URL if a submodule was
        // passed, otherwise the dashboard URL for a non-microsite item, otherwise an empty string.
        Timber.logMessage("baseUrl", "$baseUrl ${this.javaClass.name}")

        // Both receivers are tied to this activity. onDestroy removes both observers.
        NotificationCenter.addObserver(this, NotificationType.ServerSuccess, successServerResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)

        // Must run after both dashboard entities are read, because tintString picks from them. The
        // stored string is later passed to Color.parseColor many times, which throws
        // IllegalArgumentException for text it cannot parse.
        GlobalApplication.maengelTintColor = tintString()

        // initView reads GlobalApplication.maengelTintColor, so it has to come after the
        // assignment above.
        initView()

    }

    /**
     * Chooses the tint colour in this order: the submodule's subTintcolor, then the dashboard
     * item's tintcolor, then AppConfig's default hex. For example, with no submodule and a
     * dashboard tint of "#1A73E8", the method returns "#1A73E8".
     */
    private fun tintString(): String {
        var tintString: String
        dashboardSubSingleItem?.let { subSingleItem ->
            tintString = subSingleItem.subTintcolor.toString()
        } ?: run {
            dashboardItem?.let { item ->
                tintString = item.tintcolor.toString()
            } ?: run {
                tintString = AppConfig().defaultTintColorHex
            }
        }
        return tintString
    }

    /**
     * Binds every view, applies the tint colour, sets up the toolbar, starts loading the map,
     * creates the location client, and attaches all click, touch and focus listeners. Finally it
     * settles the server URL and fills in the terms text.
     */
    private fun initView() {
        mainTopCoordinatorLayout = findViewById(R.id.maengel_main_top_coordinator_layout)
        val toolbar: Toolbar = findViewById(R.id.maengel_toolbar)
        val mapTransparentView: View = findViewById(R.id.maengel_map_transparent_view)
        scrollView = findViewById(R.id.maengel_nestedScrollView)
        mapMainRelativeLayout = findViewById(R.id.maengel_map_main_relativeLayout)

        mapTypeMenuIconImageView = findViewById(R.id.maengel_map_type_button_imageView)
        mapFullScreenIconImageView = findViewById(R.id.maengel_map_full_button_imageView)
        mapUserLocationIconImageView = findViewById(R.id.maengel_map_find_me_button_imageView)
        mapRemoveMarkerIconImageView = findViewById(R.id.maengel_map_remove_marker_button_imageView)

        nameEditText = findViewById(R.id.maengel_name_editText)
        emailEditText = findViewById(R.id.maengel_email_editText)
        detailsEditText = findViewById(R.id.maengel_details_editText)

        noteTextView = findViewById(R.id.maengel_note_text_textView)

        sendButtonTopLinearLayout = findViewById(R.id.maengel_send_button_linearLayout)

        addImageIconImageView = findViewById(R.id.maengel_add_image_button_imageView)
        imagesRecyclerView = findViewById(R.id.maengel_image_recyclerView)
        recyclerViewMainRelativeLayout = findViewById(R.id.maengel_image_recyclerView_relativeLayout)


        termsNoticeMainRelativelayout = findViewById(R.id.maengel_terms_relativeLayout)
        termsTitleTextView = findViewById(R.id.maengel_terms_title_textView)
        termsCheckBox = findViewById(R.id.maengel_terms_checkBox)
        termsNoticeDetailsTextView = findViewById(R.id.maengel_terms_notice_details_textView)

        // Colours the checkbox with the same tint string as the rest of the screen. A value that
        // is not a valid colour string makes parseColor throw at this point.
        termsCheckBox.buttonTintList = ColorStateList.valueOf(Color.parseColor(GlobalApplication.maengelTintColor))

        nameEditText.background.setColorFilter(Color.parseColor(GlobalApplication.maengelTintColor), PorterDuff.Mode.SRC_ATOP)

        // The default LocationRequest is configured only in getMyLocation's fallback branch,
        // before requestLocationUpdates uses it.
        mLocationRequest = LocationRequest()

        // Must run before the full-screen toggle, which computes the enlarged map height from
        // screenHeight.
        screenSize()

        noteTextView.text = mainConfig.noteForMaengelmeldung

        setSupportActionBar(toolbar)
        if(supportActionBar != null) {
            val actionBar: ActionBar? = supportActionBar
            setSupportActionBar(toolbar)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        if(supportActionBar != null) {
            val actionBar: ActionBar? = supportActionBar
            setSupportActionBar(toolbar)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            // Makes the title and subtitle text black and puts navigationTitle in the action bar.
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = navigationTitle
            // Casts the toolbar's first child to a TextView to enlarge the title. This relies on
            // the title TextView being child 0 once the title is set; any other first child makes
            // the cast throw.
            val textView: TextView = toolbar.getChildAt(0) as TextView
            textView.textSize = 18f
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The navigation icon exists only after setDisplayHomeAsUpEnabled(true), so the null check
        // covers a toolbar that has no back arrow.
        val backArrow: Drawable? = toolbar.navigationIcon
        if(backArrow != null) backArrow.setColorFilter(Color.parseColor(GlobalApplication.maengelTintColor), PorterDuff.Mode.SRC_ATOP)

        // getMapAsync returns at once, and mMap stays null until onMapReady.
        initMap()

        // Created after initMap. Only getMyLocation and stopLocationUpdates use this client.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        mapTypeMenuIconImageView.setColorFilter(Color.parseColor((GlobalApplication.maengelTintColor)))
        mapTypeMenuIconImageView.setOnClickListener {

            Timber.logMessage("TimberOut", "mapTypeMenuIconImageView tapped")

            val mapTypeCustomDialog = MapViewTypeCustomDialog()

            var dialogFragment: MapViewTypeCustomDialog? = null

            // In full-screen mode the dialog goes to the fixed position from MainConfig. Otherwise
            // it is placed next to the icon, at x = 30 and y = the icon's top minus 105 pixels; an
            // icon whose top is 600 px puts the dialog at y = 495.
            if(doubleTap) {
                dialogFragment = MapViewTypeCustomDialog.newInstance(
                    mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle, selectedTypeMapView, mainConfig.windowPositionX, mainConfig.windowPositionY
                )
            } else {

                val target = Rect()

                // Fills target with the icon's visible bounds in screen coordinates, so target.top
                // is the value the dialog position is based on.
                mapTypeMenuIconImageView.getGlobalVisibleRect(target)

                Timber.logMessage("scrollView.childCount", scrollView.childCount.toString())

                Timber.logMessage("position", target.right.toString())
                Timber.logMessage("position", target.top.toString())

                dialogFragment = MapViewTypeCustomDialog.newInstance(
                    mainConfig.mapTypeTitle,
                    mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle,
                    mainConfig.mapTypeGroundsTitle, selectedTypeMapView, 30, target.top - 105
                )

            }

            // show can throw, for example when the fragment manager has already saved its state.
            // The exception is logged, so a tap never crashes the screen.
            try {
                dialogFragment?.show(
                    supportFragmentManager, "dialog"
                )
            } catch (e: Exception) {
                Timber.logMessage("e", e.printStackTrace().toString())
            }
        }

        mapFullScreenIconImageView.setColorFilter(Color.parseColor((GlobalApplication.maengelTintColor)))
        mapFullScreenIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapFullScreenIconImageView tapped")
            // The icon toggles the map size. When the map is already enlarged, this restores the
            // configured height and scrolls to the bottom; otherwise it enlarges the map to
            // screenHeight - 120 pixels and locks the scroll view.
            if (doubleTap) {

                // mapViewHeight restores the configured height, adds back the BELOW rule and
                // re-enables scrolling.
                mapViewHeight()

                doubleTap = false
                // The full scroll is posted so that it runs after the height change has been laid
                // out. The smooth scroll on the next line starts right away.
                scrollView.post {
                    scrollView.fullScroll(View.FOCUS_DOWN)
                }
                scrollView.smoothScrollTo(0, scrollView.bottom)

                // Returns the bottom map padding to the 10 px that onMapReady sets, undoing the
                // 200 px used while the map is enlarged.
                mMap!!.setPadding(0, 0, 0, 10)

            } else {

                runOnUiThread {

                    mMap!!.setPadding(0, 0, 0, 200)

                    mapMainRelativeLayout.layoutParams.height = helper.pixelsToDps(
                        this@MaengelmeldungsMainActivity,
                        screenHeight - 120
                    )
                    mapMainRelativeLayout.layoutParams.height = (screenHeight - 120)
                    mapMainRelativeLayout.requestLayout()

                    // The new LayoutParams replace the old ones, so they drop the BELOW rule,
                    // which mapViewHeight adds back. For example, a 2000-pixel-tall screen gives a
                    // map height of 1880 px.
                    val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (screenHeight - 120)
                    )
                    mapMainRelativeLayout.layoutParams = params
                    mapMainRelativeLayout.requestLayout()

                    // The map fragment's own view is made as tall as the whole screen. The !!
                    // assumes the fragment exists and already has a view.
                    val mapFragment =
                        supportFragmentManager.findFragmentById(R.id.maengel_map) as SupportMapFragment?
                    val layoutParams: ViewGroup.LayoutParams = mapFragment?.view!!.layoutParams
                    layoutParams.height = screenHeight
                    mapFragment.view!!.layoutParams = layoutParams

                    scrollView.fullScroll(View.FOCUS_UP)
                    scrollView.smoothScrollTo(0, 0)
                    // Locks the scroll view so that drags go to the map while it is enlarged.
                    // mapViewHeight turns scrolling back on.
                    scrollView.setScrollingEnabled(false)

                }

                // The click runs on the UI thread, where runOnUiThread executes its block at once,
                // so the layout change has already happened when the flag flips.
                doubleTap = true
            }
        }

        mapUserLocationIconImageView.setColorFilter(Color.parseColor((GlobalApplication.maengelTintColor)))
        mapUserLocationIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapUserLocationIconImageView tapped")
            // Leads to getMyLocation once both location permissions are granted; otherwise it
            // leads to an explanation dialog.
            getLocationPermission()
        }

        mapRemoveMarkerIconImageView.setColorFilter(Color.parseColor((GlobalApplication.maengelTintColor)))
        mapRemoveMarkerIconImageView.setOnClickListener {
            Timber.logMessage("TimberOut", "mapRemoveMarkerIconImageView tapped")
            // clear removes every marker, and the zeroed coordinates mean "no location" to
            // sendDetailsToServer and getMyLocation.
            mMap!!.clear()
            latitude = 0.0
            longitude = 0.0
        }

        // Any touch on the scrolling area drops focus from all three fields and hides the
        // keyboard. Returning false lets the scroll view still handle the gesture.
        scrollView.setOnTouchListener { _, _ ->
            nameEditText.clearFocus()
            emailEditText.clearFocus()
            detailsEditText.clearFocus()
            hideKeyboard()
            return@setOnTouchListener false
        }

        // Keeps the scroll view from taking over touch gestures meant for the map
        mapTransparentView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // While a finger is down or moving on the map, the parent is told not to
                    // intercept touches; lifting the finger releases that. Returning false passes
                    // each event on to the map underneath.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
                return false
            }
        })

        // A focused field is scrolled so that its bottom edge, plus 5 px, is in view. The other
        // two fields below do the same.
        nameEditText.setOnFocusChangeListener { _, b ->
            if(b) {
                scrollView.smoothScrollTo(0, nameEditText.bottom + 5)
            }
        }
        emailEditText.setOnFocusChangeListener { _, b ->
            if(b) {
                scrollView.smoothScrollTo(0, emailEditText.bottom + 5)
            }
        }
        detailsEditText.setOnFocusChangeListener { _, b ->
            if(b) {
                scrollView.smoothScrollTo(0, detailsEditText.bottom + 5)
            }
        }

        // Limits the name and email fields to a single line each; the details field keeps its
        // layout setting.
        nameEditText.setLines(1)
        emailEditText.setLines(1)

        // Both fields get the clear icon and tap-to-clear behaviour from the extension defined
        // further down.
        nameEditText.setupClearButtonWithAction()
        emailEditText.setupClearButtonWithAction()

        sendButtonTopLinearLayout.setBackgroundColor(Color.parseColor((GlobalApplication.maengelTintColor)))

        // sendDetailsToServer checks the fields before anything is sent.
        sendButtonTopLinearLayout.setOnClickListener {
            sendDetailsToServer()
        }

        addImageIconImageView.setColorFilter(Color.parseColor((GlobalApplication.maengelTintColor)))
        // Resets the add-image flag and opens the camera/gallery chooser, whose buttons call back
        // into onCameraClicked, onGalleryClicked and onCancelClicked.
        addImageIconImageView.setOnClickListener {
            addImageBtnFlag = false
            openImageIntent()
        }

        // Chooses the upload URL: the microsite's maengelCityUrl when a microsite item was passed
        // (the !! asserts it is set), otherwise the global layout URL. MyNetworkTask reads
        // maengelCityUrlHold, so this must run before any send.
        if (dashboardMicrositeItem != null) {
            GlobalApplication.maengelCityUrlHold = dashboardMicrositeItem!!.maengelCityUrl!!
        } else {
            GlobalApplication.maengelCityUrlHold = GlobalApplication.maengelCityUrlLayout
        }

        Log.e("serverFirstUrl", "maengelCityUrlHoldFirst: " + GlobalApplication.maengelCityUrlHold)

        // Runs last, because it needs the terms views bound above and the microsite item read in
        // onCreate.
        termsNoticeDetails()
    }

    /**
     * Colours and fills the terms section. The details text comes from AppConfig.termsDetailsText
     * with the city name and email, taken from the microsite item if there is one and from the
     * layout globals otherwise. Links in that text open the email composer, and tapping the title
     * toggles the checkbox.
     */
    private fun termsNoticeDetails() {
        termsTitleTextView.setTextColor(Color.parseColor( GlobalApplication.maengelTintColor))
        termsTitleTextView.text = mainConfig.termsTitleString


        if (dashboardMicrositeItem != null) {
            termsNoticeDetailsTextView.text = config.termsDetailsText(dashboardMicrositeItem!!.maengelCityName!!, dashboardMicrositeItem!!.maengelCityEmail!!)
        } else {
            termsNoticeDetailsTextView.text = config.termsDetailsText(GlobalApplication.maengelCityNameLayout, GlobalApplication.maengelCityEmailLayout)
        }
        termsNoticeDetailsTextView.setLinkTextColor(Color.parseColor( GlobalApplication.maengelTintColor))

        // Link Click Listener
        termsNoticeDetailsTextView.handleUrlClicks { url ->
            Timber.logMessage("zubi", "click on found span: $url")
            // The clicked URL itself is not used. The composer always opens for the city email
            // from the same source that filled in the text.
            if (dashboardMicrositeItem != null) {
                emailHelper.emailOpenInDefault(this, dashboardMicrositeItem!!.maengelCityEmail!!)
            } else {
                emailHelper.emailOpenInDefault(this,GlobalApplication.maengelCityEmailLayout)
            }
        }


        // Lets the user accept the terms by tapping the title as well as the checkbox.
        termsTitleTextView.setOnClickListener {
            Timber.logMessage("termsTitleTextView", "termsTitleTextView:setOnClickListener")
            termsCheckBox.isChecked = !termsCheckBox.isChecked
        }

    }

    /**
     * Copies the current text, swaps each URLSpan for a ClickableSpan over the same range that
     * hands the span's URL to onClicked, then sets the copy back as the text. Only URLSpans
     * already present in the text are affected; text without them is set back unchanged.
     * LinkMovementMethod is needed for the spans to receive clicks at all.
     */
    fun TextView.handleUrlClicks(onClicked: ((url: String) -> Unit)? = null) {
        val spannableStringBuilder = SpannableStringBuilder.valueOf(text)
        spannableStringBuilder.getSpans(0, spannableStringBuilder.length, URLSpan::class.java)?.let { urlSpansArr ->
            for (span in urlSpansArr) {
                spannableStringBuilder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClicked?.invoke(span.url)
                    }
                }, spannableStringBuilder.getSpanStart(span), spannableStringBuilder.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // Removing the original URLSpan stops its own click action, which would open the
                // URL with an ACTION_VIEW intent. That leaves the callback as the only thing a tap
                // does.
                spannableStringBuilder.removeSpan(span)
            }
        }
        setText(spannableStringBuilder)
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Shows the "no email app" alert. Its yes button only resets noEmailString when it holds
     * "noEmailApp", and no button does anything else.
     */
    private fun showNoEmailAppErrorDialog() {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertEmailServicesTitle,
            mainConfig.alertEmailServicesMessage, mainConfig.emailServicesActionTitleOne, mainConfig.emailServicesActionTitleTwo, 2)
        try {
            customDialogFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                if (noEmailString == "noEmailApp") {
                    noEmailString = ""
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Gives the thumbnail container wrap-content size and places it below the note border view.
     * Because the params are replaced outright, any earlier size or rules on it are discarded.
     */
    private fun changeHeightOfRecyclerView() {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.BELOW, R.id.maengel_note_border_textView7)
        recyclerViewMainRelativeLayout.layoutParams = params
        recyclerViewMainRelativeLayout.requestLayout()
    }

    /**
     * Called after every onActivityResult. When there are images, it hides the add icon (the
     * adapter's own add control takes over), caps the list at four and attaches a new horizontal
     * adapter. For example, two existing images plus three new gallery picks give five, so the
     * notice appears and the fifth bitmap is dropped.
     */
    private fun imageRecyclerViewSet() {
        Timber.logMessage("afterRecyclerViewSet", imagesBitmapList.size.toString())
        if(imagesBitmapList.isEmpty().not()) {

            addImageIconImageView.visibility = View.GONE

            val layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL,
                false
            )
            imagesRecyclerView.layoutManager = layoutManager
            if (imagesBitmapList.size > 4) {

                showMaximumImageNoteDialog()

                // subList(4, size).clear() removes index 4 onward from the backing list, keeping
                // the first four bitmaps in the order they were added.
                imagesBitmapList.subList(4, imagesBitmapList.size).clear()
                Timber.logMessage(
                    "after", imagesBitmapList.size.toString()
                )
            }

            // The adapter gets the same list instance, so a removeAt on imagesBitmapList shows up
            // after notifyDataSetChanged without building a new adapter.
            adapter = MaengelmeldungsListAdapter(this@MaengelmeldungsMainActivity, imagesBitmapList, object: MaengelmeldungsListAdapter.MaengelAdapterListener {
                override fun addImageViewOnClick(v: View, position: Int) {
                    Timber.logMessage("add", "clicked")
                    openImageIntent()
                }

                override fun removeImageViewOnClick(v: View, position: Int) {
                    Timber.logMessage("remove", "clicked")
                    showRemoveImageNoticeDialog(position)
                }

            }, dashboardItem)
            imagesRecyclerView.adapter = adapter

            changeHeightOfRecyclerView()

        } else {
            // With no images, the standalone add icon is the only way to add one.
            addImageIconImageView.visibility = View.VISIBLE
        }
    }

    override fun onCameraClicked(dialog: ChooseCustomDialog) {
        Timber.logMessage("onCameraClicked", "onCameraClicked")
        // Records that an image source was chosen, then checks the camera permission before
        // opening the camera.
        addImageBtnFlag = true
        getCameraPermissions()
    }

    override fun onGalleryClicked(dialog: ChooseCustomDialog) {
        Timber.logMessage("onGalleryClicked", "onGalleryClicked")
        addImageBtnFlag = true
        getGalleryPermission()
    }

    override fun onCancelClicked(dialog: ChooseCustomDialog) {
        Timber.logMessage("onCancelClicked", "onCancelClicked")
        addImageBtnFlag = false
        // The tag "dialog" is shared by the chooser, the map-type dialog and the loading dialog,
        // so this cast assumes the chooser is the fragment currently held under that tag.
        val dialog: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (dialog != null) {
            (dialog as ChooseCustomDialog).dismiss()
        }
    }

    /**
     * The permission is checked through the package manager. If it is not granted, or the check
     * throws, an explanation dialog appears whose yes button requests it; if it is granted, the
     * camera opens directly.
     */
    private fun getCameraPermissions() {
        try {
            if(packageManager.checkPermission(Manifest.permission.CAMERA, packageName) != PackageManager.PERMISSION_GRANTED) {

                Timber.logMessage("Permission", "Camera Permission error33333")
                showCustomDialogForCamera()
            } else {

                goToCamera()
            }

        } catch (e: Exception) {
            Timber.logMessage("Permission", "Camera Permission error222")
            showCustomDialogForCamera()
            e.printStackTrace()
        }
    }

    /**
     * On API levels above 32, READ_MEDIA_IMAGES is checked, and when it is not granted, the
     * "ADD_GALERY_PERMISSION" value saved by onRequestPermissionsResult decides the path: "true"
     * goes to the media-count check, while "false" or no value shows the request dialog. Older
     * levels check READ_EXTERNAL_STORAGE. The string arguments are tags that are only logged.
     */
    private fun getGalleryPermission() {
        try {
            Timber.logMessage("chePer", "4096")
            if (Build.VERSION.SDK_INT > 32) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {

                    if(sharedPreference.getValueString("ADD_GALERY_PERMISSION") != null) {
                        Timber.logMessage("ADD_GALLERY_PERM_GET", sharedPreference.getValueString("ADD_GALERY_PERMISSION").toString())
                        if(sharedPreference.getValueString("ADD_GALERY_PERMISSION") == "true") {
                            checkMediaAccessLevel()
                        } else {
                            showCustomDialogForGallery("northCFDRTT")
                        }
                    } else {
                        Timber.logMessage("ADD_GALLERY_GET_2", sharedPreference.getValueString("ADD_GALERY_PERMISSION").toString())
                        showCustomDialogForGallery("northTZ")
                    }

                } else {
                    goToGallery("westZUTU")
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showCustomDialogForGallery("northNSS")
                } else {
                    goToGallery("westMNBV")
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            showCustomDialogForGallery("northUZZZ")
        }
    }

    /**
     * Counts the images MediaStore returns to this app. A count at or above
     * EXPECTED_MEDIA_THRESHOLD opens the picker directly. A lower count, zero, or a null cursor
     * goes through showLimitedAccessDialog, which also opens the picker, so every path ends in
     * goToGallery and only the logged tag differs.
     */
    private fun checkMediaAccessLevel() {
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME)
        val selection = null
        val selectionArgs = null
        val sortOrder = null

        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )

        // use closes the cursor after the count is read, including when a branch throws.
        cursor?.use {
            if (it.count > 0) {
                if (it.count < EXPECTED_MEDIA_THRESHOLD) {
                    showLimitedAccessDialog()
                } else {
                    goToGallery("westASER")
                }
            } else {
                showLimitedAccessDialog()
            }
        } ?: showLimitedAccessDialog() // If cursor is null, show limited access dialog
    }


    /**
     * Logs and then opens the gallery picker. It does not show a dialog.
     */
    private fun showLimitedAccessDialog() {
        Timber.logMessage("Gallery", "showLimitedAccessDialog")
        goToGallery("southZWU")
    }

    /**
     * Starts the camera only if some app resolves ACTION_IMAGE_CAPTURE and the output file could
     * be created; in every case the chooser is dismissed afterwards. EXTRA_OUTPUT makes the camera
     * app write the full-size image into that file, which is why onActivityResult decodes
     * currentPhotoPath rather than the result intent.
     */
    private fun goToCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                Timber.logMessage("IOException", ex.printStackTrace().toString())
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".provider", and it must match a
                // FileProvider declared in the manifest with a path that covers the Pictures
                // directory; otherwise getUriForFile throws.
                val photoURI: Uri = FileProvider.getUriForFile(
                    this,
                    application.packageName + ".provider",
                    photoFile
                )
                Timber.logMessage("application.packageName", application.packageName)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(
                    takePictureIntent,
                    PICK_IMAGE_CAMERA
                )
            }
        }
        dismissChooser()
    }

    /**
     * Opens the system content picker for any image type, with multiple selection allowed. The
     * result comes back under PICK_IMAGE_GALLERY, as clipData for several items or as plain data
     * for one. The path argument is only logged.
     */
    private fun goToGallery(path: String) {
        Timber.logMessage("goToFuncGallery", "galleryCalled:$path")
        val galleryIntent = Intent()
        galleryIntent.type = "image/*"
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        galleryIntent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(
            galleryIntent,
            PICK_IMAGE_GALLERY
        )
        dismissChooser()
    }

    /**
     * Closes whatever fragment is under the "dialog" tag, cast as the chooser. This is called
     * after launching the camera or gallery and when a permission is permanently denied.
     */
    private fun dismissChooser() {
        val dialog: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (dialog != null) {
            (dialog as ChooseCustomDialog).dismiss()
        }
    }

    // Choose Image Dialog Box
    private fun openImageIntent() {
        // Shown under the tag "dialog", which dismissChooser and onCancelClicked look up later.
        val chooseCustomDialog = ChooseCustomDialog.newInstance(
            mainConfig.titleDialog,
            mainConfig.cameraTitle, mainConfig.galleryTitle, mainConfig.cancelDialog
        )
        try {
            chooseCustomDialog.show(
                supportFragmentManager, "dialog"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
    }

    /**
     * Sets the starting camera position. When both location permissions are granted and the global
     * user position is not 0.0/0.0, the camera goes there; in every other case it goes to the
     * configured default coordinates. All three branches use the zoom level from MainConfig.
     */
    private fun mapViewSet() {
        if(ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if(ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "permission granted")
                val uLatitude: Double? = GlobalApplication.userLatitude
                val uLongitude: Double? = GlobalApplication.userLongitude
                Timber.logMessage("lat", uLatitude.toString())
                Timber.logMessage("lng", uLongitude.toString())
                // 0.0 is the value locationSavedFalse writes, so it stands for "no known user
                // position" here.
                if(uLatitude != 0.0 && uLongitude != 0.0) {
                    moveCamera(LatLng(GlobalApplication.userLatitude!!, GlobalApplication.userLongitude!!), MainConfig().mangelmeldungDefaultMapZoomLevel)
                } else {
                    val defaultLatLng = LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude)
                    Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
                    Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
                    moveCamera(defaultLatLng, MainConfig().mangelmeldungDefaultMapZoomLevel)
                }
            } else {
                moveCamera(LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude), MainConfig().mangelmeldungDefaultMapZoomLevel)
                Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
                Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
                Timber.logMessage("TimberOut", "not granted")
            }
        } else {
            moveCamera(LatLng(mainConfig.defaultLatitude, mainConfig.defaultLongitude), MainConfig().mangelmeldungDefaultMapZoomLevel)
            Timber.logMessage("defaultLatitude", mainConfig.defaultLatitude.toString())
            Timber.logMessage("defaultLongitude", mainConfig.defaultLongitude.toString())
            Timber.logMessage("TimberOut", "not granted again")
        }
    }

    /**
     * Handles camera and gallery results, then always rebuilds the thumbnails, even after a cancel
     * or for other request codes. Any decode error is caught and logged, so one bad image leaves
     * the list unchanged rather than crashing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.logMessage("requestCode", requestCode.toString())
        if(requestCode == PICK_IMAGE_CAMERA) {
            try {
                if(resultCode == RESULT_OK) {
                    Timber.logMessage("PICK_IMAGE_CAMERA", outputFileUri.toString())
                    val options = BitmapFactory.Options()
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888
                    // The camera wrote to currentPhotoPath through EXTRA_OUTPUT. decodeFile
                    // returns null for an empty or unreadable file, and bitmap.width then throws
                    // into the catch below.
                    var bitmap = BitmapFactory.decodeFile(currentPhotoPath, options)

                    // Scaling the captured Camera Image

                    val targetWidth = (bitmap.width * 0.6).toInt() // Change the factor as needed
                    // Scales the image to 60 % in each dimension; for example, a 4000x3000 photo
                    // becomes 2400x1800.
                    val targetHeight = (bitmap.height * 0.6).toInt() // Change the factor as needed
                    bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)

                    // Rotating the captured Camera Image
                    val rotatedBitmap = rotateBitmap(bitmap, currentPhotoPath)
                    // The new image is appended before the limit check; imageRecyclerViewSet trims
                    // the list to four afterwards.
                    imagesBitmapList.add(rotatedBitmap)

                    // Make the camera image visible in the gallery
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val file = File(currentPhotoPath)
                    val contentUri = Uri.fromFile(file)
                    mediaScanIntent.data = contentUri
                    sendBroadcast(mediaScanIntent)
                } else {
                    Timber.logMessage("No Image CAMERA", "no image selected")
                }
            } catch (e: Exception) {
                Timber.logMessage("toast reform", "Error: Something went wrong " )
            }
        } else if(requestCode == PICK_IMAGE_GALLERY) { // Gallery
            try {
                // A multi-selection arrives in clipData. A single pick may arrive only in
                // data.data, which the branch further down handles.
                if(resultCode == RESULT_OK && data != null && data.clipData != null) {
                    // When more than four items are picked, only 4 minus the current image count
                    // are taken, walking backwards from the last item. For example, picking 6 with
                    // 1 already present takes items at indices 5, 4 and 3; with 4 already present,
                    // nothing is taken.
                    if (data.clipData!!.itemCount > 4) {
                        showMaximumImageNoteDialog()
                        var counter = data.clipData!!.itemCount
                        /// for more than 4 images ////
                        var remaining = 4
                        val previousImageListSize = imagesBitmapList.size
                        Timber.logMessage("previouszeBefor", "$previousImageListSize")
                        if (previousImageListSize != 0) {
                            Timber.logMessage("previousImageListSize", "$previousImageListSize")
                            remaining = 4 - previousImageListSize
                            Timber.logMessage("remainingAfre", "$remaining")
                        }
                        for (i in 0 until remaining) {
                            Timber.logMessage("remainingAin", "$remaining")
                            val uri: Uri = data.clipData!!.getItemAt(counter - 1).uri
                            var selectedPath: String = uri.toString()
                            Timber.logMessage("uriWhile", selectedPath)
                            getPathFromURI(uri)
                            counter--
                        }
                    } else {
                        for (i in 0 until data.clipData!!.itemCount) { // if only single image selected, then doesn't work in this for
                            Timber.logMessage("TimberOut", ": $i")
                            val uri: Uri = data.clipData!!.getItemAt(i).uri
                            var selectedPath: String = uri.toString()
                            Timber.logMessage("uri", selectedPath)
                            getPathFromURI(uri)
                        }
                    }
                    Timber.logMessage("before", imagesBitmapList.size.toString())
                    /// for 1 image ///
                } else if(resultCode == RESULT_OK && data != null) {
                    var selectedPath: String = data.toString()
                    Timber.logMessage("data", selectedPath)
                    val uri: Uri = data.data!!
                    getPathFromURI(uri)
                }
            } catch (e: Exception) {
                Timber.logMessage("toast reform", "Error: Something went wrong " )
            }
        }

        // onActivityResult already runs on the UI thread, so this block executes at once.
        runOnUiThread {
            imageRecyclerViewSet()
        }
    }

    /**
     * Reads the EXIF orientation from the file at path and turns the bitmap to match. It handles
     * 90, 180 and 270 degrees; normal, mirrored and unknown orientations, or any error reading the
     * file, return the bitmap unchanged.
     */
    fun rotateBitmap(source: Bitmap, path: String): Bitmap {
        Timber.logMessage("rotateBitmap", "")
        var bitmap = source
        try {
            val ei = ExifInterface(path)
            val orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            when(orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    bitmap = rotatedImage(source, 90f)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    bitmap = rotatedImage(source, 180f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    bitmap = rotatedImage(source, 270f)
                }
                ExifInterface.ORIENTATION_NORMAL -> return source
                else -> return source
            }
        } catch (e: Exception) {
            return source
        }
        return bitmap
    }

    /**
     * Returns a new bitmap drawn through a rotation matrix, with filtering on. For 90 or 270
     * degrees, width and height swap; for example, 2400x1800 becomes 1800x2400.
     */
    fun rotatedImage(source: Bitmap, angle: Float): Bitmap {
        Timber.logMessage("rotatedImage", "")
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * Builds a timestamped name in the app's Pictures folder. createTempFile adds random digits
     * between the prefix and the suffix, so two calls in the same second still give different
     * files. The second file is the one the camera gets and the one currentPhotoPath points to;
     * outputFileUri records the first and is only logged in onActivityResult.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // getPhotoDirectory returns null when storage is not mounted or the folder cannot be made,
        // and the !! then throws.
        val storageDirectory = getPhotoDirectory()!!
        val file = File.createTempFile(
            "JPEG_" + timeStamp + "_",
            ".jpg",
            storageDirectory
        )
        outputFileUri = null
        outputFileUri = Uri.fromFile(file)
        val image = File.createTempFile(
            "JPEG_" + timeStamp + "_",
            ".jpg"
            ,storageDirectory
        )
        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Returns the app-named folder inside the public Pictures directory, creating it if needed. It
     * returns null when external storage is not mounted or mkdirs fails.
     */
    private fun getPhotoDirectory(): File? {
        var outputDirectory: File? = null
        val externalStorageState = Environment.getExternalStorageState()
        if(externalStorageState == Environment.MEDIA_MOUNTED) {
            val photoDirectory =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),getString(R.string.app_name))
            if(photoDirectory.exists() || photoDirectory.mkdirs()) {
                outputDirectory = photoDirectory
            } else {
                Timber.logMessage("toast reform", "Failed to create directory" + photoDirectory.absolutePath)
            }
        }
        return outputDirectory
    }

    /**
     * Asks the media scanner to index the file at currentPhotoPath, the same broadcast the camera
     * branch of onActivityResult sends.
     */
    private fun galleryAddPic() {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(currentPhotoPath)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }

    /**
     * Resolves a picked URI to a file path through MediaStore's DATA column, then decodes, scales
     * and rotates the image and appends both the bitmap and the path. If there is no cursor, no
     * row, no path or a decode failure, the error is logged and no image is added.
     */
    private fun getPathFromURI(uri: Uri) {
        val contentUri: Uri
        val selection: String?
        val selectionArgs: Array<String>?
        if (uri.path!!.contains("/document/image:")) { // files selected from "Documents"  content://com.android.providers.media.documents/document/image%3A207105
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            selection = "_id=?"
            // A document ID has the form "type:id". Splitting "image:42" on ":" gives ["image",
            // "42"], so the query selects _id = 42 from the external images table.
            selectionArgs = arrayOf(DocumentsContract.getDocumentId(uri).split(":".toRegex()).toTypedArray()[1])
        } else { // files selected from all other sources, especially on Samsung devices //
            contentUri = uri
            selection = null
            selectionArgs = null
        }
        try {
            val projection = arrayOf(
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.Media.DATE_TAKEN
            ) // some example data you can query
            val cursor = contentResolver.query(
                contentUri, projection, selection, selectionArgs,
                null
            )
            // The !! turns a null cursor into an exception, which the catch below logs.
            cursor!!.use {
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider has no DATA column, and getString
                // then throws into the catch.
                val columnIndex = cursor.getColumnIndex(projection[0])
                imagePath = cursor.getString(columnIndex)
                Timber.logMessage("path", imagePath)

                // The first full decode is used only to read the dimensions; resizeBitmap then
                // decodes the file again, downsampled, to half size.
                var bitmap = BitmapFactory.decodeFile(imagePath)

                // Scaling the Gallery Image
                val targetWidth = (bitmap.width * 0.5).toInt() // Change the factor as needed
                val targetHeight = (bitmap.height * 0.5).toInt() // Change the factor as needed
                bitmap = resizeBitmap(imagePath, targetWidth, targetHeight)

                // Rotating and Saving gallery Image
                val rotatedBitmap = rotateBitmap(bitmap, imagePath)
                imagesBitmapList.add(rotatedBitmap)
                imagesPathList.add(imagePath)
            }
            // use closes the cursor on every path, including a throw above.
            }
        } catch(e: Exception) {
            Timber.logMessage("EEE", ": " + e.message)
        }
    }

    /**
     * Reads only the bounds first, then decodes again with inSampleSize set to the integer ratio
     * of the real size to the target size. For example, 4000x3000 with a 2000x1500 target gives a
     * factor of min(2, 2) = 2, so about 2000x1500 is decoded. The decoder rounds the sample size
     * down to a power of two, so a factor of 3 decodes at 2.
     */
    private fun resizeBitmap(photoPath: String?, targetW: Int, targetH: Int): Bitmap {

        // Get the dimensions of the bitmap
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(photoPath, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight

        // Determine how much to scale down the image
        val scaleFactor = if (targetW <= 0 && targetH <= 0) 1 else Math.min(
            photoW / targetW,
            photoH / targetH
        )

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false
        // inSampleSize values of 1 or less decode at full size.
        bmOptions.inSampleSize = scaleFactor
        bmOptions.inPurgeable = true
        return BitmapFactory.decodeFile(photoPath, bmOptions)
    }

    // Shows a clear icon while the field has text and clears the field when the icon is tapped
    fun EditText.setupClearButtonWithAction() {

        this.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val cancelIcon = AppCompatResources.getDrawable(this@MaengelmeldungsMainActivity, R.drawable.ic_simple_cross_24dp)!!
                val changingCancelIcon = DrawableCompat.wrap(cancelIcon)
                DrawableCompat.setTint(changingCancelIcon, Color.parseColor(GlobalApplication.maengelTintColor ))
                // A resource id of 0 removes the end drawable, so the clear icon is shown only
                // while the field has text.
                val clearIcon = if (s?.isNotEmpty() == true) R.drawable.ic_simple_cross_24dp else 0
                setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIcon, 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // On finger-up, a touch whose rawX is at or to the right of the field's right edge minus
        // its right compound padding empties the field and drops focus. Returning true consumes
        // that event; any other touch returns false and behaves normally.
        setOnTouchListener(View.OnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (event.rawX >= (this.right - this.compoundPaddingRight)) {
                    this.setText("")
                    this.clearFocus()
                    return@OnTouchListener true
                }
            }
            return@OnTouchListener false
        })
    }

    /**
     * Sending needs all three fields filled, a valid email, the terms checked and, when the config
     * flag is on, either a pinned location or a "yes" in the no-location dialog. checkFields then
     * always runs: it shows a message only for empty fields, so with every field filled it shows
     * nothing. For example, a missing email skips the outer block and checkFields reports the
     * email.
     */
    private fun sendDetailsToServer() {

        val name = nameEditText.text.toString()
        val email = emailEditText.text.toString()
        val details = detailsEditText.text.toString()

        if(name.isNotEmpty() && email.isNotEmpty() && details.isNotEmpty()) {
            if(email.isValidEmail()) {

                if (termsCheckBox.isChecked) {

                    // The config value is a string, and toBoolean gives true only for "true", in
                    // any letter case.
                    if (mainConfig.noLocationSetMaengelShowDialogFlag.toBoolean()) {

                        // A location counts as set only when both coordinates differ from 0.0.
                        if (latitude != 0.0 && longitude != 0.0) {
                            sentFormToServer()
                        } else {

                            // A title-less confirm dialog. Yes sends the form anyway, with
                            // latitude and longitude both 0.0.
                            val customDialogFragment = CustomAlertDialogFragment.newInstance(
                                "", mainConfig.noLocationSelectedMessage, mainConfig.noLocationSelectedActionTitleOne, mainConfig.noLocationSelectedActionTitleTwo, 1)
                            try {
                                customDialogFragment.show(
                                    supportFragmentManager, "yesNoAlert"
                                )
                            } catch (e: Exception) {
                                Timber.logMessage("e", e.printStackTrace().toString())
                            }
                            customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                                override fun onYesClicked() {
                                    Timber.logMessage("TimberOut", "onYesClicked")
                                    sentFormToServer()
                                }

                                override fun onNoClicked() {
                                    Timber.logMessage("TimberOut", "onNoClicked")
                                }
                            })
                        }

                    } else {
                        sentFormToServer()
                    }

                } else {
                    // The terms message appears only after the name, email and details checks have
                    // passed.
                    showDialogForFill(mainConfig.noticeTermsAlert)
                }
            } else {
                showDialogForFill(mainConfig.messageMaengleAlert)
            }
        }

        //Check validation

        checkFields()
    }

    /**
     * Builds the request and starts the upload. The DispatchGroup is entered and left before
     * notify is attached, so no work is pending when the block is registered. The block shows the
     * loading dialog, puts the form values and every bitmap as a JPEG data URI into a JSON object,
     * and sends it as one form field named "data".
     */
    private fun sentFormToServer() {
        val completionHandler : DispatchGroup = DispatchGroup()
        completionHandler.enter()

        Timber.logMessage("base64ArrayImage", base64ArrayImage.size.toString())
        completionHandler.leave()

        completionHandler.notify {
            // The loading dialog uses the tag "dialog", which MyNetworkTask.onPostExecute looks up
            // to dismiss it.
            showLoading()

            val jsonObject = JSONObject()
            val imageArray = JSONArray()
            try {
                // Adding JSON values

                jsonObject.put("name", nameEditText.text.toString())
                jsonObject.put("email", emailEditText.text.toString())
                jsonObject.put("beschreibung", detailsEditText.text.toString())
                jsonObject.put("latitude", latitude)
                jsonObject.put("longitude", longitude)

                for(index in imagesBitmapList.indices) {
                    // Each entry is "data:image/jpeg;base64," followed by the quality-100 JPEG
                    // from bitMapToString, so four images give a four-element array in list order.
                    imageArray.put("data:image/jpeg;base64,${bitMapToString(imagesBitmapList[index])}")
                }
                jsonObject.put("images", imageArray)
                // Uri.encode percent-encodes the whole JSON, so the body looks like
                // data=%7B%22name%22%3A..., a single form field.
                val parameters =
                    "data=" + Uri.encode(jsonObject.toString())
                Timber.logMessage("parameters", parameters)

                // Runs the POST off the UI thread. The task keeps the activity so it can dismiss
                // the dialog and post the result afterwards.
                MyNetworkTask(this@MaengelmeldungsMainActivity).execute(parameters)
            } catch(e : NullPointerException) {
                e.printStackTrace()
                Timber.logMessage("AppCrash3", "NullPointerException")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }



    /**
     * Shows a one-button alert, with the first argument as the title and the second as the
     * message. The buttons only log.
     */
    private fun showErrorDialog(recievedMessageOrTitle : String, recievedMessageOrText : String ) {

        val customDialogFragment = CustomAlertDialogFragment.newInstance(recievedMessageOrTitle, recievedMessageOrText, "", "OK", 1)
        try {
            customDialogFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Posts the body to GlobalApplication.maengelCityUrlHold on a background thread, then on the
     * UI thread dismisses the loading dialog and posts the server's status as a ServerSuccess
     * notification.
     */
    class MyNetworkTask(activity: Activity) :
        AsyncTask<String, Void, String>() {

        var mWeakActivity: Activity = activity

        /**
         * Returns the response body for any HTTP status, or the string "null" after any exception;
         * "null" later fails JSON parsing and leads to the "server not reached" dialog.
         */
        override fun doInBackground(vararg urls: String): String {
            var urlConnection: HttpURLConnection? = null
            try {
                Timber.logMessage("MyNetworkTask1", "test")
                Timber.logMessage("serverUrl", "maengelCityUrlHold: " + GlobalApplication.maengelCityUrlHold)
                urlConnection = URL(GlobalApplication.maengelCityUrlHold).openConnection() as HttpURLConnection
                urlConnection.requestMethod = "POST"
                urlConnection.doOutput = true
                urlConnection.doInput = true
                val os = urlConnection.outputStream
                // Writes the already URL-encoded form string as UTF-8 bytes and closes the stream,
                // after which the request is sent when the response code is read.
                os.write(urls[0].toByteArray(Charset.forName("UTF-8")))
                os.close()
                val responseCode: Int = urlConnection.responseCode
                // A 2xx status reads the normal stream. Other statuses read the error stream, or
                // the input stream when there is none; for 4xx/5xx that throws an IOException,
                // which ends in the "null" result.
                val serverResponse = if (responseCode in 200..299) {
                    BufferedReader(InputStreamReader(urlConnection.inputStream, Charsets.UTF_8)).use { it.readText() }
                } else {
                    BufferedReader(InputStreamReader(urlConnection.errorStream ?: urlConnection.inputStream, Charsets.UTF_8)).use { it.readText() }
                }
                Timber.logMessage("ServerResponse", "Response: $serverResponse")

                return serverResponse
            } catch (e : NullPointerException) {
                e.printStackTrace()
                Timber.logMessage("AppCrash", "NullPointerException")
                return "null"
            } catch (e: Exception) {
                Timber.logMessage("MyNetworkTask13e", "test")
                return "null"
            } finally {
                // Runs on every path, including after the early returns in the catch blocks.
                urlConnection?.disconnect()
            }
        }

        /**
         * Waits 50 ms on the UI thread, closes the fragment under "dialog", and reads status.title
         * and status.text from the response. For example,
         * {"status":{"title":"Thanks","text":"Received"}} posts "Thanks" and "Received", and the
         * receiver shows them and resets the form. A missing status object or missing field keeps
         * NO_STATUS_AVAILABLE.
         */
        override fun onPostExecute(result: String) {
            // This method is called on the UI thread after doInBackground completes
            Timber.logMessage("feed", result)
            // Handler() binds to the looper of the current thread, which here is the UI thread.
            val handler = Handler()
            val runnable = Runnable {
                var statusMessage = NO_STATUS_AVAILABLE
                var statusText = NO_STATUS_AVAILABLE

                var dialog: LoadingCustomDialog? = null

                // Assumes the activity is an AppCompatActivity and that the fragment under
                // "dialog" is the LoadingCustomDialog; any other fragment under that tag makes the
                // cast throw.
                val mActivity = (mWeakActivity as AppCompatActivity)
                dialog =
                    mActivity.supportFragmentManager.findFragmentByTag("dialog") as LoadingCustomDialog?

                if (dialog != null) {
                    dialog.dismiss()
                }

                try {
                    val responseJson = JSONObject(result)
                    val statusObject = responseJson.optJSONObject("status")
                    if (statusObject != null) {

                        statusMessage = statusObject.optString(
                            "title",
                            NO_STATUS_AVAILABLE
                        )
                        statusText =
                            statusObject.optString("text", NO_STATUS_AVAILABLE)
                    }
                } catch (e: JSONException) {
                    statusMessage = NO_STATUS_AVAILABLE
                    Timber.logMessage("JsonError", "Error parsing JSON: " + e.message)
                    e.printStackTrace()
                }
                Timber.logMessage("statusMessage", "statusMessage: $NO_STATUS_AVAILABLE")
                val dataHashMap: HashMap<String, String> =
                    HashMap()
                // The receiver reads its intent extras under these same two keys.
                dataHashMap[SUCCESS] = statusMessage
                dataHashMap[TEXT_TWO] = statusText
                NotificationCenter.postNotification(
                    mWeakActivity,
                    NotificationType.ServerSuccess, dataHashMap
                )
            }
            handler.postDelayed(runnable, 50)
        }
    }

    /**
     * Compresses to JPEG at quality 100 and encodes the bytes with standard Base64 and no line
     * breaks, so every 3 bytes become 4 characters. java.util.Base64 needs API level 26 or higher.
     */
    fun bitMapToString(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(
            Bitmap.CompressFormat.JPEG,
            100, outputStream
        )
        val byteArray = outputStream.toByteArray()
        return Base64.getEncoder().encodeToString(byteArray)
    }

    private fun showLoading() {

        // Shown under the "dialog" tag, tinted with the screen's colour.
        val chooseCustomDialog = LoadingCustomDialog.newInstance("Wird gesendet...", GlobalApplication.maengelTintColor)
        try {
            chooseCustomDialog.show(
                supportFragmentManager, "dialog"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
    }

    /**
     * Reports empty fields. When all three are empty, a combined message appears; otherwise only
     * the first empty field in the order name, email, details is reported. With name and details
     * empty, for example, only the name message appears. When all three are filled, nothing is
     * shown.
     */
    private fun checkFields() {

        val name = nameEditText.text.toString()
        val email = emailEditText.text.toString()
        val details = detailsEditText.text.toString()

        if(name.isEmpty() && email.isEmpty() && details.isEmpty()) {
            showDialogForFill(mainConfig.nameEmailDetailsMessage)
        } else {
            if(name.isEmpty()) {
                showDialogForFill(mainConfig.nameMessage)
            } else if(email.isEmpty()) {
                showDialogForFill(mainConfig.emailMessage)
            } else if(details.isEmpty()) {
                showDialogForFill(mainConfig.detailsMessage)
            }
        }
    }

    /**
     * Valid means not empty and a full match of the platform's Patterns.EMAIL_ADDRESS.
     */
    fun String.isValidEmail(): Boolean {
        return this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    // Hide keyboard when user touch on screen
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Any view attached to the window provides a usable token, so the root layout is used.
        val windowToken = mainTopCoordinatorLayout.windowToken
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }



    // To get Screen Height and Width
    private fun screenSize() {
        // Stores the display size in pixels, which the full-screen map height is computed from.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        Timber.logMessage(
            "TimberOut",
            "screenHeight  $screenHeight"
        )
        Timber.logMessage(
            "TimberOut",
            "screenWidth  $screenWidth"
        )
    }

    // Moves the camera to the new location and stores it
    fun onLocationChanged(location: Location) {
        // Animates to the new fix at the default zoom and saves it as the user location. The pin
        // and the sent coordinates stay unchanged.
        val latLng = LatLng(location.latitude, location.longitude)
        val cameraUpdate : CameraUpdate = CameraUpdateFactory.newLatLngZoom(
            latLng, MainConfig().mangelmeldungDefaultMapZoomLevel)
        mMap!!.animateCamera(cameraUpdate)
        locationSavedTrue(latLng.toString())
    }

    // Function to get user current location
    private fun getMyLocation() {
        try {
            // This flag is set only after both location permissions are confirmed, either in
            // getLocationPermission, in onResume or in onRequestPermissionsResult.
            if (mLocationPermissionsGranted) {
                val location: Task<Location> = mFusedLocationProviderClient!!.lastLocation
                // Turns on the blue dot. Without permission this throws a SecurityException, which
                // the empty catch at the end absorbs.
                mMap!!.isMyLocationEnabled = true
                // The listener is tied to this activity and is removed when the activity stops.
                location.addOnCompleteListener(this) { task ->
                    if(task.isSuccessful && task.result != null) {
                        Timber.logMessage("task()", " $mLocationPermissionsGranted")
                        val result: Location = task.result!!
                        val latlng = LatLng(result.latitude, result.longitude)
                        // Builds bounds around the user and the pin. With a pin, the camera fits
                        // both with a 50 px margin; without one, it zooms onto the user alone. For
                        // example, a user at (52.50, 13.40) and a pin at (52.52, 13.41) frame both
                        // points.
                        val builder: LatLngBounds.Builder = LatLngBounds.builder()
                        builder.include(latlng)
                        builder.include(LatLng(latitude, longitude))
                        val bounds: LatLngBounds = builder.build()
                        val movement: CameraUpdate = if (latitude != 0.0 && longitude != 0.0)
                            CameraUpdateFactory.newLatLngBounds(bounds, 50)
                        else CameraUpdateFactory.newLatLngZoom(latlng, MainConfig().mangelmeldungDefaultMapZoomLevel)
                        mMap!!.animateCamera(movement)
                        locationSavedTrue(latlng.toString())

                        Timber.logMessage("User Lat: " + result.latitude, "User long: " + result.longitude)
                        // A resource flag string; only "true", in any case, turns on the step
                        // below. After 2.2 s it replaces any pin with an azure marker at the
                        // user's position and makes that position the location that gets sent.
                        val showUserLocation =
                            getString(R.string.pin_with_user_location_show_flag)
                        if(showUserLocation.toBoolean()) {
                            val handler = Handler()
                            val runnable = Runnable {
                                // Optional Code to replace the existing Maps Marker and its values
                                mMap!!.clear()
                                latitude = 0.0
                                longitude = 0.0

                                mMap!!.addMarker(MarkerOptions().position(latlng)
                                    .title("").snippet("")
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                                )
                                latitude = result.latitude
                                longitude = result.longitude
                            }
                            handler.postDelayed(runnable, 2200)
                        }
                    } else {
                        // No last-known location. If location can be read, updates are requested
                        // every 8 s (at most every 6 s) and delivered to mLocationCallback on this
                        // thread's looper; otherwise the location-services dialog is shown.
                        if(config.canGetLocation(this@MaengelmeldungsMainActivity)) {

                            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                            mLocationRequest.setInterval(8000)
                            mLocationRequest.setFastestInterval(6000)
                            val builder: LocationSettingsRequest.Builder =
                                LocationSettingsRequest.Builder()
                                    .addLocationRequest(mLocationRequest)
                            val locationSettingsRequest: LocationSettingsRequest = builder.build()
                            val settingsClient: SettingsClient =
                                LocationServices.getSettingsClient(this)
                            settingsClient.checkLocationSettings(locationSettingsRequest)

                            mFusedLocationProviderClient!!.requestLocationUpdates(
                                mLocationRequest, mLocationCallback, Looper.myLooper()!!)
                            Timber.logMessage("result()", " $mLocationPermissionsGranted")


                        } else {
                            config.showCustomDialogForInnerLocation(this@MaengelmeldungsMainActivity)
                            Timber.logMessage("toast reform", "unable to get current location" )
                        }
                    }
                }
            } else {
                Timber.logMessage("mLocatiionsGranted", "mLocationPermissionsGranted = false")
            }
        } catch(e: SecurityException) {}
    }

    /**
     * Each update moves the camera and saves the location through onLocationChanged. Updates keep
     * coming until stopLocationUpdates in onDestroy.
     */
    private val mLocationCallback : LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.logMessage("onLocationResult()", " " + locationResult.lastLocation)
            onLocationChanged(locationResult.lastLocation)
        }
    }

    // Stop location updates
    private fun stopLocationUpdates() {
        // The client is created in initView, and onDestroy calls this to remove the callback.
        mFusedLocationProviderClient!!.removeLocationUpdates(mLocationCallback)
    }

    /**
     * Saves the position in both shared preferences and GlobalApplication. The argument is
     * LatLng.toString(), for example "lat/lng: (52.5,13.4)", which helper.userLocationReturn
     * splits into latitude and longitude strings. The old values are removed before the new ones
     * are written.
     */
    private fun locationSavedTrue(latLng: String) {
        Timber.logMessage("TimberOut", "locationSavedTrue")
        sharedPreference.removeValue(AppConfig.USER_LOCATION_FLAG)
        sharedPreference.removeValue("USER_LOCATION")
        sharedPreference.save("USER_LOCATION", latLng)
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "true")

        val userLocation = helper.userLocationReturn(latLng)

        GlobalApplication.userLocationFlag = true
        GlobalApplication.userLatitude = userLocation!![0].toDouble()
        GlobalApplication.userLongitude = userLocation[1].toDouble()
    }

    /**
     * Writes an empty position and the flag "false". The zeroed globals make mapViewSet fall back
     * to the default coordinates.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")

        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        Timber.logMessage("TimberOut", "onStandardClicked")
        // Standard maps to MAP_TYPE_NORMAL, satellite to MAP_TYPE_HYBRID (imagery with labels) and
        // grounds to MAP_TYPE_TERRAIN; each choice is stored so the dialog can mark it next time.
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog()
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onSatelliteClicked")
        selectedTypeMapView = SATELLITE
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog()
    }

    /**
     * Closes the map-type dialog after 50 ms. The cast assumes the fragment under "dialog" is that
     * dialog.
     */
    private fun dismissMapTypeDialog() {
        val handler = Handler()
        val runnable = Runnable {
            val dialog: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
            if (dialog != null) {
                (dialog as MapViewTypeCustomDialog).dismiss()
            }
        }
        handler.postDelayed(runnable, 50)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        Timber.logMessage("TimberOut", "onGroundsClicked")
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog()
    }

    /**
     * Restores the normal map height: the container and the map fragment view are both set to
     * MainConfig.mapViewHeight converted from dp to pixels, the container is placed below the note
     * border view again, and the scroll view is unlocked.
     */
    private fun mapViewHeight() {
        if(mapExistenceFlag) {
            runOnUiThread {
                mapMainRelativeLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapMainRelativeLayout.requestLayout()

                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    helper.dpsToPixels(this, mainConfig.mapViewHeight)
                )
                params.addRule(RelativeLayout.BELOW, R.id.maengel_note_border_textView9)
                mapMainRelativeLayout.layoutParams = params
                mapMainRelativeLayout.requestLayout()

                val mapFragment = supportFragmentManager.findFragmentById(R.id.maengel_map) as SupportMapFragment?
                val layoutParams: ViewGroup.LayoutParams = mapFragment?.view!!.layoutParams
                layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
                mapFragment.view!!.layoutParams = layoutParams

                scrollView.setScrollingEnabled(true)
            }
        } else {

            mapMainRelativeLayout.layoutParams.height = mainConfig.zeroFloat
            mapMainRelativeLayout.requestLayout()

            mapMainRelativeLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * getMapAsync calls onMapReady on the main thread once the map has loaded.
     */
    private fun initMap() {
        Timber.logMessage("TimberOut", "Map initMap")
        if(mapExistenceFlag) {
            val mapFragment = supportFragmentManager
                .findFragmentById(R.id.maengel_map) as SupportMapFragment?
            mapFragment?.getMapAsync(this)
        }
    }

    /**
     * Stores the map, hides the built-in location button and the compass, sets a 10 px bottom
     * padding, moves to the starting position, and installs the tap handler that sets the pin.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Timber.logMessage("TimberOut", "Map is Ready")
        mMap = googleMap
        geocoder = Geocoder(this, Locale.getDefault())

        if (mMap != null) {
            mMap!!.uiSettings.isMyLocationButtonEnabled = false

            mMap!!.uiSettings.isCompassEnabled = false

            mMap!!.setPadding(0,0,0,10)

            mapViewSet()

            mMap!!.setOnMapClickListener(object: GoogleMap.OnMapClickListener {
                // A tap replaces the pin, so the map shows the point that is sent.
                override fun onMapClick(latLng: LatLng) {
                    Timber.logMessage("TimberOut", "mapClickListener")
                    mMap!!.clear()

                    mMap!!.addMarker(
                        MarkerOptions().position(latLng)
                            .title("").snippet("")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET))
                    )
                    latitude = latLng.latitude
                    longitude = latLng.longitude
                }
            })
        }
    }

    /**
     * Jumps without animation, and does nothing while the map has not loaded.
     */
    private fun moveCamera(latLng: LatLng, zoom: Float) {
        if (mMap != null) {
            mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
        }
    }

    /**
     * Both fine and coarse location must be granted to look up the position. If either is missing,
     * an explanation dialog appears whose yes button requests both under
     * LOCATION_PERMISSION_REQUEST_CODE.
     */
    private fun getLocationPermission() {
        Timber.logMessage("TimberOut", "getLocationPermission: called")
        if(ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.logMessage("TimberOut", "getLocationPermission: called 2")
            if(ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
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

    /**
     * Each flag below is read once and cleared. settingForLocationFlag is asserted non-null; when
     * it is true and location can be read, getMyLocation runs after 900 ms. After a return from
     * the app settings screen, the location, camera or gallery permission is checked again, and
     * the action runs if it is now granted.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "onResume, maengel")

        if(GlobalApplication.settingForLocationFlag!!) {
            Timber.logMessage("GlobalApplication()", " " + GlobalApplication.settingForLocationFlag)
            GlobalApplication.settingForLocationFlag = false
            if(config.canGetLocation(this)) {
                val handler = Handler()
                val runnable = Runnable {
                    getMyLocation()
                }
                handler.postDelayed(runnable, 900)
            }
        }

        Timber.logMessage("canGetLocation()", " " + config.canGetLocation(this))

        if(goToSettingsFlag) {
            goToSettingsFlag = false

            if(
                ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("TimberOut", "getLocationPermission: called 2")
                if(ContextCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 3")
                    mLocationPermissionsGranted = true

                    getMyLocation()
                } else {
                    Timber.logMessage("TimberOut", "getLocationPermission: called 4")

                    // Permission still missing after the settings screen, so the saved user
                    // location is reset to zero.
                    locationSavedFalse()
                }
            } else {
                Timber.logMessage("TimberOut", "not changed any location perm")
                locationSavedFalse()
            }
        }

        if(goToSettingsFlagCamera) {
            goToSettingsFlagCamera = false
            if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                goToCamera()
            }
        }

        if(goToSettingsFlagGallery) {
            goToSettingsFlagGallery = false
            if (Build.VERSION.SDK_INT > 32) {
                if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                    // On API levels above 32, the media-count check decides how the picker opens;
                    // older levels open it directly.
                    checkMediaAccessLevel()
                }
            } else {
                if(ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    goToGallery("eastPOIU")
                }
            }
        }
    }

    /**
     * Request code 0 is the camera, 1 the gallery and 1234 location. Only grantResults[0] decides
     * the outcome; for the older camera request with three permissions, the camera result alone
     * opens the camera. A permission is treated as permanently denied when no rationale should be
     * shown and it is still not granted, and that case offers the settings snackbar.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")

        if(requestCode == PICK_IMAGE_CAMERA) {  // Camera Permission
            if(grantResults.isNotEmpty()) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                    goToCamera()
                } else {
                    Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")
                    var somePermissionsForeverDenied = false

                    for (permission in permissions) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            //denied
                            Timber.logMessage("TimberOut", "denied  $permission")

                        } else {
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                //allowed
                                Timber.logMessage("TimberOut", "allowed  $permission")

                            } else {
                                //set to never ask again
                                Timber.logMessage("TimberOut", "set to never ask again  $permission")
                                somePermissionsForeverDenied = true
                            }
                        }
                    }
                    if (somePermissionsForeverDenied) {
                        dismissChooser()
                        Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                        snackBarShow(goSettingsForLocation = false, goSettingsForCamera = true, goSettingsForGallery = false)
                    }
                }
            }
        } else if(requestCode == PICK_IMAGE_GALLERY) {  // Gallery Permissions
            if(grantResults.isNotEmpty()) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                    Timber.logMessage("ADD_GALLERY_PERMISSION", "ValueISTRUESet")
                    // This stored value is what getGalleryPermission reads on the next attempt to
                    // decide between the media-count check and the request dialog.
                    sharedPreference.save("ADD_GALERY_PERMISSION", "true")

                    checkMediaAccessLevel()
                } else {
                    Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")
                    Timber.logMessage("ADD_GALLERY_PERMISSION", "ValueISFalseSet")
                    sharedPreference.save("ADD_GALERY_PERMISSION", "false")

                    var somePermissionsForeverDenied = false

                    for (permission in permissions) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            //denied
                            Timber.logMessage("TimberOut", "denied  $permission")

                        } else {
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                //allowed
                                Timber.logMessage("TimberOut", "allowed  $permission")

                            } else {
                                //set to never ask again
                                Timber.logMessage("TimberOut", "set to never ask again  $permission")
                                somePermissionsForeverDenied = true
                            }
                        }
                    }
                    if (somePermissionsForeverDenied) {
                        dismissChooser()
                        Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                        snackBarShow(goSettingsForLocation = false, goSettingsForCamera = false, goSettingsForGallery = true)
                    }
                }
            }
        } else if(requestCode == LOCATION_PERMISSION_REQUEST_CODE) { // Location Permission
            // Reset first, so only a grant in this result turns location lookups back on.
            mLocationPermissionsGranted = false
            if(grantResults.isNotEmpty()) {
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                    mLocationPermissionsGranted = true
                    getMyLocation()
                } else {
                    locationSavedFalse()
                    mLocationPermissionsGranted = false
                    Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission faffiled")
                    if(!mLocationPermissionsGranted) {

                        // To Check if user press deny and ask never again
                        var somePermissionsForeverDenied = false

                        for (permission in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                //denied
                                Timber.logMessage("TimberOut", "denied  $permission")

                                locationSavedFalse()
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                    //allowed
                                    Timber.logMessage("TimberOut", "allowed  $permission")

                                } else {
                                    //set to never ask again
                                    Timber.logMessage("TimberOut", "set to never ask again  $permission")

                                    locationSavedFalse()

                                    somePermissionsForeverDenied = true
                                }
                            }
                        }
                        if (somePermissionsForeverDenied) {
                            Timber.logMessage("TimberOut", "somePermissionsForeverDenied")
                            snackBarShow(goSettingsForLocation = true, goSettingsForCamera = false, goSettingsForGallery = false)
                        }
                    }
                }
            }
        }
    }

    /**
     * The action records which permission the user went to fix and then opens this app's system
     * details screen; onResume checks the matching flag on return. All three cases use the same
     * location message text.
     */
    private fun snackBarShow(goSettingsForLocation: Boolean, goSettingsForCamera: Boolean, goSettingsForGallery: Boolean) {

        // Snackbar that leads the user to the app's system settings screen
        val snackbar = Snackbar.make(
            mainTopCoordinatorLayout,
            mainConfig.snackbarLocationMessage,
            Snackbar.LENGTH_LONG
        )
            .setAction(mainConfig.snackbarContactBtnTitle) {
                goToSettingsFlag = goSettingsForLocation
                goToSettingsFlagCamera = goSettingsForCamera
                goToSettingsFlagGallery = goSettingsForGallery
                // To navigate to the app details settings screen
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + this.packageName)
                // The two flags are separate bits, so adding them gives the same value as or-ing
                // them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                this.startActivity(intent)
            }
        val sbView: View = snackbar.view
        val textView: TextView = sbView.findViewById(com.google.android.material.R.id.snackbar_text)
        // Lets the snackbar text wrap to the configured number of lines instead of being cut
        // short.
        textView.maxLines = mainConfig.maxLinesSnackBar

        snackbar.setCallback(object : Snackbar.Callback() {})
        snackbar.show()
    }

    /**
     * Explains why the camera is needed. Yes requests CAMERA alone on API levels above 32, and
     * CAMERA plus external storage read and write on older levels, all under PICK_IMAGE_CAMERA so
     * the result reaches the camera branch.
     */
    private fun showCustomDialogForCamera() {

        Timber.logMessage("customDialogFragment.show()", " 1")
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertCameraServicesTitle,
            mainConfig.alertCameraServicesMessage, mainConfig.cameraServicesActionTitleOne, mainConfig.cameraServicesActionTitleTwo, 2)
        try {
            Timber.logMessage("customDialog", " customDialogFragment.show()1")
            customDialogFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            Timber.logMessage("customDialogEr", " customDialogFragment.show()error")
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOutCamera", "onYesCameraClicked")
                if (Build.VERSION.SDK_INT > 32) {
                    Timber.logMessage("TimberOutCamera", "onYesCamera32")
                    ActivityCompat.requestPermissions(
                        this@MaengelmeldungsMainActivity,
                        arrayOf(Manifest.permission.CAMERA),
                        PICK_IMAGE_CAMERA
                    )
                } else {

                    ActivityCompat.requestPermissions(
                        this@MaengelmeldungsMainActivity,
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                        PICK_IMAGE_CAMERA
                    )
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Explains why gallery access is needed; path is only logged. Yes requests images and video on
     * API levels above 32, or external storage read and write on older ones, under
     * PICK_IMAGE_GALLERY.
     */
    private fun showCustomDialogForGallery(path: String) {

        Timber.logMessage("FromPath", "customGallery: $path")
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertGalleryServicesTitle,
            mainConfig.alertGalleryServicesMessage, mainConfig.galleryServicesActionTitleOne, mainConfig.galleryServicesActionTitleTwo, 2)
        try {
            customDialogFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesGalleryClicked")
                if (Build.VERSION.SDK_INT > 32) {
                    Timber.logMessage("TimberOut32", "onYesGalleryLatest")
                    ActivityCompat.requestPermissions(
                        this@MaengelmeldungsMainActivity,
                        arrayOf(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ),
                        PICK_IMAGE_GALLERY
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        this@MaengelmeldungsMainActivity,
                        arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        PICK_IMAGE_GALLERY
                    )
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Shown when more than four images are picked in one go or would be in the list; its buttons
     * only log.
     */
    private fun showMaximumImageNoteDialog() {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertMaxImageTitle,
            mainConfig.alertMaxImageMessage, mainConfig.maxImageActionTitleOne, mainConfig.maxImageActionTitleTwo, 1)
        try {
            customDialogFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Shows a title-less notice with the given message, reusing the max-image dialog's button
     * labels; the buttons only log.
     */
    private fun showDialogForFill(message: String) {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
            "",
            message, mainConfig.maxImageActionTitleOne, mainConfig.maxImageActionTitleTwo, 1)
        try {
            customDialogFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    /**
     * Yes removes the bitmap at the adapter position and refreshes the shared list, and the
     * standalone add icon comes back once no image is left.
     */
    private fun showRemoveImageNoticeDialog(position: Int) {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertRemoveImageTitle,
            mainConfig.alertRemoveImageMessage, mainConfig.removeImageActionTitleOne, mainConfig.removeImageActionTitleTwo, 1)
        try {
            customDialogFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                imagesBitmapList.removeAt(position)
                adapter.notifyDataSetChanged()
                if (imagesBitmapList.isEmpty()) {
                    addImageIconImageView.visibility = View.VISIBLE
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    private fun showCustomDialogForLocation() {
        val customDialogFragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertLocationServicesTitle,
            mainConfig.alertLocationServicesMessage, mainConfig.locationServicesActionTitleOne, mainConfig.locationServicesActionTitleTwo, 2)
        try {
            customDialogFragment.show(
                supportFragmentManager, "yesNoAlert"
            )
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        customDialogFragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                ActivityCompat.requestPermissions(
                    this@MaengelmeldungsMainActivity,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }

    companion object {
        /**
         * The placeholder used whenever the server response has no status title or text.
         */
        private const val NO_STATUS_AVAILABLE: String = "NO_STATUS_AVAILABLE"

        /**
         * Used both as the extra key for the status title and as the title value that counts as
         * success in the receiver.
         */
        private const val SUCCESS: String = "SUCCESS"
        private const val TEXT_TWO: String = "TEXT_TWO"

        /**
         * 0 and 1 below serve as both activity request codes and permission request codes.
         * onActivityResult and onRequestPermissionsResult are dispatched separately, so the two
         * uses do not meet; 1234 is used only for location permission.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1234
        /**
         * Map-type names, stored in selectedTypeMapView and passed to MapViewTypeCustomDialog.
         */
        const val STANDARD: String = "STANDARD"
        const val SATELLITE: String = "SATELLITE"
        const val GROUNDS: String = "GROUNDS"

        // Location permissions
        private const val COURSE_LOCATION: String = Manifest.permission.ACCESS_COARSE_LOCATION
        private const val FINE_LOCATION: String = Manifest.permission.ACCESS_FINE_LOCATION

        // Intent Request Codes
        private const val PICK_IMAGE_CAMERA = 0
        private const val PICK_IMAGE_GALLERY = 1
    }

    /**
     * Stops location updates and removes both observers added in onCreate, so neither receiver
     * runs after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocationUpdates()
        NotificationCenter.removeObserver(this, successServerResponseReceiver)
        NotificationCenter.removeObserver(this, noEmailAppFoundResponseReceiver)
    }
}
