/*
 * Builds the settings screen as a list of section headers and entries, using dashboard modules,
 * submodules and microsite layouts passed in as serializable intent extras. Which of three cases
 * holds (both the submodule and microsite lists empty, both filled, or only one filled) sets the
 * adapter flag, decides whether privacy and imprint JSON is fetched with OkHttp into
 * GlobalApplication fields, and picks the activity a tap opens. A failed fetch shows a yes/no
 * dialog whose yes button repeats the fetch. An internet-available broadcast dismisses that dialog
 * and fetches again if the privacy content is still empty. A server-send broadcast builds a JSON
 * payload of push preferences read from SharedPreference and passes it to a network task.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.SettingsAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.DatenPrivacyMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.PrivacyDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.SettingsSubModuleCategoryObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.io.IOException
import java.io.Serializable
import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Passed as the click listener to SettingsAdapter, so taps on list rows reach onItemTextViewClick
 * with the tapped Item.
 */
class SettingsActivity : BaseActivityOrientation(), SettingsAdapter.SettingsItemClickListener {

    /**
     * One client serves every fetchJson call: connect and write time out after 10 s, read after 30
     * s, and failed connections are retried.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // Request.Builder.header replaces any existing value, so the X-App-Version that
                // fetchJson already adds with addHeader is still sent only once.
                request.header("X-App-Version", MainConfig().appFrameVersion)
                chain.proceed(request.build())
            }

        .build()
    /**
     * Supplies the entry titles, and onItemTextViewClick compares a tapped row's title against
     * these same values.
     */
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * The three lists start empty and are replaced only by onCreate from intent extras; whether
     * each one is empty drives every case split below.
     */
    private var dashboardItemsAll = mutableListOf<DashboardEntity>()
    private var dashboardSubmodulesAll = mutableListOf<SubmodulesEntity>()
    private var dashboardMicrositeLayoutAll = mutableListOf<MicrositelayoutEntity>()
    /**
     * Assigned in initView; both receivers and sendPushDataToServer read it, so they must not run
     * before initView.
     */
    private lateinit var sharedPreference: SharedPreference

    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout

    /**
     * fetchJson callbacks call notifyDataSetChanged on this, so initView assigns it before it
     * starts any fetch.
     */
    lateinit var adapter: SettingsAdapter

    private lateinit var listView: ListView
    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        // The extra is read twice and cast without a type check; a missing extra leaves the empty
        // default list, and a value that is not a list throws ClassCastException.
        if (intent.extras?.get("DASHBOARD_ITEMS_ALL") != null) {
            dashboardItemsAll =
                intent.extras?.get("DASHBOARD_ITEMS_ALL") as MutableList<DashboardEntity>
            Timber.logMessage(
                "dashboardItemsFetched",
                dashboardItemsAll.size.toString() + " " + javaClass.name
            )
        } else {
            // In this branch the list is still the initial empty one, so the logged size is always
            // 0.
            Timber.logMessage(
                "baseUrl",
                dashboardItemsAll.size.toString() + " " + javaClass.name
            )
        }

