/*
 * Lets the user switch news push-notification categories on and off, with one section for each
 * news module found among the dashboard entries passed in the intent. initView collects the news
 * modules, and fireAndForgetNetworkCall fetches each module's category list over OkHttp. The
 * response handlers call moduleFinished. When the count reaches the number of modules,
 * setDefaultsFirstTime sorts the sections, restores or seeds their saved states and attaches the
 * adapter. Each category state is stored in SharedPreference as a "true"/"false" string under
 * newsName + section title + pushInternalKey + category title + category id, and one master key,
 * KEY_NAME_ALL_NEWS, holds the all switch. The switch callbacks keep the master switch and the
 * category keys in step, and the "ignore" tag separates programmatic changes of allSwitch from
 * user taps.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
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
 * Acts as the adapter's switch listener, so every category tap lands in onSwitchClick or
 * onSwitchClickPermissionOffState here.
 */
class SettingsPushNewsActivity : BaseActivityOrientation(), NotificationSettingsVersionTwoItemsAdapter.SwitchItemToggleListener {

    /**
     * Set only when the user accepts the dialog that opens the system app settings. onResume reads
     * it to re-check the permission once after the user comes back.
     */
    private var settingsFlag = false
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Key for the master switch state. If newsName is "News", the key is "News_All". Its value is
     * the string "true" or "false", read back with toBoolean.
     */
    val KEY_NAME_ALL_NEWS = mainConfig.newsName + "_All"

    private lateinit var scrollView: LockableNestedScrollView

    private var mHandler: Handler? = null
    private var mRandom: Random? = null

    private lateinit var sharedPreference: SharedPreference

    private lateinit var allSwitch: Switch

    private lateinit var notificationRecyclerView: RecyclerView

    /**
     * Connects and writes within 10 s, reads within 30 s and retries on connection failure. The
     * interceptor uses header(), which replaces any existing value of that name, so X-App-Version
     * is sent once even though jsonPrivacyLoad also adds it.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                request.header("X-App-Version", MainConfig().appFrameVersion)
                return@addInterceptor chain.proceed(request.build())
            }
            .build()

    /**
     * Shown at the start of onCreate. It is dismissed only after the adapter has been attached in
     * setDefaultsFirstTime.
     */
    private var hud: KProgressHUD? = null
    private lateinit var allCategoryRelativeLayout: RelativeLayout
    /**
     * These three lists come from intent extras. They stay empty when an extra is missing, and
     * then initView finds no news modules.
     */
    private var dashboardItemsAll:MutableList<DashboardEntity?> = mutableListOf()
    private var dashboardSubmodulesAll:MutableList<SubmodulesEntity> = mutableListOf()
    private var dashboardMicrositeLayoutAll:MutableList<MicrositelayoutEntity?> = mutableListOf()

    lateinit var adapter: NotificationSettingsVersionTwoItemsAdapter
    lateinit var swipeToRefreshLayout: SwipeRefreshLayout

    /**
     * Holds one entry per news module found in initView. Its size is the number of responses
     * moduleFinished waits for, and an entry's index is passed to jsonPrivacyLoad only for
     * logging.
     */
    val settingsSubModuleNotificationObjectModel = ArrayList<SettingsSubModuleNotificationObjectModel>()
    /**
     * Sections built from the responses, appended from OkHttp callback threads in the order the
     * responses arrive. Every reader works on a copy sorted by pushInternalKey, then title, then
     * first category title, all compared in upper case, so positions are stable no matter which
     * response came first.
     */
    val settingsSubProjectCategoryObjectModel = ArrayList<SettingsSubModuleCategoryObjectModel>()

    private val ioScope = CoroutineScope(Dispatchers.IO + Job())

    /**
     * Only ever changed inside the synchronized moduleFinished.
     */
    private var finishedModuleCount = 0

