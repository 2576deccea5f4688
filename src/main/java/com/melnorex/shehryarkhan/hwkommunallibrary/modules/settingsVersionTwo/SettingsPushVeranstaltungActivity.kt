/*
 * Shows a list of event (calendar) push categories that can each be switched on or off, with one
 * section per calendar module found in the dashboard data passed in through the intent. onCreate
 * reads the intent lists, and initView turns every calendar module into a request descriptor.
 * fireAndForgetNetworkCall then fetches each module's category list from an IO coroutine, and
 * every response adds a section and calls moduleFinished. When the finished count equals the
 * number of descriptors, setDefaultsFirstTime restores or seeds the stored per-category flags,
 * sets the master switch, builds the adapter and hides the spinner. After that, the master switch
 * listener, the adapter callbacks and onResume (after a visit to the system settings) keep three
 * things in step: the isOn flags, the per-category preference strings and the master preference
 * key.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardModuleType
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager.NewsCustomLinearLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.NotificationSettingsSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.NotificationSettingsVersionTwoItemsAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.SettingsSubModuleCategoryObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.SettingsSubModuleNotificationObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.IOException
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Registers itself as the adapter's SwitchItemToggleListener when setDefaultsFirstTime builds the
 * adapter, so row toggles come back through onSwitchClick, onSwitchClickPermissionOffState,
 * pushSettingsStatus and didChangeSwitchStateOnCell.
 */