        if (intent.extras?.get("DASHBOARD_SUB_ITEMS_ALL") != null) {
            dashboardSubmodulesAll =
                intent.extras?.get("DASHBOARD_SUB_ITEMS_ALL") as MutableList<SubmodulesEntity>
            Timber.logMessage(
                "SubmoduleMicro",
                "SubmodulesEntity is Micro:" + dashboardSubmodulesAll.size + javaClass.name
            )

        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + javaClass.name)
        }
        if (intent.extras?.get("DASHBOARD_MICROSITE_ITEMS_ALL") != null) {
            // Accessibility entries and the accessibility tap both depend on this list, which
            // stays empty when the extra is absent.
            dashboardMicrositeLayoutAll =
                intent.extras?.get("DASHBOARD_MICROSITE_ITEMS_ALL") as MutableList<MicrositelayoutEntity>


            if (dashboardSubmodulesAll.isEmpty()) {

            }
            Timber.logMessage(
                "MicrositeItemFD",
                dashboardMicrositeLayoutAll.size.toString() + javaClass.name
            )
        } else {
            Timber.logMessage(
                "MicrositeItemNull",
                "dashboardMicrositeItem is null: " + javaClass.name
            )
        }
        // Registered before initView runs and removed in onDestroy; the receiver needs
        // sharedPreference, which initView sets.
        NotificationCenter.addObserver(
            this,
            NotificationType.ServerSendData,
            notificationListenerResponseReceiver
        )
        // Must run after the three lists are read, because the accessibility entry, the adapter
        // flag and the fetch decision are all computed from them.
        initView()
    }

    private fun initView() {
        sharedPreference = SharedPreference(this)
        // Removed again in onDestroy; the receiver may dismiss the error dialog and fetch again.
        NotificationCenter.addObserver(
            this,
            NotificationType.InternetIsAvailable,
            internetAvailableResponseReceiver
        )
        window.statusBarColor = resources.getColor(
            R.color.colorSettingFragBackgroundColor,
            theme
        )
        mainTopCoordinatorLayout =
            findViewById(R.id.settings_version_two_coordinatorLayout)

        val toolbar = findViewById<Toolbar>(R.id.settings_version_two_toolbar)

        listView = findViewById(R.id.settings_version_two_listView)
        swipeToRefreshLayout =
            findViewById(R.id.settings_version_two_swipeContainer)
        // Pull-to-refresh is switched off, so a manual refresh cannot start any fetch.
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false
        // Color.parseColor throws IllegalArgumentException if the configured string is not a valid
        // color.
        mainTopCoordinatorLayout.setBackgroundColor(Color.parseColor(mainConfig.settingFragBackgroundColor))

        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(toolbar)
        val titledActionBar = supportActionBar
        if (titledActionBar != null) {
            setSupportActionBar(toolbar)
            titledActionBar.setDisplayHomeAsUpEnabled(true)
            titledActionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            titledActionBar.setTitle(getString(R.string.nav_settings))
            // Casts the toolbar's first child to TextView once the title is set, then resizes it;
            // any other child type throws ClassCastException.
            val tv = toolbar.getChildAt(0) as TextView
            tv.textSize = 18f

        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // change color of navigation icon
        toolbar.navigationIcon?.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)

        //set content to list
        val items: ArrayList<Item> = ArrayList()

        // Row order is fixed: notification section (news, calendar), general section (privacy,
        // imprint, optional accessibility), version section, giving 8 rows or 9 with
        // accessibility.
        items.add(SectionItem(mainConfig.sectionNotificationTitle))
        items.add(EntryItem(mainConfig.newsName))
        items.add(EntryItem(mainConfig.calendarName))

        items.add(SectionItem(mainConfig.sectionGeneralTitle))
        items.add(EntryItem(mainConfig.dateschutz))
        items.add(EntryItem(mainConfig.impresum))

        // True if any microsite has a URL with text left after trimming; a null URL counts as
        // empty. URLs [null, "  ", a non-blank URL] give true, and an empty list gives false.
        val hasNonEmptyUrl = dashboardMicrositeLayoutAll.any { it.accessibilityDeclarationUrl?.trim()?.isNotEmpty() ?: false }

        if (!hasNonEmptyUrl) {
            // All URLs are empty or contain only whitespace.

            Timber.logMessage("accessBNotFound", "All URLs are empty or contain only whitespace.")

        } else {
            // Some URLs are non-empty and contain valid content.

            Timber.logMessage("accessB&ISFound", "Some URLs are non-empty and contain valid content.")

            // The entry is added only when a usable URL exists, so an accessibility tap always
            // means the microsite list is non-empty.
            items.add(EntryItem(mainConfig.accessibility))
        }

        items.add(SectionItem(mainConfig.versiontitle))
        // The version row shows GlobalApplication.version, which must be non-null here or the !!
        // throws.
        items.add(EntryItem(GlobalApplication.version!!))

        Timber.logMessage(
            "chfzffuf",
            dashboardSubmodulesAll.size.toString()
        )
        Timber.logMessage(
            "wxcewcwe",
            dashboardMicrositeLayoutAll.size.toString()
        )

        // The fourth adapter argument is true only when both lists are non-empty. Sizes 3 and 0
        // reach the else branch and get false, the same as both empty.
        when {

            dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() -> {
                adapter = SettingsAdapter(applicationContext, items, this, false)
            }

            !dashboardSubmodulesAll.isEmpty() && !dashboardMicrositeLayoutAll.isEmpty() -> {
                adapter = SettingsAdapter(applicationContext, items, this, true)
            }

            else -> {

                Timber.logMessage("NoMoreCrashed", "nonOfTheCaseAzu")

                adapter = SettingsAdapter(applicationContext, items, this, false)
            }
        }


        listView.adapter = adapter;
        // A transparent divider with zero height removes visible row separators.
        listView.divider = ColorDrawable(resources.getColor(android.R.color.transparent))
        listView.dividerHeight = 0


        // The two branches together mean "at least one list empty"; only when both are filled is
        // nothing fetched. The two requests run in parallel, and each one fills its own
        // GlobalApplication field.
        if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == true) {
            fetchJson(config.impressumUrl, "IMPRESSUM")
            fetchJson(config.datenschutzUrl, "DATENSCHUTZ")
        } else if (dashboardSubmodulesAll.isEmpty() || dashboardMicrositeLayoutAll.isEmpty()) {
            // only one of submodules and microsites is present

            Timber.logMessage("caetNonezurwsws", "noneCeeSer")

            fetchJson(config.impressumUrl, "IMPRESSUM")
            fetchJson(config.datenschutzUrl, "DATENSCHUTZ")
        }


    }