    /**
     * The module type string that marks a dashboard entry or a microsite submodule as news.
     */
    private var newsModuleFixType: String = DashboardModuleType.NEWS.moduleType


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_push_news_activity)
        // Shows the spinner first, so it covers the whole load, including the network phase
        // started from initView.
        progressLoadingView()

        (this.intent.extras?.get("DASHBOARD_ITEMS_ALL") as MutableList<DashboardEntity?>?)?.let {
            // The extras are cast without a check. A missing key leaves the default empty list in
            // place and only writes a log line.
            dashboardItemsAll = it
            Timber.logMessage("dashboardItemsFetched", "${it.size}" +" " + this.javaClass.name)
        }?: Timber.logMessage("dashboardItemsAll.size","${dashboardItemsAll.size}" +" " +this.javaClass.name)

        (this.intent.extras?.get("DASHBOARD_SUB_ITEMS_ALL") as MutableList<SubmodulesEntity>?)?.let {
            dashboardSubmodulesAll = it
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:${dashboardSubmodulesAll.size}${this.javaClass.name}" )
        }?:Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull${this.javaClass.name}" )

        (this.intent.extras?.get("DASHBOARD_MICROSITE_ITEMS_ALL") as MutableList<MicrositelayoutEntity?>?)?.let {
            dashboardMicrositeLayoutAll = it
            Timber.logMessage("MicrositeItemFD", "${dashboardMicrositeLayoutAll.size}${this.javaClass.name}" )
        }?: Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${this.javaClass.name}")
        // Must be created before initView, because setDefaultsFirstTime can run synchronously from
        // initView when no news module exists and then reads the preferences at once.
        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()

        // Must run after the extras are read, because it builds the module list from
        // dashboardItemsAll.
        initView()

        swipeToRefreshLayout = findViewById<View>(R.id.notification_settings_news_swipeContainer) as SwipeRefreshLayout

        // Pull-to-refresh is switched off entirely. The list is loaded only once, when the
        // activity is created.
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false



    }

    /**
     * Returns the application's label. It becomes the section title for news modules that are not
     * inside a microsite.
     */
    fun Context.getAppName(): String = this.applicationInfo.loadLabel(this.packageManager).toString()


    /**
     * Binds the views and keeps the all-categories row hidden until the list has been built. It
     * then collects the news modules and starts loading them.
     */
    private fun initView(){
        notificationRecyclerView = findViewById<View>(R.id.notification_settings_news_recyclerView) as RecyclerView
        scrollView = findViewById<View>(R.id.notification_settings_news_nestedScrollView) as LockableNestedScrollView
        // The recycler view sits inside the nested scroll view, so its own nested scrolling is
        // turned off.
        notificationRecyclerView.layoutManager = this.let { NewsCustomLinearLayoutManager(it) }
        notificationRecyclerView.isNestedScrollingEnabled = false
        allSwitch = findViewById<View>(R.id.notification_settings_news_all_switch) as Switch
        allCategoryRelativeLayout = findViewById<View>(R.id.notification_settings_news_map_main_relativeLayout) as RelativeLayout
        allCategoryRelativeLayout.visibility = View.GONE
        toolBarView()


        // The dashboard entries are assumed non-null (entity!!). For a top-level news entry,
        // moduleType and pushInternalKey must also be non-null, because the !! calls throw
        // otherwise.
        if (dashboardItemsAll.isNotEmpty()){
            dashboardItemsAll.forEach { entity ->
                if (entity!!.microsite == false){
                    // Counts news-type entries among all top-level entries, microsites included,
                    // and recomputes the count for each entity.
                    dashboardItemsAll.filter {
                        it!!.moduleType == newsModuleFixType
                    }.also {
                        // With more than one news module, each title is prefixed with the app
                        // name. In an app labelled "Town" with news entries "Local" and "Sport",
                        // the titles are "Town-Local" and "Town-Sport". With only one news entry,
                        // the title is just "Town".
                        if (it.count() > 1 && it.isNotEmpty()) {
                            if(entity.moduleType == newsModuleFixType) {
                                // The string template turns a null url into the text "null"
                                // instead of throwing, whereas the microsite branch below uses
                                // item.url!!.
                                val newsCategoriesURL = config.newsCategoriesUrl("${entity.url}")
                                Timber.logMessage("microFalse > 1", getAppName() + " " + entity.title)
                                settingsSubModuleNotificationObjectModel.add(
                                        SettingsSubModuleNotificationObjectModel(getAppName() + "-" + entity.title, entity.moduleType!!, newsCategoriesURL, entity.pushInternalKey!!))
                            }
                        }else{
                            if(entity.moduleType == newsModuleFixType) {
                                val newsCategoriesURL = config.newsCategoriesUrl("${entity.url}")
                                settingsSubModuleNotificationObjectModel.add(
                                        SettingsSubModuleNotificationObjectModel(getAppName(), entity.moduleType!!, newsCategoriesURL, entity.pushInternalKey!!))
                            }
                        }
                    }
                }else if(entity.microsite == true){
                    // For a microsite, the same rule is applied to its submodules. With several
                    // news submodules, each is titled "microsite title-submodule title". A single
                    // one takes the microsite title alone.
                    entity.submodules.forEach {item->
                        entity.submodules.filter {
                            it.moduleType == newsModuleFixType
                        }.also {
                            if (it.count() > 1 && it.isNotEmpty()){
                                if (item.moduleType == newsModuleFixType){
                                    val newsCategoriesURL = config.newsCategoriesUrl(item.url!!)
                                    settingsSubModuleNotificationObjectModel.add(
                                            SettingsSubModuleNotificationObjectModel(entity.title + "-" + item.title, item.moduleType!!, newsCategoriesURL, item.pushInternalKey!!))
                                }
                            }else{
                                if (item.moduleType == newsModuleFixType){
                                    val newsCategoriesURL = config.newsCategoriesUrl(item.url!!)
                                    settingsSubModuleNotificationObjectModel.add(
                                            SettingsSubModuleNotificationObjectModel(entity.title!!, item.moduleType!!, newsCategoriesURL, item.pushInternalKey!!))
                                }
                            }
                        }
                    }
                }
            }
        }
        // When no news module is found, there is nothing to request and the empty list is
        // built at once.
        if (settingsSubModuleNotificationObjectModel.isEmpty()) completeTask() else fireAndForgetNetworkCall()

    }

    /**
     * Makes the toolbar the action bar with an up arrow, sets the title to newsName and tints the
     * up arrow. Both navigation clicks and the up action lead to onBackPressed.
     */
    private fun toolBarView(){

        val toolbar = findViewById<View?>(R.id.notification_settings_news_main_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)

        }
        toolbar.setNavigationOnClickListener { v: View? ->
            onBackPressed()
        }
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(-0x1000000)
            toolbar.setSubtitleTextColor(-0x1000000)
            actionBar.title = mainConfig.newsName
            // Assumes the first child of the toolbar is the title TextView once the title is set.
            // The cast throws if it is not.
            val title = toolbar.getChildAt(0) as TextView
            title.textSize = 18f
        }

        toolbar.setNavigationOnClickListener { v: View? ->
            onBackPressed()
        }


        val upArrow = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        }

    }

    /**
     * Sends the up action through onBackPressed, so the list is handed to GlobalApplication on
     * this path as well.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Replaces the contents of GlobalApplication.newsNotificationVersionTwoObjectModel with a
     * sorted copy of the loaded sections, then posts ServerSendData with the "BackNotify" marker.
     * The copy is made synchronously before notify is registered, so the global list is already
     * filled when the notification goes out.
     */
    override fun onBackPressed() {
        super.onBackPressed()


        Timber.logMessage("onBackPressed", "onBackPressed")

        val dispatchGroup = DispatchGroup()
        dispatchGroup.enter()
        GlobalApplication.newsNotificationVersionTwoObjectModel.clear()
        // A new list of the same section objects, not a copy of them, so later changes to a
        // section's categories are seen through the global list too. The comparator reads
        // settingsCategoryObjectModel[0] of each section.
        GlobalApplication.newsNotificationVersionTwoObjectModel.addAll(ArrayList(settingsSubProjectCategoryObjectModel.sortedWith(compareBy<SettingsSubModuleCategoryObjectModel>{ it.pushInternalKey.uppercase() }.thenBy { it.title.uppercase() }.thenBy { it.settingsCategoryObjectModel[0].title.uppercase() })))
        dispatchGroup.leave()
        dispatchGroup.notify {
         NotificationCenter.postNotification(this, NotificationType.ServerSendData, hashMapOf( Pair("BackNotify","BackNotify")))

        }



    }

    /**
     * Starts one child coroutine per news module on the IO scope, 500 ms apart. Three modules are
     * started at about 0, 500 and 1000 ms.
     */
    private fun fireAndForgetNetworkCall() {
        Timber.logMessage("logTag", "-----Async network calls handling-----").also {
            ioScope.launch {
                val allJobs = arrayListOf<Job>()

                Timber.logMessage("logTag", "Making ${settingsSubModuleNotificationObjectModel.size} asynchronous network calls")
                (0 until settingsSubModuleNotificationObjectModel.size).forEach { index ->
                    val job = launch {
                        val module = settingsSubModuleNotificationObjectModel[index]
                        // jsonPrivacyLoad only enqueues the OkHttp call and returns, so each child
                        // ends at once. joinAll waits for all requests to be enqueued, not
                        // answered, and the real end of loading is tracked by moduleFinished.
                        jsonPrivacyLoad(module.moduleType, module.title, module.url, module.pushInternalKey, index)
                    }

                    allJobs += job
                    delay(500)
                }
                allJobs.joinAll()
                Timber.logMessage("logTag", "All Networks calls have completed executing")
            }
        }

    }

    /**
     * Fetches one module's category list and turns it into one section. The callbacks run on an
     * OkHttp thread, not the main thread. Every handled outcome calls moduleFinished: success, an
     * HTML body, a null parse, one of the three caught exceptions, or a transport failure.
     */
    fun jsonPrivacyLoad(moduleType: String, titleText: String, url: String, pushInternalKey: String, index: Int) {
        Timber.logMessage("jsonPrivacyLoad", "called   " + titleText+"    index "+index)

        val dispatchGroup = DispatchGroup()
        val request = Request.Builder()
                .addHeader("X-App-Version", MainConfig().appFrameVersion)
                .url(url)
                .build()
        // enqueue is asynchronous, so this method returns before the response arrives.
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val responseBody = response.body
                if (responseBody != null) {
                    val data = responseBody.string()
                    val gson = GsonBuilder().create()

                    if (gson != null) {

                        try {
                            // A body starting with "<" is treated as an HTML error page rather
                            // than JSON. It shows the server error dialog and counts the module as
                            // finished without adding a section.
                            if (data.startsWith("<")) {
                                config.showCustomDialogForServerError(this@SettingsPushNewsActivity)
                                moduleFinished()
                            } else {
                                val newsFilterItems: ArrayList<NotificationSettingsSelectedDataModel> = ArrayList()
                                // fromJson returns null for an empty body. This module is then
                                // dropped but still counted as finished.
                                val newsFilterData = gson.fromJson(data, NewsFilterDataModel::class.java) ?: run { moduleFinished(); return }
                                dispatchGroup.enter()
                                // Each response item becomes one category with its bezeichnung as
                                // the title and its id. The order of the response is kept, and
                                // that order fixes the position pos used by the switch callbacks.
                                for (item in newsFilterData.items.indices) {
                                    newsFilterItems.add(NotificationSettingsSelectedDataModel(
                                            newsFilterData.items[item].bezeichnung,
                                            newsFilterData.items[item].id))

                                    Timber.logMessage("newsFilterItems", " " + newsFilterData.items[item].bezeichnung+"   newsFilterItems size  "+newsFilterItems.size)
                                }
                                dispatchGroup.leave()
                                dispatchGroup.notify {
                                    // Sections are appended in whatever order the responses
                                    // arrive, and the later sort fixes the displayed order. A
                                    // module whose request fails, returns HTML or parses to null
                                    // is never added, but it is still counted as finished.
                                    settingsSubProjectCategoryObjectModel.add(SettingsSubModuleCategoryObjectModel(titleText, moduleType, pushInternalKey, newsFilterItems))
                                    // Build the list once every news module has finished
                                    moduleFinished()
                                }
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            moduleFinished()
                        } catch (e: IllegalStateException) {
                            config.showCustomDialogForServerError(this@SettingsPushNewsActivity)
                            e.printStackTrace()
                            moduleFinished()
                        } catch (e: JsonSyntaxException) {
                            config.showCustomDialogForServerError(this@SettingsPushNewsActivity)
                            e.printStackTrace()
                            moduleFinished()
                        }
                    }

                }
            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                // A transport failure still counts this module as finished.
                config.showCustomDialogForServerError(this@SettingsPushNewsActivity)
                moduleFinished()
            }
        })


    }

    /**
     * The spinner can be cancelled by the user, which only hides it. Loading goes on, and the list
     * still appears when it is done.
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
     * The single entry point for building the screen. initView calls it directly when there are no
     * news modules, and moduleFinished calls it when the last response is handled.
     */
    fun completeTask() {
        Timber.logMessage("Called", " completeTask")
        setDefaultsFirstTime()
    }

    /**
     * Synchronized on the activity, because several OkHttp callback threads can finish at the same
     * time and the increment plus comparison must not interleave. With three modules, only the
     * third call matches the size and starts completeTask. A later call would overshoot and would
     * not trigger it again.
     */
    @Synchronized
    private fun moduleFinished() {
        finishedModuleCount++
        if (finishedModuleCount == settingsSubModuleNotificationObjectModel.size) {
            completeTask()
        }
    }

    /**
     * Runs on an OkHttp thread, or on the main thread when no module exists, so every view change
     * goes through runOnUiThread. GlobalApplication.notificationStateFlag must be non-null,
     * because the !! throws otherwise. When notifications are allowed, the saved states are
     * restored, or seeded as all "true" on the first visit. When they are not allowed, the all
     * switch is disabled and the settings alert is shown.
     */
    private fun setDefaultsFirstTime() {

        Timber.logMessage("setDefaultsFirstTime", "called")
        val dispatchGroup = DispatchGroup()
        dispatchGroup.enter()
        Timber.logMessage("setDefaultsFdispatchGroup", "enter")
        // Sorted copy of the sections. The adapter receives this list, so the section objects it
        // shows are the same ones the callbacks later change.
        val singleList  = ArrayList(settingsSubProjectCategoryObjectModel.sortedWith(compareBy<SettingsSubModuleCategoryObjectModel>{ it.pushInternalKey.uppercase() }.thenBy { it.title.uppercase() }.thenBy { it.settingsCategoryObjectModel[0].title.uppercase() }))
        if (GlobalApplication.notificationStateFlag!!) {
                Timber.logMessage("setDefaultsFirstTime", "StateFlag!")
                // A stored master key means the screen has been set up before, so saved states are
                // restored instead of seeded.
                if (sharedPreference.getValueString(KEY_NAME_ALL_NEWS) != null) {
                    Timber.logMessage("setDefaultsFirstTime", KEY_NAME_ALL_NEWS)
                    val result = sharedPreference.getValueString(KEY_NAME_ALL_NEWS)
                    this@SettingsPushNewsActivity.runOnUiThread {
                        allSwitch.isEnabled = true
                        // The "ignore" tag marks this as a programmatic change, so the all-switch
                        // listener only saves the master value and leaves the categories alone.
                        allSwitch.tag = "ignore"
                        allSwitch.isChecked = result!!.toBoolean()
                        Timber.logMessage("resultAll", " $result")
                        allSwitch.tag = null
                    }
                    (0 until singleList.size).forEach { i ->
                            (0 until singleList[i].settingsCategoryObjectModel.size).forEach { j ->
                                if (sharedPreference.getValueString(mainConfig.newsName + singleList[i].title + singleList[i].pushInternalKey + singleList[i].settingsCategoryObjectModel[j].title + singleList[i].settingsCategoryObjectModel[j].id) != null) {
                                    // Example key: newsName "News", section "Town",
                                    // pushInternalKey "k1", category "Sport" with id 7 give
                                    // "NewsTownk1Sport7". A category with no saved value is shown
                                    // as on, but that default is not written back.
                                    val result = sharedPreference.getValueString(mainConfig.newsName + singleList[i].title + singleList[i].pushInternalKey + singleList[i].settingsCategoryObjectModel[j].title + singleList[i].settingsCategoryObjectModel[j].id)
                                    singleList[i].settingsCategoryObjectModel[j].isOn = result!!.toBoolean()
                                } else {
                                    Timber.logMessage("step 233", " i am null")
                                    singleList[i].settingsCategoryObjectModel[j].isOn = true
                                }
                            }
                        }

                    // any stops at the first section that has a category switched off.
                    val anyOff = singleList.any {
                        val hasOff = it.settingsCategoryObjectModel.firstOrNull { it.isOn.not() } != null
                        if (hasOff) Timber.logMessage("loop", "Terminated")
                        hasOff
                    }

                    // If even one category is off, the master switch is forced off and saved as
                    // "false", whatever was stored before.
                    if (anyOff){
                        sharedPreference.save(KEY_NAME_ALL_NEWS, "false")
                        this@SettingsPushNewsActivity.runOnUiThread {
                            allSwitch.isEnabled = true
                            allSwitch.tag = "ignore"
                            allSwitch.isChecked = false
                            allSwitch.tag = null
                        }
                        Timber.logMessage("resultAnyFoundFindFalse", " " + anyOff)
                    }else{
                        Timber.logMessage("resultAny", "notFound")
                    }
                } else {
                    Timber.logMessage("setDefaultsFirstTime", "notFound")
                    // First visit with the permission granted. The master key and every category
                    // key are written as "true".
                    sharedPreference.save(KEY_NAME_ALL_NEWS, "true")
                    this@SettingsPushNewsActivity.runOnUiThread {
                        allSwitch.isEnabled = true
                        allSwitch.isChecked = true
                    }
                    (0 until singleList.size).forEach { i ->
                            Timber.logMessage("ujieqqjrews", i.toString())
                            (0 until singleList[i].settingsCategoryObjectModel.size).forEach { j ->
                                sharedPreference.save(mainConfig.newsName + singleList[i].title + singleList[i].pushInternalKey + singleList[i].settingsCategoryObjectModel[j].title + singleList[i].settingsCategoryObjectModel[j].id, "true")
                            }
                        }
                }
            } else {
                // Permission denied. The all switch is disabled and set to the flag's value, and
                // the user is offered a shortcut to the system settings.
                Timber.logMessage("allSwitch", "GlobalApplication ${GlobalApplication.notificationStateFlag!!}")
                this@SettingsPushNewsActivity.runOnUiThread {
                    allSwitch.isEnabled = false
                    allSwitch.isChecked = GlobalApplication.notificationStateFlag!!
                    showAlertGotoSettings()
                }

            }

        dispatchGroup.leave()
        // The adapter, the visible all row and the all-switch listener are set up only here, after
        // the states above are settled. The restore steps therefore run before any listener
        // exists.
        dispatchGroup.notify {
            this@SettingsPushNewsActivity.runOnUiThread {
                adapter = NotificationSettingsVersionTwoItemsAdapter(this@SettingsPushNewsActivity, mainConfig.newsName, singleList, this)
                notificationRecyclerView.adapter = adapter
                allCategoryRelativeLayout.visibility = View.VISIBLE
                Timber.logMessage("newsFilteeeeeeerSelected", " " + settingsSubProjectCategoryObjectModel.size)
                allSwitchClickListener()
                hud?.dismiss()

            }
        }
        }


    /**
     * Clears any earlier listener before attaching a new one, so the switch never has two. The
     * listener saves the master value on every change, then copies the new state to every category
     * unless the change was tagged as programmatic.
     */
    private fun allSwitchClickListener(){
        Timber.logMessage("allSwitchClickListener", "caöööed")
        allSwitch.setOnCheckedChangeListener(null)
        this@SettingsPushNewsActivity.allSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            Timber.logMessage("allSwitch", isChecked.toString())
            // The sorted list holds the same section objects the adapter shows, so setting isOn
            // below changes what the adapter displays once it is notified.
            val singleList  = ArrayList(settingsSubProjectCategoryObjectModel.sortedWith(compareBy<SettingsSubModuleCategoryObjectModel>{ it.pushInternalKey.uppercase() }.thenBy { it.title.uppercase() }.thenBy { it.settingsCategoryObjectModel[0].title.uppercase() }))

            if (GlobalApplication.notificationStateFlag!!) {
                sharedPreference.save(KEY_NAME_ALL_NEWS, isChecked.toString())
                // A tagged switch was changed programmatically, so the categories stay untouched
                if (buttonView.tag != null) {

                } else {
                    if (isChecked) {

                        Timber.logMessage("buttonView.tagwwww", "null")

                        (0 until singleList.size).forEach { i ->
                                Timber.logMessage("ujieqqjisOn true", "   " + i)
                                (0 until singleList[i].settingsCategoryObjectModel.size).forEach { j ->
                                    sharedPreference.save(mainConfig.newsName + singleList[i].title + singleList[i].pushInternalKey + singleList[i].settingsCategoryObjectModel[j].title + singleList[i].settingsCategoryObjectModel[j].id, "true")
                                    singleList[i].settingsCategoryObjectModel[j].isOn = true
                                }
                            }

                    } else {
                        Timber.logMessage("buttonView.tag", "null")
                        (0 until singleList.size).forEach { i ->
                                Timber.logMessage("ujieqqjrewsisON false ", i.toString())
                                (0 until singleList[i].settingsCategoryObjectModel.size).forEach { j ->
                                    sharedPreference.save(mainConfig.newsName + singleList[i].title + singleList[i].pushInternalKey + singleList[i].settingsCategoryObjectModel[j].title + singleList[i].settingsCategoryObjectModel[j].id, "false")
                                    singleList[i].settingsCategoryObjectModel[j].isOn = false
                                }
                            }
                    }
                    this@SettingsPushNewsActivity.runOnUiThread {
                        notificationRecyclerView.adapter!!.notifyDataSetChanged()
                        adapter.notifyAdapterSetChange()

                    }
                }
            } else {
                // With notifications disabled at system level, the change is not saved, and the
                // user is sent towards the system settings instead.
                showAlertGotoSettings()
            }
        }
    }


    /**
     * Handles a user tap on one category at position pos of a section. It applies the new state to
     * that position in every section sharing the section's pushInternalKey, saves each one, and
     * then keeps the master switch in step.
     */
    override fun onSwitchClick(

            sectionItem: SettingsSubModuleCategoryObjectModel,
            item: NotificationSettingsSelectedDataModel,
            state: Boolean,
            pos: Int
    ) {
        Timber.logMessage("onSwitchClick", state.toString())

        val singleList  = ArrayList(settingsSubProjectCategoryObjectModel.sortedWith(compareBy<SettingsSubModuleCategoryObjectModel>{ it.pushInternalKey.uppercase() }.thenBy { it.title.uppercase() }.thenBy { it.settingsCategoryObjectModel[0].title.uppercase() }))
        lateinit var categorieItemFilter: SettingsSubModuleCategoryObjectModel

        // The last section whose pushInternalKey matches wins. If none matches, reading the
        // lateinit variable below throws.
        singleList.forEach {
            if (it.pushInternalKey == sectionItem.pushInternalKey){
                categorieItemFilter = it
            }
        }
        Timber.logMessage("CheckParenteerrr", "${sectionItem.pushInternalKey}   ${sectionItem.title}  ${sectionItem.moduleType} childSize ${sectionItem.settingsCategoryObjectModel.size}" )

        categorieItemFilter.also {

            Timber.logMessage("checkParent 2", "${it.pushInternalKey}   ${categorieItemFilter.title}  ${categorieItemFilter.moduleType} childSize ${categorieItemFilter.settingsCategoryObjectModel.size}" )

            Timber.logMessage("checkSamecases1 Chlid", "${it.settingsCategoryObjectModel[pos].title}  ${item.title} " )
            Timber.logMessage("checkSamecases2 Chlid", "${it.settingsCategoryObjectModel[pos].id}  ${item.id} " )
        }

            // The tap is applied only when the category at pos in the stored section has the same
            // title and id as the tapped item. This guards against a pos that points at a
            // different row.
            if (categorieItemFilter.settingsCategoryObjectModel[pos].title == item.title &&
                    categorieItemFilter.settingsCategoryObjectModel[pos].id == item.id) {
                // Every section sharing this pushInternalKey gets isOn set and saved at pos.
                singleList.forEachIndexed { index, item ->
                    if(item.pushInternalKey == sectionItem.pushInternalKey){
                        categorieItemFilter = item
                        singleList[index].settingsCategoryObjectModel[pos].isOn =state
                        sharedPreference.save(mainConfig.newsName + item.title + item.pushInternalKey + item.settingsCategoryObjectModel[pos].title + item.settingsCategoryObjectModel[pos].id, state.toString())
                    }

                }
                Timber.logMessage("Parent Chlid", "FRC match")

                sharedPreference.save(mainConfig.newsName + categorieItemFilter.title + categorieItemFilter.pushInternalKey + categorieItemFilter.settingsCategoryObjectModel[pos].title + categorieItemFilter.settingsCategoryObjectModel[pos].id, state.toString())

                // Rechecks all sections after the change to decide whether the master switch must
                // follow.
                val anyOff = singleList.any {
                    val hasOff = it.settingsCategoryObjectModel.firstOrNull { it.isOn.not() } != null
                    if (hasOff) Timber.logMessage("loop", "Terminated")
                    hasOff
                }

                if (anyOff){

                    Timber.logMessage("resultAnyonSwitchClickfalsePresent", " " + anyOff)
                    if (sharedPreference.getValueString(KEY_NAME_ALL_NEWS) != null) {
                        val result = sharedPreference.getValueString(KEY_NAME_ALL_NEWS)
                        Timber.logMessage("rSwitchClickKEY_NAME_ALL_NEWS", " $result")
                        // Turning a category off while the master is on clears the master. The
                        // "ignore" tag keeps the all-switch listener from switching every category
                        // off as well.
                        if (!state){
                            if (result!!.toBoolean()) {
                                sharedPreference.save(KEY_NAME_ALL_NEWS, "false")
                                allSwitch.tag = "ignore"
                                allSwitch.isChecked = false
                                allSwitch.tag = null
                                // The refresh is posted to run after the current click has been
                                // handled, rather than during the switch callback.
                                notificationRecyclerView.post {
                                    notificationRecyclerView.adapter!!.notifyDataSetChanged()
                                    adapter.notifyAdapterSetChangePost()
                                }

                            }


                        }

                    }
                }else{
                    Timber.logMessage("resultAnyonSwitchClick", "notFound")
                    if (sharedPreference.getValueString(KEY_NAME_ALL_NEWS) != null) {
                            Timber.logMessage("resultTrue", "notFound_All")


                            val result = sharedPreference.getValueString(KEY_NAME_ALL_NEWS)

                            // Turning the last off category on, while the master is off, turns the
                            // master back on. The tag again stops the listener from rewriting the
                            // categories.
                            if (state){
                                if (result!!.toBoolean() == false){
                                    Timber.logMessage("resultTrueR", "toBoolean $state")

                                    sharedPreference.save(KEY_NAME_ALL_NEWS, "true")
                                    allSwitch.tag = "ignore"
                                    allSwitch.isChecked = true
                                    allSwitch.tag = null

                                    notificationRecyclerView.post {
                                        notificationRecyclerView.adapter!!.notifyDataSetChanged()
                                        adapter.notifyAdapterSetChangePost()
                                    }
                                }



                            }
                    }
                }
            }else{
                Timber.logMessage("Parent Chlid", "FRC Not match")
            }

    }

    /**
     * Same matching as onSwitchClick, but it changes only the in-memory isOn of matching sections
     * and saves nothing. The list is then redrawn so the shown switch matches the model.
     */
    override fun onSwitchClickPermissionOffState(
            sectionItem: SettingsSubModuleCategoryObjectModel,
            item: NotificationSettingsSelectedDataModel,
            state: Boolean,
            pos: Int

    ) {
        Timber.logMessage("onSwitchClickPermissionOffState", sectionItem.title)
        val singleList  = ArrayList(settingsSubProjectCategoryObjectModel.sortedWith(compareBy<SettingsSubModuleCategoryObjectModel>{ it.pushInternalKey.uppercase() }.thenBy { it.title.uppercase() }.thenBy { it.settingsCategoryObjectModel[0].title.uppercase() }))
        lateinit var categorieItemFilter: SettingsSubModuleCategoryObjectModel

        singleList.forEach {
            if (it.pushInternalKey == sectionItem.pushInternalKey){
                categorieItemFilter = it
            }
        }
       categorieItemFilter.also {
            if (categorieItemFilter.settingsCategoryObjectModel[pos].title == item.title &&
                    categorieItemFilter.settingsCategoryObjectModel[pos].id == item.id) {

                singleList.forEachIndexed { index, item ->
                    if(item.pushInternalKey == sectionItem.pushInternalKey){
                        categorieItemFilter = item
                        singleList[index].settingsCategoryObjectModel[pos].isOn =state
                    }

                }
                notificationRecyclerView.post {
                    notificationRecyclerView.adapter!!.notifyDataSetChanged()
                    adapter.notifyAdapterSetChangePost()
                }
            }
        }
    }

    /**
     * Shows the settings alert whatever statusFlag says.
     */
    override fun pushSettingsStatus(statusFlag: Boolean) {
        Timber.logMessage("pushSettingsStatus", statusFlag.toString())
            showAlertGotoSettings()

    }

    /**
     * Only logs; the cell change needs no action here.
     */
    override fun didChangeSwitchStateOnCell(statusFlag: Boolean) {
        Timber.logMessage("didChangeSwitchStateO", statusFlag.toString())

    }

    /**
     * Offers the system notification settings. The dialog is shown inside a try, so a failed show
     * is only logged and the click handler below is still attached.
     */
    private fun showAlertGotoSettings() {
        Timber.logMessage("showAlertGotoSettings", "zze")
        val dialog = CustomAlertDialogFragment.newInstance(mainConfig.alertPushNotificationServicesTitle, mainConfig.alertPushNotificationServicesMessage,
                mainConfig.pushNotificationServicesActionTitleOne, mainConfig.pushNotificationServicesActionTitleTwo, 2)
        try {
            dialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }

        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                // Set before leaving, so the next onResume knows the user may have changed the
                // permission.
                settingsFlag = true
                val intent = Intent(Intent.ACTION_VIEW)
                // Opens the system details screen for this package. The flags start it in a new
                // task that does not appear in the recents list.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + this@SettingsPushNewsActivity.packageName)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                startActivity(intent)
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })

    }

    /**
     * Only acts on the resume right after the settings dialog led the user away. The flag is
     * cleared first so later resumes do nothing.
     */
    override fun onResume() {
        super.onResume()
        Timber.logMessage("onResume", "NotificationSettingsMainActivity")
        if (settingsFlag){
            settingsFlag = false
            // The permission is read fresh and stored globally, because setDefaultsFirstTime and
            // the listeners read GlobalApplication.notificationStateFlag.
            GlobalApplication.notificationStateFlag = NotificationManagerCompat.from(this).areNotificationsEnabled()
            Timber.logMessage("notiState?", "${NotificationManagerCompat.from(this).areNotificationsEnabled()}")
            if (GlobalApplication.notificationStateFlag!!){
                resumeFromSettings("true",true)
            }else{
                resumeFromSettings("false",false)

            }
        }

    }

    /**
     * Forces the master key and every category key to flagString, and enables or disables the all
     * switch and the adapter's switches. Only the stored values are rewritten here, not the isOn
     * fields. allSwitch is checked without the "ignore" tag, so the listener also reacts when the
     * checked value actually changes.
     */
    private fun resumeFromSettings( flagString: String, flagBoolean: Boolean) {
        sharedPreference.save(KEY_NAME_ALL_NEWS, flagString)
        this@SettingsPushNewsActivity.runOnUiThread {
            allSwitch.isEnabled = flagBoolean
            allSwitch.isChecked = flagBoolean
            adapter.enableSwitch(flagBoolean)
        }
        val singleList  = ArrayList(settingsSubProjectCategoryObjectModel.sortedWith(compareBy<SettingsSubModuleCategoryObjectModel>{ it.pushInternalKey.uppercase() }.thenBy { it.title.uppercase() }.thenBy { it.settingsCategoryObjectModel[0].title.uppercase() }))

        (0 until singleList.size).forEach { i ->
            Timber.logMessage("resumeFromSettings ", i.toString())
            (0 until singleList[i].settingsCategoryObjectModel.size).forEach { j ->
                sharedPreference.save(mainConfig.newsName + singleList[i].title + singleList[i].pushInternalKey + singleList[i].settingsCategoryObjectModel[j].title + singleList[i].settingsCategoryObjectModel[j].id, flagString)
            }
        }
        // Redrawn after the current frame, using the adapter set in setDefaultsFirstTime.
        notificationRecyclerView.post {
            notificationRecyclerView.adapter!!.notifyDataSetChanged()
            adapter.notifyAdapterSetChangePost()

        }
    }

}
