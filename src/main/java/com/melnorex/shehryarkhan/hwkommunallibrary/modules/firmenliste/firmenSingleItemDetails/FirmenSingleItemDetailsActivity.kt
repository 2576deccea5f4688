/*
 * onCreate reads the company and the optional dashboard entries from the intent extras, picks the
 * toolbar title, and then initView fills every view from firmenItem. The map is requested only
 * when both lat and lng are set. onMapReady then stores mMap, and the map type dialog's callbacks
 * later switch that map's type. From initView until onDestroy the screen observes the no-email and
 * no-browser notifications and answers each one with a yes/no dialog. The no-browser case keeps
 * noBrowserString and urlIn in fields from the broadcast until the tap on yes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.EmailComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow.CustomMarkerInfoWindow
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * Details of one company, handed over as the FIRMEN_ITEM extra by the list and by a marker's info
 * window: title, categories, call/mail/web buttons, map pin, address and contact rows and the HTML
 * description. Rows and buttons without a value are hidden.
 */
class FirmenSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener {

    /**
     * Required: onCreate casts the FIRMEN_ITEM extra to a non-null type, so a missing extra throws
     * before any view is set up.
     */
    private lateinit var firmenItem: FirmenItemsEntity
    /**
     * The three dashboard entries are optional; dashboardMicrositeItem being present decides both
     * the toolbar title source and the background colour.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private val emailHelper = EmailComposer()
    /**
     * Null until onMapReady runs. It stays null when the company has no coordinates, because the
     * map is then never requested.
     */
    private var mMap: GoogleMap? = null
    /**
     * Holds one of the companion constants. It starts as STANDARD and is passed to the dialog each
     * time it opens.
     */
    private var selectedTypeMapView = STANDARD
    private var navigationTitle = ""
    /**
     * Set from the last no-browser broadcast and read when that dialog's yes is tapped; it is
     * cleared again after the fallback launch.
     */
    private var noBrowserString = ""
    private var urlIn = ""
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout

    /**
     * Labels for selectedTypeMapView: SATELLITE is shown with the hybrid map type and GROUNDS with
     * the terrain type.
     */
    companion object {
        const val STANDARD = "STANDARD"
        const val SATELLITE = "SATELLITE"
        const val GROUNDS = "GROUNDS"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firmen_single_item_details_activity)
        firmenItem = intent.extras?.get("FIRMEN_ITEM") as FirmenItemsEntity
        // Casting to a nullable type lets a missing key stay null instead of throwing.
        dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity?
        dashboardSubSingleItem = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity?
        dashboardMicrositeItem = intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity?
        navigationTitle = if (dashboardMicrositeItem != null) dashboardSubSingleItem?.navTitle ?: "" else dashboardItem?.navTitle ?: ""
        // initView reads firmenItem, navigationTitle and the dashboard entries, so it must run
        // after the extras are read.
        initView()
    }

    private fun initView() {
        // Registered here and removed in onDestroy; each broadcast of these types opens a yes/no
        // dialog on this screen.
        NotificationCenter.addObserver(this, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)
        mainTopCoordinatorLayout = findViewById(R.id.firmen_details_coordinator_layout)
        // The microsite's own detail colour wins, otherwise the app-wide one is used. Either must
        // be a string Color.parseColor accepts, such as "#FFFFFF", or it throws.
        mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem?.detailViewBackgroundColor ?: GlobalApplication.detailViewBackgroundColorLayout))

        val toolbar = findViewById<Toolbar>(R.id.firmen_details_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.title = navigationTitle
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.navigationIcon?.setColorFilter(Color.parseColor(GlobalApplication.firmenTintColor), PorterDuff.Mode.SRC_ATOP)

        findViewById<TextView>(R.id.firmen_details_title_textView).text = firmenItem.bezeichnung
        val categoryRecyclerView = findViewById<RecyclerView>(R.id.firmen_details_category_recyclerView)
        // Row direction with wrap lets the category chips run left to right and start a new line
        // when a row is full.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        categoryRecyclerView.layoutManager = layoutManager
        // Each chip is one string of kategorienEntity; both dashboard entries are passed on to the
        // adapter.
        categoryRecyclerView.adapter = FirmenCategoryItemAdapter(firmenItem.kategorienEntity, dashboardItem, dashboardMicrositeItem)

        // The phone, mail and web buttons share the tint and are hidden when their field is an
        // empty string.
        buttonContent(R.id.firmen_details_phone_btn_linearLayout, firmenItem.telefon) { callPhoneOnNumber() }
        buttonContent(R.id.firmen_details_email_btn_linearLayout, firmenItem.email) { openEmailComposer() }
        buttonContent(R.id.firmen_details_web_btn_linearLayout, firmenItem.homepage) { openWebPage() }

        // The address row has no tap action and is hidden only when addressProperStringDetails
        // returns an empty string.
        textContent(R.id.firmen_details_location_textView, config.addressProperStringDetails(firmenItem.strasse, firmenItem.plz, firmenItem.ort)) {}
        // The phone and email rows repeat the button actions, so a tap on the button or on the
        // text does the same thing.
        textContent(R.id.firmen_details_phone_textView, firmenItem.telefon) { callPhoneOnNumber() }
        textContent(R.id.firmen_details_fax_textView, firmenItem.fax) {}
        textContent(R.id.firmen_details_email_textView, firmenItem.email) { openEmailComposer() }
        textContent(R.id.firmen_details_web_textView, firmenItem.homepage.replace("https://", "").replace("http://", "")) { openWebPage() }
        webViewContentSettings()

        val mapMainLayout = findViewById<View>(R.id.firmen_details_map_main_relativeLayout)
        // If either coordinate is empty, the whole map block is hidden, getMapAsync is never
        // called and mMap stays null.
        if (firmenItem.lat.isEmpty() || firmenItem.lng.isEmpty()) {
            mapMainLayout.visibility = View.GONE
        } else {
            mapMainLayout.layoutParams.height = helper.dpsToPixels(this, mainConfig.mapViewHeight)
            (supportFragmentManager.findFragmentById(R.id.firmen_details_map) as SupportMapFragment?)?.getMapAsync(this)
            val mapTypeMenuIconImageView = findViewById<View>(R.id.firmen_details_map_type_button_imageView)
            // The map type button is wired only when the map was requested.
            mapTypeMenuIconImageView.setOnClickListener {
                MapViewTypeCustomDialog.newInstance(mainConfig.mapTypeTitle, mainConfig.mapTypeStandardTitle,
                    mainConfig.mapTypeSatelliteTitle, mainConfig.mapTypeGroundsTitle, selectedTypeMapView,
                    mainConfig.windowPositionX, mainConfig.windowPositionY).show(supportFragmentManager, "dialog")
            }
        }
    }

    // A button is tinted and opens its target; with no value it is hidden
    private fun buttonContent(id: Int, value: String, onClick: () -> Unit) {
        val button = findViewById<LinearLayout>(id)
        button.setBackgroundColor(Color.parseColor(GlobalApplication.firmenTintColor))
        button.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        button.setOnClickListener { onClick() }
    }

    // A text row shows its value; with no value the row is hidden
    private fun textContent(id: Int, value: String, onClick: () -> Unit) {
        val textView = findViewById<TextView>(id)
        textView.text = value
        textView.visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
        // Rows passed an empty lambda, such as address and fax, still take taps but do nothing
        // with them.
        textView.setOnClickListener { onClick() }
    }

    private fun webViewContentSettings() {
        val webView = findViewById<WebView>(R.id.firmen_details_webView)
        // Without a description the WebView is hidden and is never configured or loaded.
        if (firmenItem.beschreibung.isEmpty()) {
            webView.visibility = View.GONE
            return
        }
        // JavaScript is enabled for the description HTML. That HTML is loaded from a string with a
        // null base URL, so relative links in it have nothing to resolve against.
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = CustomWebViewClient(this, webView)
        webView.webChromeClient = CustomWebChromeClient(this)
        // A transparent WebView lets the coordinator layout's background colour show behind the
        // description.
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.loadDataWithBaseURL(null, firmenItem.beschreibung, "text/html", "UTF-8", null)
    }

    // Only the first non-blank part between letters or colons is dialled ("0123 456 Fax: 789" -> "0123 456 ",
    // "Tel: 0123" -> "0123")
    private fun callPhoneOnNumber() {
        // A blank or letters-only telefon, e.g. "Tel:", leaves number as "", and the dialer then
        // opens with an empty number.
        val number = firmenItem.telefon.split("[a-zA-Z:]+\\s*".toRegex()).firstOrNull { it.isNotBlank() } ?: ""
        // ACTION_DIAL only fills in the dialer; the user still starts the call.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }

    private fun openEmailComposer() {
        emailHelper.emailOpenInDefault(this, firmenItem.email)
    }

    private fun openWebPage() {
        try {
            val customTabsIntent = CustomTabsIntent.Builder().build()
            // NEW_TASK and EXCLUDE_FROM_RECENTS open the page in its own task, which is kept out
            // of the recent apps list.
            customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            customTabsIntent.launchUrl(this, Uri.parse(firmenItem.homepage))
        } catch (e: Exception) {
            // Any failure to launch, such as no app able to open the URL, is only logged, and the
            // screen stays as it is.
            Timber.logMessage("TimberOut", "web page not opened $e")
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.uiSettings.isMyLocationButtonEnabled = false
        googleMap.uiSettings.isCompassEnabled = false
        val pinLocation = LatLng(firmenItem.lat.toDouble(), firmenItem.lng.toDouble())
        // The pin's title is the street and its snippet is "plz ort", e.g. plz "12345" and ort
        // "Town" give "12345 Town".
        googleMap.addMarker(MarkerOptions()
            .position(pinLocation)
            .title(firmenItem.strasse)
            .snippet(firmenItem.plz + " " + firmenItem.ort)
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)))
        // Jumps to the pin without animation, at mainConfig.detailsScreenPinZoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pinLocation, mainConfig.detailsScreenPinZoom))
        // Set after the marker is added; the map asks this adapter for content whenever an info
        // window opens.
        googleMap.setInfoWindowAdapter(CustomMarkerInfoWindow(this))
    }

    /**
     * Each map type callback records the choice for the next dialog, switches mMap and closes the
     * dialog. mMap!! throws if a type is picked before onMapReady has run.
     */
    override fun onStandardClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = STANDARD
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        dismissMapTypeDialog(dialog)
    }

    override fun onSatelliteClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = SATELLITE
        // Hybrid is satellite imagery with roads and labels drawn on top.
        mMap!!.mapType = GoogleMap.MAP_TYPE_HYBRID
        dismissMapTypeDialog(dialog)
    }

    override fun onGroundsClicked(dialog: MapViewTypeCustomDialog) {
        selectedTypeMapView = GROUNDS
        mMap!!.mapType = GoogleMap.MAP_TYPE_TERRAIN
        dismissMapTypeDialog(dialog)
    }

    private fun dismissMapTypeDialog(dialog: MapViewTypeCustomDialog) {
        // The dismiss is posted 50 ms later through a Handler on the current thread's looper
        // instead of running at once.
        Handler().postDelayed({ dialog.dismiss() }, 50)
    }

    private val noEmailAppFoundResponseReceiver = object : BroadcastReceiver() {
        // With an empty onYes, yes does nothing more than no for this dialog.
        override fun onReceive(context: Context, intent: Intent) {
            showErrorDialog(mainConfig.alertEmailServicesTitle, mainConfig.alertEmailServicesMessage,
                mainConfig.emailServicesActionTitleOne, mainConfig.emailServicesActionTitleTwo) {}
        }
    }

    // With no browser, "yes" tries the page once more with a plain VIEW intent
    private val noBrowserAppFoundResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra keeps the value from the last broadcast instead of clearing it.
            noBrowserString = intent.getStringExtra("noBrowserApp") ?: noBrowserString
            urlIn = intent.getStringExtra("isUrl") ?: urlIn
            showErrorDialog(mainConfig.alertBrowserServicesTitle, mainConfig.alertBrowserServicesMessage,
                mainConfig.browserServicesActionTitleOne, mainConfig.browserServicesActionTitleTwo) {
                // The check reads the fields at tap time, so a yes after noBrowserString was
                // cleared does nothing.
                if (noBrowserString == "noBrowserApp") {
                    // A plain VIEW intent lets any app that handles the URL open it, without
                    // custom tabs.
                    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlIn))
                    viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    startActivity(viewIntent)
                    // Cleared so this fallback runs at most once per broadcast.
                    noBrowserString = ""
                }
            }
        }
    }

    private fun showErrorDialog(title: String, message: String, yes: String, no: String, onYes: () -> Unit) {
        val dialog = CustomAlertDialogFragment.newInstance(title, message, yes, no, 2)
        try {
            // If show throws, the error is only printed, and the listener below is still attached.
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The listener is attached right after show, before the user can answer.
        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() = onYes()
            override fun onNoClicked() {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the registrations made in initView, so no dialog is opened for a destroyed screen.
        NotificationCenter.removeObserver(this, noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this, noBrowserAppFoundResponseReceiver)
    }
}