/**
 * The adapter and click handler tell rows apart by isSection and identify entries only by title
 * text.
 */
interface Item {

    val title: String

    val isSection: Boolean
}

/**
 * A header row; isSection is always true.
 */
class SectionItem (override val title: String) : Item {

    override val isSection: Boolean
        get() = true
}

/**
 * A tappable row; isSection is always false.
 */
class EntryItem (override val title: String) : Item {

    override val isSection: Boolean
        get() = false
}

// ---------------------------
// News & FetchJson
// ---------------------------

private fun fetchJson(url: String, item: String) {

    // Fetches the JSON at url asynchronously. The item tag ("IMPRESSUM" or "DATENSCHUTZ") chooses
    // which GlobalApplication field gets the parsed htmlContent.
    Timber.logMessage("TimberOut", "daten $url")

    val request = Request.Builder().addHeader("X-App-Version", MainConfig().appFrameVersion)
        .url(url).build()

    // enqueue runs the callbacks on an OkHttp worker thread, which is why the adapter refresh is
    // wrapped in runOnUiThread.
    client.newCall(request).enqueue(object : Callback {
        // Any IOException, including a timeout after the retries, shows the error dialog; its yes
        // button repeats both fetches.
        override fun onFailure(call: Call, e: IOException) {

            e.printStackTrace()
            Timber.logMessage("TimberOut", "failed")


            showInternetErrorDialog();
        }

        override fun onResponse(call: Call, response: Response) {
            // A null body ends the callback silently; string() reads the whole body into memory
            // and can be read only once.
            val body = response.body?.string() ?: return

            val gson = GsonBuilder()
                .create()

            try {

                // A body that starts with "<" is taken as markup, not JSON, and shows the
                // server-error dialog instead of being parsed.
                if (body.startsWith("<")) {

                    config.showCustomDialogForServerError(
                        this@SettingsActivity)

                } else {

                    // Gson returns null for an empty body, and that case returns without storing
                    // anything.
                    val obj = gson.fromJson(body, PrivacyDataModel::class.java) ?: return

                    // Any tag other than the two handled here is parsed but stored nowhere.
                    if (item == "DATENSCHUTZ") {

                        GlobalApplication.datenschutzUrl = obj.htmlContent
                        runOnUiThread {
                            adapter.notifyDataSetChanged()
                        }
                    } else if (item == "IMPRESSUM") {

                        GlobalApplication.impressumUrl = obj.htmlContent
                        runOnUiThread {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {

                showInternetErrorDialog()

                e.printStackTrace()
            } catch (e: JsonSyntaxException) {

                showInternetErrorDialog()

                e.printStackTrace()

            }
        }
    })
}

/**
 * Removes any dialog tagged "yesNoAlert", then shows a new dialog with the broken-services texts
 * from mainConfig and two action titles.
 */
private fun showInternetErrorDialog() {
    dismissAlert()

    val fragment = CustomAlertDialogFragment.newInstance(
        mainConfig.alertInternetBrokenServicesTitle,
        mainConfig.alertInternetBrokenServicesMessage,
        mainConfig.internetBrokenServicesActionTitleOne,
        mainConfig.internetBrokenServicesActionTitleTwo, 2
    )
    dismissAlert()

    val e: Unit
    try {
        // If show throws, the error is only logged, and the yes/no listener below is still
        // attached to the dialog that was never shown.
        fragment.show(
            supportFragmentManager,
            "yesNoAlert"
        )

    } catch (ex: java.lang.Exception) {
        ex.printStackTrace()
        e = Unit
        Timber.logMessage("e", e.toString())
    }

    // Yes repeats the same fetch rule as initView, fetching both documents when at least one list
    // is empty; no only dismisses the dialog.
    fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
        override fun onYesClicked() {



            Timber.logMessage("TimberOut", "onYesClicked")

            dismissAlert()

            if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == true) {
                fetchJson(config.impressumUrl, "IMPRESSUM")
                fetchJson(config.datenschutzUrl, "DATENSCHUTZ")
            } else if (dashboardSubmodulesAll.isEmpty() || dashboardMicrositeLayoutAll.isEmpty()) {

                Timber.logMessage("caetNonezur", "noneCeeSer")

                fetchJson(config.impressumUrl, "IMPRESSUM")
                fetchJson(config.datenschutzUrl, "DATENSCHUTZ")
            }

        }

        override fun onNoClicked() {

            Timber.logMessage("TimberOut", "onNoClicked")

            dismissAlert()
        }
    })
}

private fun dismissAlert() {

    // The lookup is posted to the main looper, so it finds the dialog shown before this call and
    // not one the caller shows right after it; that dialog is dismissed another 50 ms later.
    val mainHandler = Handler(Looper.getMainLooper())
    mainHandler.post {
        val myFragment =
            this@SettingsActivity.supportFragmentManager.findFragmentByTag(
                "yesNoAlert"
            )
        // when the main thread is done with UI related tasks, this runnable will start executing
        val runnable = Runnable {
            // The cast works because every fragment this class shows under "yesNoAlert" is a
            // CustomAlertDialogFragment.
            if (myFragment != null) { // some other fragment exists so we dismiss it
                val alert: CustomAlertDialogFragment =
                    myFragment as CustomAlertDialogFragment
                alert.dismiss()
            }
        }
        // A Handler built without a looper uses the current thread's looper; inside the
        // main-looper post, that is the main thread.
        val handler = Handler()
        handler.postDelayed(runnable, 50)
    }
}

/**
 * Fetches both documents again only when the privacy content is still empty and at least one list
 * is empty. An empty imprint alone does not trigger a fetch, and datenschutzUrl must be non-null
 * for the !!.
 */
private fun checkPrivacyEnable() {
    if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == true) {
        if (GlobalApplication.datenschutzUrl!!.isEmpty()) {
            fetchJson(config.impressumUrl, "IMPRESSUM")
            fetchJson(config.datenschutzUrl, "DATENSCHUTZ")
        }
    } else if (dashboardSubmodulesAll.isEmpty() || dashboardMicrositeLayoutAll.isEmpty()) {
        if (GlobalApplication.datenschutzUrl!!.isEmpty()) {

            Timber.logMessage("caetNonezurDID", "noneCeeSerDIDtheTaske")
            fetchJson(config.impressumUrl, "IMPRESSUM")
            fetchJson(config.datenschutzUrl, "DATENSCHUTZ")
        }
    }
}