class SettingsPushVeranstaltungActivity : BaseActivityOrientation(),
    NotificationSettingsVersionTwoItemsAdapter.SwitchItemToggleListener {
    /**
     * Shown at the start of onCreate and dismissed only in the notify block at the end of
     * setDefaultsFirstTime, so it stays on screen until every module request has been counted as
     * finished.
     */
    private var hud: KProgressHUD? = null
    private lateinit var notificationRecyclerView: RecyclerView
    private lateinit var scrollView: LockableNestedScrollView
    private lateinit var sharedPreference: SharedPreference
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    private lateinit var mRandom: Random
    private lateinit var mHandler: Handler

    /**
     * Set to true only when the user accepts the dialog that opens the system app settings.
     * onResume reads and clears it, so notification permission is re-read only when the user comes
     * back from that screen.
     */
    private var settingsFlag = false

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    lateinit var adapter: NotificationSettingsVersionTwoItemsAdapter

    private lateinit var allSwitch: Switch
    private lateinit var allCategoryRelativeLayout: RelativeLayout

    /**
     * Preference key for the master switch, stored as the string "true" or "false". For a
     * calendarName of "Events" the key is "Events_All".
     */
    val KEY_NAME_ALL_VERANSTALTUNG = mainConfig.calendarName + "_All"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_push_veranstaltung_activity)
        // Opened before the extras are read, so it also covers the synchronous path in which
        // initView finds no calendar modules and finishes at once.
        progressLoadingView()

        // Each list extra is optional. When one is absent, the matching list keeps its empty
        // initial value. With no dashboard items, initView queues no requests and builds the empty
        // list at once.
        if (intent.extras?.get("DASHBOARD_ITEMS_ALL") != null) {
            dashboardItemsAll =
                intent.extras!!.get("DASHBOARD_ITEMS_ALL") as MutableList<DashboardEntity>
            Timber.logMessage(
                "dashboardItemsFetched",
                "${dashboardItemsAll.size} ${javaClass.name}"
            )
        } else {
            Timber.logMessage(
                "dashboardItemsAll.size",
                "${dashboardItemsAll.size} ${javaClass.name}"
            )
        }
        if (intent.extras?.get("DASHBOARD_SUB_ITEMS_ALL") != null) {
            dashboardSubmodulesAll =
                intent.extras!!.get("DASHBOARD_SUB_ITEMS_ALL") as MutableList<SubmodulesEntity>
            Timber.logMessage(
                "SubmoduleMicro",
                "SubmodulesEntity is Micro:${dashboardSubmodulesAll.size}${javaClass.name}"
            )
        } else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull${javaClass.name}")
        }

        if (intent.extras?.get("DASHBOARD_MICROSITE_ITEMS_ALL") != null) {
            dashboardMicrositeLayoutAll =
                intent.extras!!.get("DASHBOARD_MICROSITE_ITEMS_ALL") as MutableList<MicrositelayoutEntity>
            Timber.logMessage(
                "MicrositeItemFD",
                "${dashboardMicrositeLayoutAll.size}${javaClass.name}"
            )
        } else {
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}")
        }
        // Must be set before initView, because with no calendar modules initView calls
        // completeTask synchronously, and setDefaultsFirstTime reads and writes sharedPreference
        // straight away.
        sharedPreference = SharedPreference(this)

        mRandom = Random()
        mHandler = Handler()

        // Either completes synchronously or starts the network requests, whose completion arrives
        // later on OkHttp callback threads.
        initView()

        // The refresh container is looked up only to switch it off: isRefreshing false and
        // isEnabled false mean the pull gesture shows no indicator and triggers nothing.
        swipeToRefreshLayout =
            findViewById(R.id.notification_settings_veranstaltung_swipeContainer)
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false
    }



    /**
     * Supplies the section title for calendar modules that are not inside a microsite, using the
     * label shown for the app.
     */
    fun Context.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()

    /**
     * Binds the views, hides the master row, sets up the toolbar and builds one descriptor per
     * calendar module. It then either finishes at once or starts the fetches, and the descriptor
     * count becomes the target that moduleFinished counts up to.
     */
    private fun initView() {
        notificationRecyclerView =
            this.findViewById(R.id.notification_settings_veranstaltung_recyclerView)
        scrollView = this.findViewById(R.id.notification_settings_veranstaltung_nestedScrollView)

        notificationRecyclerView.layoutManager = NewsCustomLinearLayoutManager(context = this)
        // The list sits inside the nested scroll view, so it scrolls together with the surrounding
        // content rather than on its own.
        notificationRecyclerView.isNestedScrollingEnabled = false
        allSwitch = this.findViewById(R.id.notification_settings_veranstaltung_all_switch)
        allCategoryRelativeLayout =
            this.findViewById(R.id.notification_settings_veranstaltung_map_main_relativeLayout)
        // Kept hidden until setDefaultsFirstTime's notify block has built the adapter, so the
        // master switch cannot be used before any sections exist.
        allCategoryRelativeLayout.visibility = View.GONE
        calendarToolBarView()

        /* dashboard items changes for the add micro site cases handling*/

        if (dashboardItemsAll.isNotEmpty()) {

            for (i in dashboardItemsAll) {

                /* group one the main items from the dashboard */
                if (!i.microsite) {
                    // Counts every calendar-type dashboard item, microsite ones included, because
                    // the filter does not check microsite. With two such items titled "Sport" and
                    // "Kultur", the titles become "AppLabel-Sport" and "AppLabel-Kultur"; with
                    // only one, the title is the bare app label.
                    var countList = dashboardItemsAll.filter { it.moduleType == veranstaltungModuleFixType }
                    if (countList.size > 1) {
                        if (i.moduleType == veranstaltungModuleFixType) {
                            var url = config.calendarCategoriesUrl(i.url.toString())
                            Timber.logMessage("microFalse > 1", "${getAppName()} ${i.title}")
                            // moduleType and pushInternalKey must be non-null here; a missing
                            // value throws a NullPointerException in onCreate's call chain.
                            settingsSubModuleNotificationObjectModel.add(
                                SettingsSubModuleNotificationObjectModel(
                                    "${getAppName()}-${i.title}",
                                    i.moduleType!!, url, i.pushInternalKey!!
                                )
                            )
                        }
                    } else {
                        if (i.moduleType == veranstaltungModuleFixType) {
                            var url = config.calendarCategoriesUrl(i.url.toString())
                            settingsSubModuleNotificationObjectModel.add(
                                SettingsSubModuleNotificationObjectModel(
                                    getAppName(), i.moduleType!!, url, i.pushInternalKey!!
                                )
                            )
                        }
                    }
                } else {

                    /* group two the microsite items from the submodules */
                    if (i.microsite) {
                        // Microsite items contribute their own calendar submodules. The count
                        // below is taken only within this microsite's submodules, so names are
                        // prefixed with the microsite title only when that microsite has more than
                        // one calendar submodule.
                        for (j in i.submodules) {
                            var countList = i.submodules.filter { it.moduleType == veranstaltungModuleFixType }

                            if (countList.size > 1) {
                                if (j.moduleType == veranstaltungModuleFixType) {
                                    // A submodule with a null url leaves url null, and the url!!
                                    // below then throws, as do a null title, module type or push
                                    // key.
                                    var url = j.url?.let { config.calendarCategoriesUrl(it) }
                                    settingsSubModuleNotificationObjectModel.add(
                                        SettingsSubModuleNotificationObjectModel(
                                            "${i.title}-${j.title}",
                                            j.moduleType!!,
                                            url!!, j.pushInternalKey!!
                                        )
                                    )
                                }
                            } else {
                                if (j.moduleType == veranstaltungModuleFixType) {
                                    var url = j.url?.let { config.calendarCategoriesUrl(it) }
                                    settingsSubModuleNotificationObjectModel.add(
                                        SettingsSubModuleNotificationObjectModel(
                                            i.title!!,
                                            j.moduleType!!,
                                            url!!, j.pushInternalKey!!
                                        )
                                    )
                                }

                            }
                        }
                    }
                }
            }
        }
        // With no descriptors there is nothing to fetch, so the list is built straight away on the
        // main thread. Otherwise completion comes from moduleFinished once every request has
        // reported back.
        if (settingsSubModuleNotificationObjectModel.isEmpty()) completeTask() else fireAndForgetNetworkCall()
    }

    /**
     * Installs the toolbar as the action bar with an up arrow, black title text showing
     * calendarName at 18 units, and a navigation icon tinted with colorDefaultTint. Both up-arrow
     * paths lead to onBackPressed.
     */
    private fun calendarToolBarView() {
        val toolbar: Toolbar = this.findViewById(R.id.notification_settings_veranstaltung_main_toolbar)
        this.setSupportActionBar(toolbar)
        val supportActionBar = this.supportActionBar
        if (supportActionBar != null) {
            this.setSupportActionBar(toolbar)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }
        this.setSupportActionBar(toolbar)
        val supportAction = this.supportActionBar
        if (supportAction != null) {
            this.setSupportActionBar(toolbar)
            supportAction.setDisplayHomeAsUpEnabled(true)
            supportAction.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            supportAction.title = mainConfig.calendarName
            // Assumes the toolbar's first child is its title TextView; any other view there makes
            // this cast throw a ClassCastException.
            val titleTextView = toolbar.getChildAt(0) as TextView
            titleTextView.textSize = 18f
        }
        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }
        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint),
                PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Sends the up arrow through onBackPressed, so leaving by the up arrow also publishes the
     * sections.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Publishes the current sections to GlobalApplication and posts a ServerSendData notification
     * carrying the BackNotify entry. The code after super still runs even though super has already
     * started finishing the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber.logMessage("onBackPressed", "onBackPressed")
        val dispatchGroup = DispatchGroup()
        dispatchGroup.enter()

        // This ordering by moduleType, then title, then pushInternalKey is used in every method of
        // this class that reads the sections, so a row position means the same item everywhere.
        val sortedProjects = settingsSubProjectCategoryObjectModel.sortedWith(
            compareBy<SettingsSubModuleCategoryObjectModel> { it.moduleType }
                .thenBy { it.title }
                .thenBy { it.pushInternalKey }
        )
        val sortedCategoryList = ArrayList(sortedProjects)

        // Clearing before addAll replaces the global list's contents, so sections from an earlier
        // visit are not kept.
        GlobalApplication.calendarNotificationVersionTwoObjectModel.clear()
        GlobalApplication.calendarNotificationVersionTwoObjectModel.addAll(sortedCategoryList)
        dispatchGroup.leave()
        // The group is entered and left once around the copy, and the notification is posted from
        // its notify block.
        dispatchGroup.notify {
            val userInfo = HashMap<String, String>()
            userInfo["BackNotify"] = "BackNotify"
            NotificationCenter.postNotification(
                this,
                type = NotificationType.ServerSendData, userInfo
            )
        }
    }

    /**
     * Shared by all module fetches: 10 s to connect and to write, 30 s to read, and a retry when
     * the connection fails.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true) // Retry on connection failure
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val newRequest =
                chain.request().newBuilder()
                    .header("X-App-Version", MainConfig().appFrameVersion)
                    .build()
            // Every request passes through this interceptor, which sets X-App-Version with
            // header(); that replaces any value the request already carries.
            chain.proceed(newRequest)
        }
        .build()

    /**
     * Filled from the DASHBOARD_ITEMS_ALL extra in onCreate; initView reads only this list when
     * building descriptors.
     */
    private var dashboardItemsAll: MutableList<DashboardEntity> = mutableListOf()
    private var dashboardSubmodulesAll: MutableList<SubmodulesEntity> = mutableListOf()
    private var dashboardMicrositeLayoutAll: MutableList<MicrositelayoutEntity> = mutableListOf()

    /**
     * One descriptor per calendar module: title, module type, category URL and push key. Its size
     * is the total that moduleFinished waits for.
     */
    val settingsSubModuleNotificationObjectModel = ArrayList<SettingsSubModuleNotificationObjectModel>()
    /**
     * Sections are appended in the order responses arrive, which can differ from the request
     * order. Every reader therefore sorts a copy, but the copies share the same section objects,
     * so isOn changes made through a copy are visible here.
     */
    val settingsSubProjectCategoryObjectModel = ArrayList<SettingsSubModuleCategoryObjectModel>()
    /**
     * Raised exactly once for each descriptor whose request reaches a branch that calls
     * moduleFinished.
     */
    private var finishedModuleCount = 0
    private val ioScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Starts one child coroutine per descriptor inside ioScope, and each one enqueues its request
     * through jsonPrivacyLoad.
     */
    private fun fireAndForgetNetworkCall() {
        Timber.logMessage("logTag", "-----Async network calls handling-----")

        ioScope.launch {
            val jobsList = ArrayList<Job>()
            Timber.logMessage("logTag", "Making ${settingsSubModuleNotificationObjectModel.size} asynchronous network calls")

            for (i in 0 until settingsSubModuleNotificationObjectModel.size) {
                // One job per module, started half a second apart
                jobsList.add(
                    launch {
                        // The index is captured per loop pass, so each child reads its own
                        // descriptor; it is passed on only for logging.
                        val notificationItem = settingsSubModuleNotificationObjectModel[i]
                        jsonPrivacyLoad(
                            notificationItem.moduleType,
                            notificationItem.title,
                            notificationItem.url,
                            notificationItem.pushInternalKey,
                            i
                        )
                    }
                )
                // Spaces the requests out by 500 ms each; with three modules the last request is
                // enqueued about one second after the first.
                delay(500)
            }

            // Because enqueue returns at once, these jobs end as soon as their requests are
            // queued. The completion log therefore means "all queued", while actual completion is
            // tracked by moduleFinished.
            jobsList.joinAll()
            Timber.logMessage("logTag", "All Networks calls have completed executing")
        }
    }
    /**
     * The module type string that initView matches against. It is set when the object is
     * constructed, so it is ready before onCreate calls initView.
     */
    private var veranstaltungModuleFixType = DashboardModuleType.CALENDAR.moduleType
    /**
     * Fetches one module's category list, turns every item into a
     * NotificationSettingsSelectedDataModel of bezeichnung and id, and appends a section titled
     * titleText. Each failure branch and the empty-body branch report to moduleFinished so the
     * total can still be reached.
     */
    fun jsonPrivacyLoad(moduleType: String, titleText: String, url: String, pushInternalKey : String, index: Int) {

        Timber.logMessage("jsonPrivacyLoad", "called   $titleText    index $index")
        val dispatchGroup = DispatchGroup()
        val request = Request.Builder()
            .addHeader("X-App-Version",MainConfig().appFrameVersion)
            .url(url)
            .build()
        // The callbacks below run on an OkHttp worker thread rather than the main thread.
        client.newCall(request).enqueue(object : Callback {
            @Override
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                config.showCustomDialogForServerError(this@SettingsPushVeranstaltungActivity)
                // A network failure still counts as finished, so one unreachable module does not
                // stop the list from being built with the sections that did arrive.
                moduleFinished()
            }

            @Override
            override fun onResponse(call: Call, response: Response) {

                var str: String? = null
                // The body can be read only once, so it is kept in str for both the markup check
                // and the JSON parse.
                response.body?.string()?.let {
                    str = it
                }
                str?.let {
                    GsonBuilder().create()?.let {
                        try {
                            // A body that begins with "<" is treated as a markup error page rather
                            // than JSON: it shows the server error dialog and counts the module as
                            // finished without adding a section.
                            if (str!!.startsWith("<")) {
                                config.showCustomDialogForServerError(this@SettingsPushVeranstaltungActivity)
                                moduleFinished()
                            } else {
                                // Gson returns null for an empty body. That case returns without
                                // adding the section, but the module still counts as finished.
                                val settingsData = it.fromJson(str, NewsFilterDataModel::class.java) ?: run { moduleFinished(); return }
                                    dispatchGroup.enter()

                                    val calendarFilterItemsModuleArr = ArrayList<NotificationSettingsSelectedDataModel>()

                                    // Preserves the server's item order. A response with no items
                                    // still adds a section, just with an empty category list.
                                    for (i in 0 until settingsData.items.size) {
                                        calendarFilterItemsModuleArr.add(
                                            NotificationSettingsSelectedDataModel(
                                                settingsData.items[i].bezeichnung,
                                                settingsData.items[i].id
                                            )
                                        )
                                        Timber.logMessage(
                                            "calendarFilterItems",
                                            " ${settingsData.items[i].bezeichnung}   calendarFilterItems size  ${calendarFilterItemsModuleArr.size}"
                                        )
                                    }
                                    dispatchGroup.leave()
                                    dispatchGroup.notify {
                                        // titleText and pushInternalKey come from the descriptor,
                                        // and pushInternalKey is the value that onSwitchClick
                                        // later uses to find this section again.
                                        settingsSubProjectCategoryObjectModel.add(
                                            SettingsSubModuleCategoryObjectModel(
                                                titleText, moduleType, pushInternalKey, calendarFilterItemsModuleArr
                                            )
                                        )
                                        // All modules finished: apply the stored switch states
                                        moduleFinished()
                                    }




                            }
                        } catch (jsonException: JSONException) {
                            // A JSONException is only printed, with no dialog, unlike the two
                            // cases below. All three catch branches still count the module as
                            // finished.
                            jsonException.printStackTrace()
                            moduleFinished()
                        } catch (illegalStateException: IllegalStateException) {
                            config.showCustomDialogForServerError(this@SettingsPushVeranstaltungActivity)
                            illegalStateException.printStackTrace()
                            moduleFinished()
                        } catch (jsonSyntaxException: JsonSyntaxException) {
                            config.showCustomDialogForServerError(this@SettingsPushVeranstaltungActivity)
                            jsonSyntaxException.printStackTrace()
                            moduleFinished()
                        }
                    }
                }
            }
        })
    }


    /**
     * Indeterminate spinner with half-dimmed background; setCancellable(true) lets the user
     * dismiss it before loading ends.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * Reached either from initView on the main thread or from moduleFinished on a network thread.
     * setDefaultsFirstTime posts its view work through runOnUiThread for that reason.
     */
    fun completeTask() {
        Timber.logMessage("Called", " completeTask")
        setDefaultsFirstTime()

    }

    /**
     * Synchronized because callbacks from several OkHttp threads can arrive at the same time. The
     * equality test fires completeTask exactly once: with three descriptors, the third call gives
     * 3 == 3, and any later call passes 3.
     */
    @Synchronized
    private fun moduleFinished() {
        finishedModuleCount++
        if (finishedModuleCount == settingsSubModuleNotificationObjectModel.size) {
            completeTask()
        }
    }


    /**
     * Chooses one of three paths from GlobalApplication.notificationStateFlag, which must be
     * non-null or the !! throws. Permission on with a stored master value restores every category
     * from preferences. Permission on without one seeds everything to "true". Permission off
     * disables the master switch and asks the user to open settings. In every case the adapter is
     * then built over the sorted sections.
     */
    private fun setDefaultsFirstTime() {

        Timber.logMessage("setDefaultsFirstTime", "called")
        val dispatchGroup = DispatchGroup()

        dispatchGroup.enter()
        Timber.logMessage("setDefaultsFdispatchGroup", "enter")

        // ArrayList(sortedProjects) copies only references, so setting isOn on these elements
        // changes the sections held in settingsSubProjectCategoryObjectModel too.
        val sortedProjects = settingsSubProjectCategoryObjectModel.sortedWith(
            compareBy<SettingsSubModuleCategoryObjectModel> { it.moduleType }
                .thenBy { it.title }
                .thenBy { it.pushInternalKey }
        )
        val sortedCategoryList = ArrayList(sortedProjects)
        if (GlobalApplication.notificationStateFlag!!) {
            Timber.logMessage("setDefaultsFirstTime", "StateFlag!")
            if (sharedPreference.getValueString(KEY_NAME_ALL_VERANSTALTUNG) != null) {
                Timber.logMessage("setDefaultsFirstTime", KEY_NAME_ALL_VERANSTALTUNG)

                val resultAll = sharedPreference.getValueString(KEY_NAME_ALL_VERANSTALTUNG)
                runOnUiThread {
                    allSwitch.isEnabled = true
                    // The "ignore" tag makes the master listener return straight after saving the
                    // key, so setting isChecked from code does not copy the value down to every
                    // category.
                    allSwitch.tag = "ignore"
                    // toBoolean gives true only for "true" (ignoring case); any other stored text
                    // restores the switch as off.
                    allSwitch.isChecked = resultAll!!.toBoolean()
                    Timber.logMessage("resultAll"," $resultAll")
                    allSwitch.tag = null

                }


                for (j in 0 until sortedCategoryList.size) {


                    for (i in 0 until sortedCategoryList[j].settingsCategoryObjectModel.size) {


                        // The per-category key joins calendarName, section title, pushInternalKey,
                        // category title and category id with no separator. For "Events",
                        // "AppLabel", "k1", "Sport" and "12" it is "EventsAppLabelk1Sport12".
                        if (sharedPreference.getValueString(mainConfig.calendarName + sortedCategoryList[j].title+sortedCategoryList[j].pushInternalKey + sortedCategoryList[j].settingsCategoryObjectModel[i].title + sortedCategoryList[j].settingsCategoryObjectModel[i].id) != null) {
                            val result =  sharedPreference.getValueString(mainConfig.calendarName + sortedCategoryList[j].title+sortedCategoryList[j].pushInternalKey + sortedCategoryList[j].settingsCategoryObjectModel[i].title + sortedCategoryList[j].settingsCategoryObjectModel[i].id)

                            sortedCategoryList[j].settingsCategoryObjectModel[i].isOn = result!!.toBoolean()


                        }else{
                            Timber.logMessage("step 233"," i am null")
                            // A category with no stored value is treated as on, which matches the
                            // "true" that first-run seeding writes.
                            sortedCategoryList[j].settingsCategoryObjectModel[i].isOn = true
                        }
                    }
                }


                // Stops at the first category that is off. If one exists, the master switch is
                // forced off and saved; if every category is on, the stored master value stays as
                // it is.
                var resultAnyFoundFindFalse = false
                outer@ for (element in sortedCategoryList) {
                    for (categoryItem in element.settingsCategoryObjectModel){
                        if (!categoryItem.isOn){
                            resultAnyFoundFindFalse = true
                            Timber.logMessage("loop", "Terminated")
                            break@outer
                        }
                    }

                }
                if (resultAnyFoundFindFalse) {
                    sharedPreference.save(KEY_NAME_ALL_VERANSTALTUNG, "false")
                    runOnUiThread {
                        allSwitch.isEnabled = true
                        allSwitch.tag = "ignore"
                        allSwitch.isChecked = false
                        allSwitch.tag = null

                    }
                    Timber.logMessage("resultAnyFoundFindFalse"," $resultAnyFoundFindFalse")

                } else {
                    Timber.logMessage("resultAny", "notFound")
                }

            } else {
                Timber.logMessage("setDefaultsFirstTime", "notFound")
                // First run with permission granted: the master switch and every category key are
                // stored as "true" before the list is shown.
                sharedPreference.save(KEY_NAME_ALL_VERANSTALTUNG,"true")

                runOnUiThread {
                    allSwitch.isEnabled = true
                    allSwitch.isChecked = true
                }

                for (j in 0 until sortedCategoryList.size) {
                    Timber.logMessage("ujieqqjrews", j.toString())
                    for (i in 0 until sortedCategoryList[j].settingsCategoryObjectModel.size) {


                        sharedPreference.save(mainConfig.calendarName + sortedCategoryList[j].title+sortedCategoryList[j].pushInternalKey+ sortedCategoryList[j].settingsCategoryObjectModel[i].title+sortedCategoryList[j].settingsCategoryObjectModel[i].id, "true")

                    }
                }
            }
        } else {
            // Permission is off, so the master switch is disabled and unchecked, and the dialog
            // offers the way to the system settings.
            Timber.logMessage("allSwitch", "GlobalApplication " + GlobalApplication.notificationStateFlag!!)
            runOnUiThread {
                allSwitch.isEnabled = false
                allSwitch.isChecked = GlobalApplication.notificationStateFlag!!
                showAlertGotoSettings()
            }
        }

        // The adapter, the visible master row and the master listener are all set up from this
        // notify block, on the UI thread.
        dispatchGroup.leave()
        dispatchGroup.notify {
            runOnUiThread {
                adapter =
                    NotificationSettingsVersionTwoItemsAdapter(
                        this,
                        mainConfig.calendarName,
                        sortedCategoryList,
                        this
                    )

                notificationRecyclerView.adapter = adapter
                allCategoryRelativeLayout.visibility = View.VISIBLE
                Timber.logMessage("calendarFilteeeeeeerSelected", " ${settingsSubProjectCategoryObjectModel.size}")

                // The listener is attached only after the restore step above, so the switch
                // changes made during loading do not fire it.
                allSwitchClickListener()

                hud?.dismiss()
            }
        }

    }

    /**
     * Replaces any earlier listener. With permission on, every change saves the master key; a user
     * change, which carries no tag, also copies the value to every category's isOn and preference
     * key. With permission off, nothing is saved and the settings dialog is shown.
     */
    private fun allSwitchClickListener() {
        Timber.logMessage("allSwitchClickListener", "caöööed")
        allSwitch.setOnCheckedChangeListener(null)
        allSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            Timber.logMessage("allSwitch", "" + isChecked)

            val sortedProjects = settingsSubProjectCategoryObjectModel.sortedWith(
                compareBy<SettingsSubModuleCategoryObjectModel> { it.moduleType }
                    .thenBy { it.title }
                    .thenBy { it.pushInternalKey }
            )

            val sortedCategoryList = ArrayList(sortedProjects)
            if (GlobalApplication.notificationStateFlag!!) {
                // Saved before the tag check, so changes made from code under the "ignore" tag are
                // stored as well.
                sharedPreference.save(KEY_NAME_ALL_VERANSTALTUNG,isChecked.toString())

                // Changes made from code carry a non-null tag and stop here, after the master key
                // is saved but before the categories are touched.
                if (buttonView.tag != null) return@setOnCheckedChangeListener
                if (isChecked) {
                    Timber.logMessage("buttonView.tagwwww", "null")

                    for (j in 0 until sortedCategoryList.size) {
                        Timber.logMessage("ujieqqjisOn true", "" + "   $j")
                        for (i in 0 until sortedCategoryList[j].settingsCategoryObjectModel.size) {

                            sharedPreference.save(mainConfig.calendarName + sortedCategoryList[j].title+sortedCategoryList[j].pushInternalKey+ sortedCategoryList[j].settingsCategoryObjectModel[i].title+sortedCategoryList[j].settingsCategoryObjectModel[i].id, "true")

                            sortedCategoryList[j].settingsCategoryObjectModel[i].isOn = true

                        }
                    }

                } else {
                    Timber.logMessage("buttonView.tag", "null")


                    for (j in 0 until sortedCategoryList.size) {
                        Timber.logMessage("ujieqqjrewsisON false ", j.toString())
                        for (i in 0 until sortedCategoryList[j].settingsCategoryObjectModel.size) {

                            sharedPreference.save(mainConfig.calendarName + sortedCategoryList[j].title+sortedCategoryList[j].pushInternalKey+ sortedCategoryList[j].settingsCategoryObjectModel[i].title+sortedCategoryList[j].settingsCategoryObjectModel[i].id, "false")

                            sortedCategoryList[j].settingsCategoryObjectModel[i].isOn = false

                        }
                    }


                }
                // Refreshes through both the RecyclerView adapter and the adapter's own method so
                // the rows show the new isOn values.
                runOnUiThread {
                    notificationRecyclerView.adapter!!.notifyDataSetChanged()
                    adapter.notifyAdapterSetChange()
                }
            } else {

                showAlertGotoSettings()
            }
        }
    }

    /**
     * Handles one row toggle. It finds the section whose pushInternalKey matches (if several
     * match, the last one wins) and applies the change only when the item at pos has the expected
     * title and id. It then saves that category's key and moves the master switch if the whole set
     * has become all on or no longer all on. If no section matches, reading the lateinit variable
     * throws.
     */
    override fun onSwitchClick(sectionItem: SettingsSubModuleCategoryObjectModel, item: NotificationSettingsSelectedDataModel, state: Boolean, pos: Int) {
        Timber.logMessage("onSwitchClick", state.toString())
        val sortedProjects = settingsSubProjectCategoryObjectModel.sortedWith(
            compareBy<SettingsSubModuleCategoryObjectModel> { it.moduleType }
                .thenBy { it.title }
                .thenBy { it.pushInternalKey }
        )

        val sortedCategoryList = ArrayList(sortedProjects)

        lateinit var categorieItemFilter: SettingsSubModuleCategoryObjectModel

        for (recordsModel in sortedCategoryList) {

            if (recordsModel.pushInternalKey == sectionItem.pushInternalKey) {

                categorieItemFilter = recordsModel
            }
        }

        Timber.logMessage("CheckParenteerrr","${sectionItem.pushInternalKey}   ${sectionItem.title}  ${sectionItem.moduleType} childSize ${sectionItem.settingsCategoryObjectModel.size}")
        Timber.logMessage("checkParent 2", "${categorieItemFilter.pushInternalKey}   ${categorieItemFilter.title}  ${categorieItemFilter.moduleType} childSize ${categorieItemFilter.settingsCategoryObjectModel.size}")

        Timber.logMessage("checkSamecases1 Chlid","${categorieItemFilter.settingsCategoryObjectModel[pos].title}  ${item.title} ")
        Timber.logMessage("checkSamecases2 Chlid","${categorieItemFilter.settingsCategoryObjectModel[pos].id}  ${item.id} ")

        // Compares both title and id at pos, so a stale position or a different section's item
        // does nothing beyond the "Not match" log.
        if (categorieItemFilter.settingsCategoryObjectModel[pos].title == item.title && categorieItemFilter.settingsCategoryObjectModel[pos].id == item.id) {


            for (j in 0 until sortedCategoryList.size) {

                if (sortedCategoryList[j].pushInternalKey == sectionItem.pushInternalKey) {

                    categorieItemFilter=sortedCategoryList[j]

                    sortedCategoryList[j].settingsCategoryObjectModel[pos].isOn =state
                    sharedPreference.save(mainConfig.calendarName + categorieItemFilter.title+categorieItemFilter.pushInternalKey+categorieItemFilter.settingsCategoryObjectModel[pos].title+categorieItemFilter.settingsCategoryObjectModel[pos].id, state.toString())

                }

            }

            Timber.logMessage("Parent Chlid","FRC match")

            sharedPreference.save(mainConfig.calendarName + categorieItemFilter.title+categorieItemFilter.pushInternalKey+categorieItemFilter.settingsCategoryObjectModel[pos].title+categorieItemFilter.settingsCategoryObjectModel[pos].id, state.toString())



            // Example: with two sections of three categories each, switching the last off category
            // back on leaves no false here. The else branch then turns a stored false master value
            // into true.
            var resultAnyonSwitchClickfalsePresent = false
            outer@ for (element in sortedCategoryList) {
                for (categoryItem in element.settingsCategoryObjectModel){

                    if (!categoryItem.isOn){
                        resultAnyonSwitchClickfalsePresent = true
                        Timber.logMessage("loop", "Terminated")
                        break@outer
                    }
                }

            }
            // The master switch moves only in the direction of the user's change: off when a
            // category is turned off while the master is stored true, on when the last category is
            // turned on while it is stored false. The "ignore" tag keeps either change from
            // spreading back to the categories.
            if (resultAnyonSwitchClickfalsePresent) {
                Timber.logMessage("resultAnyonSwitchClickfalsePresent"," $resultAnyonSwitchClickfalsePresent")
                if (sharedPreference.getValueString(KEY_NAME_ALL_VERANSTALTUNG) != null) {
                    val allSwitchValue = sharedPreference.getValueString(KEY_NAME_ALL_VERANSTALTUNG)
                    Timber.logMessage("rSwitchClickKEY_NAME_ALL_VERANSTALTUNG"," $allSwitchValue")
                    if (!state) {

                        if(allSwitchValue!!.toBoolean()){
                            sharedPreference.save(KEY_NAME_ALL_VERANSTALTUNG, state.toString())
                            allSwitch.tag = "ignore"
                            allSwitch.isChecked = state
                            allSwitch.tag = null
                            notificationRecyclerView.post {
                                notificationRecyclerView.adapter!!.notifyDataSetChanged()
                                adapter.notifyAdapterSetChangePost()
                            }
                        }
                    }
                }
            }

            else {

                Timber.logMessage("resultAnyonSwitchClick", "notFound")
                if (sharedPreference.getValueString(KEY_NAME_ALL_VERANSTALTUNG) != null) {
                    Timber.logMessage("resultTrue", "notFound_All")
                    val allSwitchValue = sharedPreference.getValueString(KEY_NAME_ALL_VERANSTALTUNG)
                    if (state) {

                        if(!allSwitchValue!!.toBoolean()) {
                            Timber.logMessage("resultTrueR", "toBoolean $state")
                            sharedPreference.save(KEY_NAME_ALL_VERANSTALTUNG, state.toString())
                            allSwitch.tag = "ignore"
                            allSwitch.isChecked = state
                            allSwitch.tag = null
                            notificationRecyclerView.post {
                                notificationRecyclerView.adapter!!.notifyDataSetChanged()
                                adapter.notifyAdapterSetChangePost()
                            }
                        }
                    }
                }
            }


        } else{
            Timber.logMessage("Parent Chlid","FRC Not match")

        }

    }

    /**
     * Called when permission is off: updates only the in-memory isOn flag for the matching row and
     * redraws, without writing any preference.
     */
    override fun onSwitchClickPermissionOffState(
        sectionItem: SettingsSubModuleCategoryObjectModel,
        item: NotificationSettingsSelectedDataModel,
        state: Boolean,
        pos: Int
    ) {
        Timber.logMessage("onSwitchClickPermissionOffState", sectionItem.title)

        val sortedProjects = settingsSubProjectCategoryObjectModel.sortedWith(
            compareBy<SettingsSubModuleCategoryObjectModel> { it.moduleType }
                .thenBy { it.title }
                .thenBy { it.pushInternalKey }
        )

        val sortedCategoryList = ArrayList(sortedProjects)
        lateinit var categorieItemFilter: SettingsSubModuleCategoryObjectModel
        for (recordsModel in sortedCategoryList) {
            if (recordsModel.pushInternalKey == sectionItem.pushInternalKey) {
                categorieItemFilter = recordsModel
            }
        }

        if (categorieItemFilter.settingsCategoryObjectModel[pos].title == item.title && categorieItemFilter.settingsCategoryObjectModel[pos].id == item.id) {


            for (j in 0 until sortedCategoryList.size) {
                if (sortedCategoryList[j].pushInternalKey == sectionItem.pushInternalKey) {
                    categorieItemFilter = sortedCategoryList[j]
                    sortedCategoryList[j].settingsCategoryObjectModel[pos].isOn = state
                }
            }



            notificationRecyclerView.post {
                notificationRecyclerView.adapter!!.notifyDataSetChanged()
                adapter.notifyAdapterSetChangePost()
            }
        }
    }

    /**
     * The adapter reports a toggle it could not apply, and the response is to offer the system
     * settings again.
     */
    override fun pushSettingsStatus(statusFlag: Boolean) {
        Timber.logMessage("pushSettingsStatus", statusFlag.toString())
        showAlertGotoSettings()
    }

    override fun didChangeSwitchStateOnCell(statusFlag: Boolean) {
        Timber.logMessage("didChangeSwitchStateO", statusFlag.toString())
    }

    /**
     * Builds the yes/no dialog from MainConfig texts. If showing it throws, the error is printed
     * and the yes/no listener is still attached to the unshown dialog.
     */
    private fun showAlertGotoSettings() {
        Timber.logMessage("showAlertGotoSettings", "zze")
        var pushServicesOnOff = CustomAlertDialogFragment.newInstance(
            mainConfig.alertPushNotificationServicesTitle,
            mainConfig.alertPushNotificationServicesMessage,
            mainConfig.pushNotificationServicesActionTitleOne,
            mainConfig.pushNotificationServicesActionTitleTwo,
            2
        )
        try {
            pushServicesOnOff.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()

            Timber.logMessage("e", ""+ Unit)
        }
        pushServicesOnOff.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {

                Timber.logMessage("TimberOut", "onYesClicked")
                // Set before leaving, so onResume knows to re-read the permission when the user
                // returns.
                settingsFlag = true
                val intent = Intent(Intent.ACTION_VIEW)
                // Opens this app's system details page as a new task and keeps that task out of
                // the recents list.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + packageName)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                startActivity(intent)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }

        })
    }


    override fun onResume() {
        super.onResume()
        Timber.logMessage("onResume", "Pushverant")


        // Runs only after a settings visit that started from the dialog. Ordinary resumes change
        // nothing here.
        if (settingsFlag) {
            settingsFlag = false
            // The global flag is refreshed first, so the master listener and setDefaultsFirstTime
            // see the permission as it is now.
            GlobalApplication.notificationStateFlag =
                NotificationManagerCompat.from(this).areNotificationsEnabled()

            Timber.logMessage("notiState?",""+NotificationManagerCompat.from(this).areNotificationsEnabled())
            if (GlobalApplication.notificationStateFlag!!) {

                resumeFromSettings("true", true)

            } else {
                resumeFromSettings("false", false)
            }
        }
    }
    /**
     * Overwrites the master key and every category key with flag, and enables or disables the
     * master switch and the adapter's switches. If isChecked actually changes, the master listener
     * runs with no ignore tag, and while the permission is on it also sets every category's isOn
     * to match.
     */
    private fun resumeFromSettings(flag: String, state: Boolean) {

        sharedPreference.save(KEY_NAME_ALL_VERANSTALTUNG, flag)
        runOnUiThread {
            allSwitch.isEnabled = state
            allSwitch.isChecked = state


            adapter.enableSwitch(state)
        }

        val sortedProjects = settingsSubProjectCategoryObjectModel.sortedWith(
            compareBy<SettingsSubModuleCategoryObjectModel> { it.moduleType }
                .thenBy { it.title }
                .thenBy { it.pushInternalKey }
        )
        val sortedCategoryList = ArrayList(sortedProjects)

        for (j in 0 until sortedCategoryList.size) {
            Timber.logMessage("resumeFromSettings ", j.toString())
            for (i in 0 until sortedCategoryList[j].settingsCategoryObjectModel.size) {

                // Uses the same key layout as setDefaultsFirstTime, so on the next load every
                // category comes back in the state of the returned permission.
                sharedPreference.save(mainConfig.calendarName + sortedCategoryList[j].title+sortedCategoryList[j].pushInternalKey + sortedCategoryList[j].settingsCategoryObjectModel[i].title + sortedCategoryList[j].settingsCategoryObjectModel[i].id, flag)
            }
        }


        notificationRecyclerView.post {
            notificationRecyclerView.adapter!!.notifyDataSetChanged()
            adapter.notifyAdapterSetChangePost()
        }
    }

}