// ---------------------------
// Notification & Internet dialog Receiver
// ---------------------------

private val internetAvailableResponseReceiver: BroadcastReceiver =
    object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any stored flag dismisses the error dialog, and only the exact string "true" leads
            // to a refetch; "false" just dismisses.
            if ((sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG") != null)) {


                // Reads the preference a second time after the null check, so the !! relies on the
                // value not changing in between.
                val isInternetAvailableFlag = sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG")!!

                Timber.logMessage("setFrag", "isInternetAvailableFlag $isInternetAvailableFlag")
                dismissAlert()

                if (isInternetAvailableFlag == "true") {

                    checkPrivacyEnable()

                }
            }

        }
    }

private val notificationListenerResponseReceiver: BroadcastReceiver =
    object : BroadcastReceiver() {
        // The "BackNotify" extra must be present and notificationStateFlag must be non-null, or
        // the !! throws; preferences are sent only when the flag is true.
        override fun onReceive(context: Context, intent: Intent) {
            //extract our message from intent
            val message = intent.getStringExtra("BackNotify")
            //log our message value
            Timber.logMessage("bNotify", message!!)

            if (GlobalApplication.notificationStateFlag!!) {

                sendPushDataToServer()
            }
        }
    }


// ---------------------------
// Didclick Listener
// ---------------------------

override fun onItemTextViewClick(itemSettings: Item, pos: Int) {
    // Dispatches on the tapped row's title, so the branches run in order and the first title that
    // matches wins.
    if (itemSettings.title == mainConfig.newsName) {

        Timber.logMessage("click", itemSettings.title)

        val intent = Intent(this, SettingsPushNewsActivity::class.java)
        intent.putExtra("DASHBOARD_ITEMS_ALL", dashboardItemsAll as Serializable)

        // The first three branches are empty, so the submodule and microsite extras are added only
        // when both lists are non-empty. With sizes 2 and 0, only the dashboard items are passed.
        if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == true) {
        } else if (dashboardSubmodulesAll.isEmpty() == false && dashboardMicrositeLayoutAll.isEmpty() == true) {

        } else if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == false) {

        } else {

            intent.putExtra("DASHBOARD_SUB_ITEMS_ALL", dashboardSubmodulesAll as Serializable)
            intent.putExtra("DASHBOARD_MICROSITE_ITEMS_ALL", dashboardMicrositeLayoutAll as Serializable)
        }
        startActivity(intent)

    } else if (itemSettings.title == mainConfig.calendarName) {

        Timber.logMessage("click", itemSettings.title)

        // Same extras rule as the news branch, but the calendar push settings activity is opened
        // instead.
        val intent = Intent(this, SettingsPushVeranstaltungActivity::class.java)
        intent.putExtra("DASHBOARD_ITEMS_ALL", dashboardItemsAll as Serializable)
        if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == true) {
        } else if (dashboardSubmodulesAll.isEmpty() == false && dashboardMicrositeLayoutAll.isEmpty() == true) {

        } else if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == false) {

        } else {
            intent.putExtra("DASHBOARD_SUB_ITEMS_ALL", dashboardSubmodulesAll as Serializable)
            intent.putExtra("DASHBOARD_MICROSITE_ITEMS_ALL", dashboardMicrositeLayoutAll as Serializable)
        }
        startActivity(intent)


    } else if (itemSettings.title == mainConfig.dateschutz) {

        Timber.logMessage("click", itemSettings.title)

        if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == true) {

            // The privacy page opens only after fetchJson has stored non-empty content; a tap
            // before that does nothing, and a null value throws at the !!.
            if (GlobalApplication.datenschutzUrl!!.length > 0) {

                val intent = Intent(this, DatenPrivacyMainActivity::class.java)
                intent.putExtra("DATENSCHUTZ", mainConfig.dateschutz)
                startActivity(intent)
            }

        } else if (!dashboardSubmodulesAll.isEmpty() && !dashboardMicrositeLayoutAll.isEmpty()) {

            // With both lists filled, a list activity opens using the GlobalApplication models,
            // not the local lists; all three models must be non-null.
            val intent = Intent(this, SettingsMicrositePrivacyListMainActivity::class.java)
            intent.putExtra("DASHBOARD_ITEMS_ALL", GlobalApplication.dashboardModulesModel!! as Serializable)
            intent.putExtra("DASHBOARD_SUB_ITEMS_ALL", GlobalApplication.dashboardSubmodulesModel!! as Serializable)
            intent.putExtra(
                "DASHBOARD_MICROSITE_ITEMS_ALL",
                GlobalApplication.dashboardMicrositeLayoutModel!! as Serializable
            )

            intent.putExtra("PRIVACY_LIST_TITLE", mainConfig.dateschutz)
            startActivity(intent)

        } else {

            Timber.logMessage("wcwCaseNoune", "NonECasee")

            if (GlobalApplication.datenschutzUrl!!.length > 0) {

                val intent = Intent(this, DatenPrivacyMainActivity::class.java)
                intent.putExtra("DATENSCHUTZ", mainConfig.dateschutz)
                startActivity(intent)
            }
        }

    } else if (itemSettings.title == mainConfig.impresum) {

        Timber.logMessage("click", itemSettings.title)

        if (dashboardSubmodulesAll.isEmpty() && dashboardMicrositeLayoutAll.isEmpty() == true) {

            // Like the privacy branch, the imprint page opens only once impressumUrl holds fetched
            // content.
            if (GlobalApplication.impressumUrl!!.length > 0) {

                val intent = Intent(this, DatenPrivacyMainActivity::class.java)
                intent.putExtra("IMPRESSUM", mainConfig.impresum)
                startActivity(intent)
            }
        } else if (!dashboardSubmodulesAll.isEmpty() && !dashboardMicrositeLayoutAll.isEmpty()) {

            // Opens the same list activity as the privacy branch but with the imprint title, so
            // that activity can tell the two cases apart by PRIVACY_LIST_TITLE.
            val intent = Intent(this, SettingsMicrositePrivacyListMainActivity::class.java)
            intent.putExtra("DASHBOARD_ITEMS_ALL", GlobalApplication.dashboardModulesModel!! as Serializable)
            intent.putExtra("DASHBOARD_SUB_ITEMS_ALL", GlobalApplication.dashboardSubmodulesModel!! as Serializable)
            intent.putExtra(
                "DASHBOARD_MICROSITE_ITEMS_ALL",
                GlobalApplication.dashboardMicrositeLayoutModel!! as Serializable
            )

            intent.putExtra("PRIVACY_LIST_TITLE", mainConfig.impresum)
            startActivity(intent)

        } else {

            Timber.logMessage("wcwCaseNoune32", "NonECasee")

            if (GlobalApplication.impressumUrl!!.length > 0) {

                val intent = Intent(this, DatenPrivacyMainActivity::class.java)
                intent.putExtra("IMPRESSUM", mainConfig.impresum)
                startActivity(intent)
            }
        }

    } else if (itemSettings.title == mainConfig.accessibility) {

        Timber.logMessage("accessibility", itemSettings.title)

        // Both lists filled opens the accessibility list activity. The inner else runs only when
        // exactly one list is filled, and since the row exists only with microsites, that means
        // submodules are empty.
        if (!dashboardSubmodulesAll.isEmpty() || !dashboardMicrositeLayoutAll.isEmpty() ) {
            if (!dashboardSubmodulesAll.isEmpty() && !dashboardMicrositeLayoutAll.isEmpty()) {

                val intent = Intent(this, SettingsMicrositeAccessibilityMainActivity::class.java)
                intent.putExtra("DASHBOARD_ITEMS_ALL", GlobalApplication.dashboardModulesModel!! as Serializable)
                intent.putExtra( "DASHBOARD_SUB_ITEMS_ALL", GlobalApplication.dashboardSubmodulesModel!! as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEMS_ALL",
                    GlobalApplication.dashboardMicrositeLayoutModel!! as Serializable
                )

                intent.putExtra("ACCESSIBILITY_LIST_TITLE", mainConfig.accessibility)
                startActivity(intent)

            } else {

                Timber.logMessage("NoMicrosite", "NoThemen&Microsites")

                // first throws NoSuchElementException when no microsite id equals
                // GlobalApplication.defaultMicrositeLayoutID.
                val selectedMicro = dashboardMicrositeLayoutAll.first { it.id == GlobalApplication.defaultMicrositeLayoutID }

                // A null URL passes this check and becomes the string "null", which
                // browserExternal then rejects because it does not start with http: or https:.
                if (selectedMicro.accessibilityDeclarationUrl != "") {

                    Timber.logMessage("wcwCaseNoune32eded", selectedMicro.accessibilityDeclarationUrl.toString())
                    browserExternal(selectedMicro.accessibilityDeclarationUrl.toString())
                }
            }

        }

    } else {
        // Reached by any title not matched above, such as the version row; it opens the store only
        // when GlobalApplication.updateAvailable is set.
        Timber.logMessage("else", itemSettings.title)

        if (GlobalApplication.updateAvailable) {

            openAppstoreUpdate()
        }
    }

}

private fun openAppstoreUpdate() {

    Timber.logMessage("called", "openAppstoreUpdate")

    try {
        // Tries the store app's market: scheme for this package first; if no app handles it, the
        // store's web page opens instead.
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + this@SettingsActivity.packageName)
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + this@SettingsActivity.packageName)
            )
        )
    }
}

private fun browserExternal(url: String) {

    // The prefix check is case-sensitive, so "HTTPS:" is logged as invalid and never opened.
    if (url.startsWith("http:") || url.startsWith("https:")) {
        val builder = CustomTabsIntent.Builder()
        try {
            val customTabsIntent = builder.build()
            // These flags overwrite the flags the custom-tab intent already had, launching it as a
            // new task that is kept out of recents.
            customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            customTabsIntent.launchUrl(this, Uri.parse(url))

        } catch (e: ActivityNotFoundException) {
            Timber.logMessage("TimberOut", "ActivityNotFoundException https $e")

        }
    } else {
        Timber.logMessage("TimberOut", "invalidUrlFound")

    }
}



/**
 * The internet-availability and server-send observers are removed here.
 */
override fun onDestroy() {
    super.onDestroy()
    NotificationCenter.removeObserver(
        this,
        internetAvailableResponseReceiver
    )
    NotificationCenter.removeObserver(
        this,
        notificationListenerResponseReceiver
    )

}

    /**
     * Builds {"News": {pushInternalKey: {categoryId: Boolean}}, "Veranstaltungen": {…}} from the
     * GlobalApplication notification models, wraps it in device metadata, and passes it to the
     * network task.
     */
    fun sendPushDataToServer() {

        Timber.logMessage("SettingActvity", "sendPushDataToServer $packageName")

        val mainItem = JSONObject()
        val newsPushItems = JSONObject()
        val calendarPushItems = JSONObject()

        val newsItems: MutableList<SettingsSubModuleCategoryObjectModel> =
            GlobalApplication.newsNotificationVersionTwoObjectModel
        val calendarItems: MutableList<SettingsSubModuleCategoryObjectModel> =
            GlobalApplication.calendarNotificationVersionTwoObjectModel

        Timber.logMessage("newsItems.size", "   " + newsItems.size)
        if (newsItems.size != 0) {
            for (i in newsItems.indices) {


                val pushNewsIdData = JSONObject()

                for (j in newsItems[i].settingsCategoryObjectModel.indices) {

                    // The preference key joins section name, item title, pushInternalKey, category
                    // title and category id, and it must match the key the push settings screens
                    // use to save.
                    if (sharedPreference.getValueString(mainConfig.newsName + newsItems[i].title + newsItems[i].pushInternalKey + newsItems.get(i).settingsCategoryObjectModel[j].title + newsItems.get(i).settingsCategoryObjectModel[j].id) != null) {
                        // parseBoolean is true only for "true" in any case, so a stored "TRUE"
                        // gives true and "yes" gives false.
                        pushNewsIdData.put(
                            newsItems.get(i).settingsCategoryObjectModel[j].id.toString(),
                            java.lang.Boolean.parseBoolean(
                                sharedPreference.getValueString(
                                    mainConfig.newsName + newsItems.get(i).title + newsItems.get(i).pushInternalKey + newsItems.get(
                                        i
                                    ).settingsCategoryObjectModel[j].title + newsItems.get(i).settingsCategoryObjectModel[j].id
                                ).toString()
                            )
                        )

                    } else {
                        Timber.logMessage("step 233ee", " i am null"  )
                        // A category with no stored preference is sent as enabled (true).
                        pushNewsIdData.put(
                            newsItems.get(i).settingsCategoryObjectModel[j].id.toString(), true
                        )
                    }

                    val pushNewsIdJson = pushNewsIdData.toString(2)

                    Timber.logMessage("pushNewsIdData", pushNewsIdJson)
                }
                // Two items with the same pushInternalKey collide, and the later item's categories
                // replace the earlier ones.
                newsPushItems.put(newsItems.get(i).pushInternalKey, pushNewsIdData)
            }
            // The "News" key is left out entirely when there are no news items, and the same holds
            // for "Veranstaltungen" below.
            mainItem.put("News", newsPushItems)
            val newsNodeJson = mainItem.toString(2)


            Timber.logMessage("pushNewsNodeData a", newsNodeJson)
        } else {

            Timber.logMessage("sorry", "newsItems.size == 0")
        }



        if (calendarItems.size != 0) {

            for (i in calendarItems.indices) {


                val pushCalendarIdData = JSONObject()

                for (j in calendarItems.get(i).settingsCategoryObjectModel.indices) {


                    if (sharedPreference.getValueString(mainConfig.calendarName + calendarItems[i].title + calendarItems[i].pushInternalKey + calendarItems.get(i).settingsCategoryObjectModel[j].title + calendarItems.get(i).settingsCategoryObjectModel[j].id) != null) {

                        pushCalendarIdData.put(
                            calendarItems.get(i).settingsCategoryObjectModel[j].id.toString(),
                            java.lang.Boolean.parseBoolean(
                                sharedPreference.getValueString(
                                    mainConfig.calendarName + calendarItems[i].title + calendarItems[i].pushInternalKey + calendarItems.get(
                                        i
                                    ).settingsCategoryObjectModel[j].title + calendarItems.get(i).settingsCategoryObjectModel[j].id
                                ).toString()
                            )
                        )
                    } else {
                        Timber.logMessage("calendar", " i am null")
                        pushCalendarIdData.put(
                            calendarItems.get(i).settingsCategoryObjectModel[j].id.toString(), true
                        )
                    }


                    val pushCalendarIdJson = pushCalendarIdData.toString(2)

                    Timber.logMessage("pushCalendarIdData", pushCalendarIdJson)
                }
                calendarPushItems.put(calendarItems.get(i).pushInternalKey, pushCalendarIdData)
            }
            // mainItem already holds "News", so the logged JSON shows both sections together.
            mainItem.put("Veranstaltungen", calendarPushItems)
            val json = mainItem.toString(2)




            Timber.logMessage("pushCalendarNodeData a", json)

        } else {

            Timber.logMessage("sorry", "calendarItems.size == 0")
        }

        val jsonpush = JSONObject()
        val jsonDataObject = JSONObject()
        val jsonObjectDataArray = JSONArray()

        // The server receives the sections as a one-element array under settings.push.
        jsonObjectDataArray.put(mainItem)

        Timber.logMessage("appFrameVersion", MainConfig().appFrameVersion)

        Timber.logMessage("frameworkVersionPushServer", AppConfig().frameworkVersionPushServer)


        try {

            jsonDataObject.put("push", jsonObjectDataArray)

            // Android's JSONObject.put removes the key for a null value, so a null deviceID or
            // deviceToken leaves that field out of the payload.
            jsonpush.put("device_id", GlobalApplication.deviceID)
            jsonpush.put("project", packageName)
            jsonpush.put("device_token", GlobalApplication.deviceToken)
            jsonpush.put("platform", "android")
            jsonpush.put("framework_version", AppConfig().frameworkVersionPushServer)
            // Milliseconds divided by 1000 with integer division gives whole seconds; 12345 ms
            // becomes 12.
            jsonpush.put("timestamp", Date().time / 1000)
            jsonpush.put("delete_device", false)
            jsonpush.put("settings", jsonDataObject)

            val payloadJson = jsonpush.toString(2)
            Timber.logMessage("printPos", payloadJson);


            // The whole payload goes to MainActivityLibrary.MyNetworkTask as one serialized
            // string.
            MainActivityLibrary.MyNetworkTask(this).execute(jsonpush.toString())

            // PUSH_SERVER_FIRST is saved as false as soon as execute returns, whatever the outcome
            // of the send.
            sharedPreference.save("PUSH_SERVER_FIRST", false)

        } catch (ie: JSONException) {

            ie.printStackTrace()

        }
    }

/**
 * These values match the string literals used as fetch tags and extras keys in this class and in
 * the activities it opens.
 */
companion object {

    const val IMPRESSUM = "IMPRESSUM"
    const val DATENSCHUTZ = "DATENSCHUTZ"
    const val PRIVACY_LIST_TITLE = "PRIVACY_LIST_TITLE"
    const val ACCESSIBILITY_LIST_TITLE = "ACCESSIBILITY_LIST_TITLE"
}

}
