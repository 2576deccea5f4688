package com.melnorex.shehryarkhan.hwkommunallibrary.notificationsServerPost

import android.app.Activity
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardConfigObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardModuleType
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.NotificationSettingsSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.SettingsSubModuleCategoryObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.SettingsSubModuleNotificationObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.io.IOException
import java.util.Date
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotificationsFirstLaunchToServer(private var activity: Activity) {

    /**
     * Holds the module type string that marks news entries; it is compared by equality against
     * each dashboard entry's and submodule's moduleType to pick which items get notification
     * settings.
     */
    private var newsModuleFixType = DashboardModuleType.NEWS.moduleType
    /**
     * Holds the calendar module type string; entries whose moduleType equals it are routed to the
     * calendar categories URL and end up under the "Veranstaltungen" key of the push payload.
     */
    private var veranstaltungModuleFixType = DashboardModuleType.CALENDAR.moduleType
    private val mainConfig : MainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    /**
     * Only assigned inside sendPushDataToServer, so reading it before that method has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreference: SharedPreference
    /**
     * Filled by parseJson with every top-level dashboard entry after its null fields are
     * defaulted; prepareUrlForRequest then reads it to decide which requests to make.
     */
    private var dashboardItemsAll: MutableList<DashboardEntity> = mutableListOf()

    /**
     * Collects the submodules of microsite entries during parsing. It is never cleared, so calling
     * pushServerPostRequest again appends to the earlier contents.
     */
    private var dashboardSubmodulesAll: MutableList<SubmodulesEntity> = mutableListOf()

    /**
     * One entry per news or calendar module that needs its categories fetched; its size is the
     * target count that decides when the final push post is sent.
     */
    var settingsSubModuleNotificationObjectModel : ArrayList<SettingsSubModuleNotificationObjectModel> = ArrayList()
    /**
     * Receives one entry per successfully parsed category response. When its size reaches that of
     * settingsSubModuleNotificationObjectModel, completeTask runs.
     */
    var settingsSubProjectCategoryObjectModel : ArrayList<SettingsSubModuleCategoryObjectModel> = ArrayList()
    /**
     * The added Job is the parent of every coroutine launched here, so cancelling it would cancel
     * the request batch. Work runs on the IO dispatcher, off the main thread.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Shared by all category requests. It allows 10 s to connect, 10 s to write and 30 s to read,
     * and it retries when the connection fails.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30,TimeUnit.SECONDS)
        .build()

    init {
        Timber.logMessage("NotificationsFirstLaunchToServer", "called")
    }

    /**
     * Entry point of the whole chain: reads the bundled dashboard_modules raw resource as text,
     * then hands it to parseJson, which leads on to the category requests and the final post. It
     * throws if GlobalApplication.resoursesIn has not been set.
     */
    fun pushServerPostRequest() {
        Timber.logMessage("pushServerPostRequest", "called pushServerPostRequest")
        val resIn = GlobalApplication.resoursesIn!!
        resIn.openRawResource(R.raw.dashboard_modules).bufferedReader().use { it.readText()}.let {

            parseJson(it)
        }
    }
    /**
     * Deserializes the dashboard configuration with Gson and fills every missing field with a
     * default, so later steps can use `!!` on moduleType, title and pushInternalKey. Whether
     * parsing succeeds or throws, it still ends by calling prepareUrlForRequest; the only
     * exception is a null result, which returns early without it.
     */
    private fun parseJson(json: String?) {
        val gson = GsonBuilder().create()
        try {
            val dashboardConfig = gson.fromJson(
                json,
                DashboardConfigObjectModel::class.java
            )
            // Gson returns null for an empty or blank string, so an empty resource stops the chain
            // here and no request is made.
            if (dashboardConfig == null) {
                return
            }
            // Clearing keeps indices in dashboardItemsAll aligned with i, which the log below
            // depends on via dashboardItemsAll[i].
            dashboardItemsAll.clear()
            for (i in 0 until dashboardConfig.dashboardEntity.size) {
                if (dashboardConfig.dashboardEntity[i].id == null) {
                    dashboardConfig.dashboardEntity[i].id = 0
                }
                // A null or empty URL falls back to the base_url string resource, so every entry
                // ends up with a usable base URL for the category endpoints.
                if (dashboardConfig.dashboardEntity[i].url == null) {
                    dashboardConfig.dashboardEntity[i].url =
                        GlobalApplication.resoursesIn!!.getString(R.string.base_url)
                }
                if (dashboardConfig.dashboardEntity[i].url == "") {
                    dashboardConfig.dashboardEntity[i].url =
                        GlobalApplication.resoursesIn!!.getString(R.string.base_url)
                }
                if (dashboardConfig.dashboardEntity[i].title == null) {
                    dashboardConfig.dashboardEntity[i].title = ""
                }
                if (dashboardConfig.dashboardEntity[i].imagename == null) {
                    dashboardConfig.dashboardEntity[i].imagename = "dummy_empty"
                }
                if (dashboardConfig.dashboardEntity[i].dividerLine == null) {
                    dashboardConfig.dashboardEntity[i].dividerLine = true
                }
                Timber.logMessage(
                    "microstzrwwdu",
                    dashboardConfig.dashboardEntity[i].microsite.toString()
                )
                if (dashboardConfig.dashboardEntity[i].moduleType == null) {
                    dashboardConfig.dashboardEntity[i].moduleType = ""
                }
                // A missing tint colour takes the app's default hex colour from AppConfig.
                if (dashboardConfig.dashboardEntity[i].tintcolor == null) {
                    dashboardConfig.dashboardEntity[i].tintcolor = config.getDefaultTintColorHex()
                }
                // Entries without a key get a random 8-character one. It becomes the JSON key
                // under which this module's category flags are posted, so it has to be non-empty
                // for the payload.
                if (dashboardConfig.dashboardEntity[i].pushInternalKey == null || dashboardConfig.dashboardEntity[i].pushInternalKey == "") {
                    dashboardConfig.dashboardEntity[i].pushInternalKey =
                        getRandomString(8)
                    Timber.logMessage(
                        "randistrzzf",
                        dashboardConfig.dashboardEntity[i].pushInternalKey.toString()
                    )
                }
                // Only microsite entries have their submodules normalised. The submodule URL falls
                // back to the parent URL, which was defaulted just above, so the chain of defaults
                // ends at base_url.
                if (dashboardConfig.dashboardEntity[i].microsite) {
                    for (j in 0 until dashboardConfig.dashboardEntity[i].submodules.size) {
                        if (dashboardConfig.dashboardEntity[i].submodules[j].id == null) dashboardConfig.dashboardEntity[i].submodules[j].id =
                            0
                        if (dashboardConfig.dashboardEntity[i].submodules[j].title == null) dashboardConfig.dashboardEntity[i].submodules[j].title =
                            ""
                        if (dashboardConfig.dashboardEntity[i].submodules[j].imagename == null) dashboardConfig.dashboardEntity[i].submodules[j].imagename =
                            "dummy_empty"
                        if (dashboardConfig.dashboardEntity[i].submodules[j].url == null || dashboardConfig.dashboardEntity[i].submodules[j].url == "") dashboardConfig.dashboardEntity[i].submodules[j].url =
                            dashboardConfig.dashboardEntity[i].url
                        if (dashboardConfig.dashboardEntity[i].submodules[j].pushInternalKey == null || dashboardConfig.dashboardEntity[i].submodules[j].pushInternalKey == "") {
                            dashboardConfig.dashboardEntity[i].submodules[j].pushInternalKey =
                                getRandomString(8)
                            Timber.logMessage(
                                "randisSubPush",
                                dashboardConfig.dashboardEntity[i].submodules[j].pushInternalKey.toString()
                            )
                        }
                        if (dashboardConfig.dashboardEntity[i].submodules[j].moduleType == null) dashboardConfig.dashboardEntity[i].submodules[j].moduleType =
                            ""
                        // The submodule object is the same instance held in the parent's
                        // submodules list, so the defaults written here are also seen when
                        // prepareUrlForRequest iterates dashboardItemsAll[i].submodules.
                        dashboardSubmodulesAll.add(dashboardConfig.dashboardEntity[i].submodules[j])
                        Timber.logMessage(
                            "TimberOut",
                            "dashboardSubmodulesModel    " + dashboardSubmodulesAll.size
                        )
                        Timber.logMessage(
                            "TimberOut",
                            "dashboardSubmodulesModelin    " + dashboardSubmodulesAll[j].title
                        )
                    }
                }
                dashboardItemsAll.add(dashboardConfig.dashboardEntity[i])
                Timber.logMessage("TimberOut", "dashboardModulesModel    " + dashboardItemsAll.size)
                Timber.logMessage(
                    "TimberOut",
                    "dashboardModulesModelin    " + dashboardItemsAll[i].title
                )
            }
        } catch (j: JSONException) {
            // A JSONException, IllegalStateException or JsonSyntaxException is caught and logged,
            // and execution falls through to prepareUrlForRequest with whatever entries were added
            // before the failure.
            j.printStackTrace()
        } catch (i: IllegalStateException){
            i.printStackTrace()
            Timber.logMessage("showInternetErrorDialog", "hhh")

        } catch (j: JsonSyntaxException) {
            j.printStackTrace()
            Timber.logMessage("showInternetErrorDialog", "syntax")

        }
        // Runs after both the success path and the caught-exception paths, never after the early
        // null return.
        prepareUrlForRequest()
    }

    /**
     * Builds a string from 62 allowed characters (26 upper, 26 lower, 10 digits), drawing each of
     * the `length` characters independently; with length 8 that gives 62^8 possible keys. Random
     * draws mean two entries can in principle get the same key.
     */
    private fun getRandomString(length: Int) : String {
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }

    /**
     * Turns each news and calendar module into a SettingsSubModuleNotificationObjectModel with a
     * display title, the categories URL and its push key, then starts the network batch. If no
     * dashboard items were parsed, nothing is added and no request is made.
     */
    private fun prepareUrlForRequest() {
        Timber.logMessage("prepareUrlForRequest", "prepareUrlForRequestCalled")
        if(dashboardItemsAll.isNotEmpty()){
            for (i in 0 until dashboardItemsAll.size) {
                if (!dashboardItemsAll[i].microsite) {
                    // The title gets an app-name prefix only when more than one top-level news
                    // module exists. For example, with app name "X" and news modules "A" and "B",
                    // the titles are "X-A" and "X-B"; with a single news module the title is just
                    // "X". The same rule applies to calendar modules below.
                    if ( dashboardItemsAll.filter { m -> m.moduleType == newsModuleFixType }.size > 1) {
                        Timber.logMessage("checkMe", dashboardItemsAll[i].moduleType.toString())
                        if(dashboardItemsAll[i].moduleType == newsModuleFixType){
                            val url = config.newsCategoriesUrl(dashboardItemsAll[i].url.toString())
                            Timber.logMessage("microFalse > 1", config.getAppName() + " " +dashboardItemsAll[i].title)
                            settingsSubModuleNotificationObjectModel.add(
                                SettingsSubModuleNotificationObjectModel (
                                    config.getAppName()+"-"+dashboardItemsAll[i].title,
                                    dashboardItemsAll[i].moduleType!!,
                                    url, dashboardItemsAll[i].pushInternalKey!!))
                        }
                    }else{
                        if(dashboardItemsAll[i].moduleType == newsModuleFixType){
                            val url = config.newsCategoriesUrl(dashboardItemsAll[i].url.toString())
                            settingsSubModuleNotificationObjectModel.add(
                                SettingsSubModuleNotificationObjectModel (
                                    config.getAppName(),
                                    dashboardItemsAll[i].moduleType!!,
                                    url, dashboardItemsAll[i].pushInternalKey!!))
                        }
                    }

                    // The count of calendar entries is recomputed over the whole list for each i;
                    // the result does not change between iterations.
                    if ( dashboardItemsAll.filter { m -> m.moduleType == veranstaltungModuleFixType }.size > 1) {
                        if(dashboardItemsAll[i].moduleType == veranstaltungModuleFixType){
                            val url = config.calendarCategoriesUrl(dashboardItemsAll[i].url.toString())
                            Timber.logMessage("microFalse > 1", config.getAppName() + " " + dashboardItemsAll[i].title)
                            settingsSubModuleNotificationObjectModel.add(
                                SettingsSubModuleNotificationObjectModel (
                                    config.getAppName()+"-"+dashboardItemsAll[i].title,
                                    dashboardItemsAll[i].moduleType!!,
                                    url, dashboardItemsAll[i].pushInternalKey!!))
                        }
                    }else{
                        if(dashboardItemsAll[i].moduleType == veranstaltungModuleFixType){
                            val url = config.calendarCategoriesUrl(dashboardItemsAll[i].url.toString())
                            settingsSubModuleNotificationObjectModel.add(
                                SettingsSubModuleNotificationObjectModel (
                                    config.getAppName(),
                                    dashboardItemsAll[i].moduleType!!,
                                    url, dashboardItemsAll[i].pushInternalKey!!))
                        }
                    }

                } else if (dashboardItemsAll[i].microsite) {
                    // Microsite entries contribute their news and calendar submodules instead of
                    // themselves. Titles become "parentTitle-subTitle" when the microsite holds
                    // more than one submodule of that type, and just the parent title otherwise.
                    for(submodule in dashboardItemsAll[i].submodules){
                        // Both filters depend only on the parent entry, so they give the same
                        // lists on every pass of this loop.
                        val newsModuleList = dashboardItemsAll[i].submodules.filter { n -> n.moduleType == newsModuleFixType }
                        val calendarModuleList = dashboardItemsAll[i].submodules.filter { n -> n.moduleType == veranstaltungModuleFixType }
                        if (newsModuleList.size > 1) {
                            if(submodule.moduleType == newsModuleFixType){
                                val url = config.newsCategoriesUrl(submodule.url!!)
                                settingsSubModuleNotificationObjectModel.add(
                                    SettingsSubModuleNotificationObjectModel (
                                        dashboardItemsAll[i].title+"-"+submodule.title,
                                        submodule.moduleType!!,
                                        url, submodule.pushInternalKey!!))
                            }
                        }else{
                            if(submodule.moduleType == newsModuleFixType){
                                val url = config.newsCategoriesUrl(submodule.url!!)
                                settingsSubModuleNotificationObjectModel.add(
                                    SettingsSubModuleNotificationObjectModel (
                                        dashboardItemsAll[i].title!!,
                                        submodule.moduleType!!,
                                        url, submodule.pushInternalKey!!))
                            }
                        }

                        if (calendarModuleList.size > 1) {
                            if(submodule.moduleType == veranstaltungModuleFixType){
                                val url = config.calendarCategoriesUrl(submodule.url!!)
                                settingsSubModuleNotificationObjectModel.add(
                                    SettingsSubModuleNotificationObjectModel (
                                        dashboardItemsAll[i].title + "-" + submodule.title,
                                        submodule.moduleType!!,
                                        url, submodule.pushInternalKey!!))
                            }
                        }else{
                            if(submodule.moduleType == veranstaltungModuleFixType){
                                val url = config.calendarCategoriesUrl(submodule.url!!)
                                settingsSubModuleNotificationObjectModel.add(
                                    SettingsSubModuleNotificationObjectModel (
                                        dashboardItemsAll[i].title!!,
                                        submodule.moduleType!!,
                                        url, submodule.pushInternalKey!!))
                            }
                        }
                    }
                }
            }
            // Called once, after all entries have been collected, so the batch sees the complete
            // list and its final size.
            fireAndForgetNetworkCall()
        }
    }

    /**
     * Starts one child coroutine per collected module on the IO scope and calls jsonPrivacyLoad
     * for it. With three modules, the requests start at about 0, 500 and 1000 ms.
     */
    private fun fireAndForgetNetworkCall() {
        Timber.logMessage("logTag", "-----Async network calls handling-----")

        ioScope.launch {
            Timber.logMessage(
                "logTag",
                "Making ${settingsSubModuleNotificationObjectModel.size} asynchronous network calls"
            )
            val jobs = mutableListOf<Job>()

            // Calls are started 500 ms apart
            for (i in 0 until settingsSubModuleNotificationObjectModel.size) {
                // Each child reads index i from the shared list. The list is not modified after
                // prepareUrlForRequest returns, so the index stays valid.
                jobs += launch {
                    Timber.logMessage(
                        "logTag",
                        "Network Call ID: ${settingsSubModuleNotificationObjectModel.get(i).pushInternalKey}"
                    )

                    jsonPrivacyLoad(settingsSubModuleNotificationObjectModel.get(i).moduleType, settingsSubModuleNotificationObjectModel.get(i).title , settingsSubModuleNotificationObjectModel.get(i).url, settingsSubModuleNotificationObjectModel.get(i).pushInternalKey, i)
                }
                delay(500)
            }
            // jsonPrivacyLoad only enqueues the OkHttp call and returns, so the children finish
            // once their requests are queued. The joinAll and the log after it do not wait for any
            // responses.
            jobs.joinAll()

            Timber.logMessage("logTag", "All Networks calls have completed executing")

        }
    }

    /**
     * Fetches one module's category list with a GET to url, maps each item to a name/id pair, and
     * appends a SettingsSubModuleCategoryObjectModel under the module's title, type and push key.
     * The response arrives on an OkHttp thread. If it fails, is HTML or parses to null, nothing is
     * appended, the two list sizes never match, and completeTask is not reached.
     */
    internal fun jsonPrivacyLoad(moduleType: String, titleText: String,url: String,pushInternalKey: String, index: Int) {
        Timber.logMessage("jsonPrivacyLoad", "called   "+titleText+"    index "+index)
        // A fresh group is made per request, so its enter and leave only bracket the loop for this
        // one response.
        val dispatchGroup = DispatchGroup()

        // Every request carries the app frame version in the X-App-Version header.
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url)
            .build()
        client.newCall(request).enqueue(object : Callback {
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: okhttp3.Response) {
                // The body can be read only once; it is kept in `body` and parsed from that
                // string.
                val body = response.body?.string()

                body?.let {

                    val gson = GsonBuilder().create()
                    try {

                            // A body that starts with "<" is treated as a non-JSON server page;
                            // the error dialog is shown and no category entry is added.
                            if (it.startsWith("<")) {
                                config.showCustomDialogForServerError(activity)

                            } else {
                                // Both news and calendar responses are parsed with
                                // NewsFilterDataModel, so the two endpoints are expected to return
                                // the same shape with items holding bezeichnung and id.
                                val newsCategoriesFilterListResponse = gson.fromJson(
                                    body,
                                    NewsFilterDataModel::class.java
                                )
                                if (newsCategoriesFilterListResponse == null) {
                                    return@let
                                } else {
                                    dispatchGroup.enter()
                                    val newsFilterItems: ArrayList<NotificationSettingsSelectedDataModel> = ArrayList()
                                    for (j in 0 until newsCategoriesFilterListResponse.items.count()) {
                                            newsFilterItems.add(
                                                NotificationSettingsSelectedDataModel(
                                                    newsCategoriesFilterListResponse.items[j].bezeichnung,
                                                    newsCategoriesFilterListResponse.items[j].id))
                                        Timber.logMessage(
                                            "calendarFilterItems",
                                            " "+newsCategoriesFilterListResponse.items[j].bezeichnung + "   calendarFilterItems size  " + newsFilterItems.size
                                        )

                                    }

                                    dispatchGroup.leave()
                                    // The category entry is appended inside notify, after the
                                    // matching enter and leave around the mapping loop.
                                    dispatchGroup.notify {
                                        settingsSubProjectCategoryObjectModel.add(
                                            SettingsSubModuleCategoryObjectModel (titleText, moduleType, pushInternalKey, newsFilterItems))

                                        Timber.logMessage("settingsSubProjectCategoryObjectModel:   "+titleText, " settingsSubProjectCategoryObjectModel size:   "+settingsSubProjectCategoryObjectModel.size + "    "
                                        )
                                        // The completion check compares counts, not identities.
                                        // The post goes out when exactly as many category
                                        // responses have arrived as modules were requested; a
                                        // duplicate append would also raise the count.
                                        if(settingsSubProjectCategoryObjectModel.size == settingsSubModuleNotificationObjectModel.size){
                                            Timber.logMessage("Last itemereee", " "+settingsSubProjectCategoryObjectModel.size)
                                            completeTask()


                                        }

                                    }
                                }
                            }
                    } catch (j: JSONException) {
                        // Parse errors show the server-error dialog using the stored activity, and
                        // the response is dropped, so this module is missing from the count.
                        config.showCustomDialogForServerError(activity)
                        j.printStackTrace()
                    } catch (i: IllegalStateException){
                        config.showCustomDialogForServerError(activity)
                        i.printStackTrace()
                    } catch (j: JsonSyntaxException) {
                        config.showCustomDialogForServerError(activity)
                        j.printStackTrace()
                    }
                }
            }
            // A network failure is only logged. No category entry is added, so the final post for
            // this batch is not triggered.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
            }
        })
    }
    /**
     * Called from the response callback once every module's categories have arrived; it forwards
     * straight to the payload builder.
     */
    internal fun completeTask(){
        Timber.logMessage("Called", " completeTask")
        sendPushDataToServer()
    }

    /**
     * Assembles and sends the device registration payload. Its shape is {device_id, project,
     * device_token, platform, framework_version, timestamp, delete_device, settings: {push: [
     * {News: {key: {categoryId: isOn}}, Veranstaltungen: {...}} ]}}. It then stores flags that
     * mark the first push registration as done.
     */
    private fun sendPushDataToServer(){
        Timber.logMessage("SettingActvity", "sendPushDataToServer ")
        val postDataFull = JSONObject()
        val postDataSubNews = JSONObject()
        val postDataSubCalendar = JSONObject()
        // Category entries are split by module type. Any entry whose type is neither news nor
        // calendar is left out of the payload.
        val newsItemsFiltered = settingsSubProjectCategoryObjectModel.filter { n -> n.moduleType == newsModuleFixType }
        val calendarItemsFiltered = settingsSubProjectCategoryObjectModel.filter { n -> n.moduleType == veranstaltungModuleFixType }
        var newsItems = ArrayList(newsItemsFiltered)
        var calendarItems = ArrayList(calendarItemsFiltered)
        newsItems.forEachIndexed { index, element ->
            Timber.logMessage("newsItemsFirstScrever "+index," "+element.pushInternalKey+"    "+element.moduleType+" ")

        }

        calendarItems.forEachIndexed { index, element ->
            Timber.logMessage("calendarItemsFirstScrever "+index," "+element.pushInternalKey+"    "+element.moduleType+" ")

        }
        Timber.logMessage("newsItems.size", "   "+newsItems.size)

        // When there are no news entries, the "News" key is omitted from the payload entirely
        // rather than sent empty.
        if(newsItems.size != 0){
            for (i in 0 until newsItems.size) {

                val jsonObjSubSubNews = JSONObject()
                for (j in 0 until newsItems[i].settingsCategoryObjectModel.size) {

                    Timber.logMessage("step 233ee", " i am null")
                    // The category id, turned into a string, is the key and the category's isOn
                    // flag is the value; two categories with the same id keep only the later
                    // value.
                    jsonObjSubSubNews.put(newsItems[i].settingsCategoryObjectModel[j].id.toString(), newsItems[i].settingsCategoryObjectModel[j].isOn)
                    var mJSONString = jsonObjSubSubNews.toString(2)
                    Timber.logMessage("pushNewsIdData", mJSONString)

                }
                // Modules are keyed by pushInternalKey, so two modules sharing a key would leave
                // only the last one in the payload.
                postDataSubNews.put(newsItems[i].pushInternalKey, jsonObjSubSubNews)
            }

            postDataFull.put("News", postDataSubNews)
            var mJSONString = postDataFull.toString(2)
            Timber.logMessage("pushNewsNodeData a", mJSONString)
        }else{
            Timber.logMessage("sorry", "newsItems.size == 0")
        }

        if(calendarItems.size != 0){
            for (i in 0 until calendarItems.size) {

                val jsonObjSubSubCalendar = JSONObject()
                for (j in 0 until calendarItems[i].settingsCategoryObjectModel.size) {

                    Timber.logMessage("calendar", " i am null")
                    jsonObjSubSubCalendar.put(calendarItems[i].settingsCategoryObjectModel[j].id.toString(), calendarItems[i].settingsCategoryObjectModel[j].isOn)
                    var mJSONString = jsonObjSubSubCalendar.toString(2)
                    Timber.logMessage("pushCalendarIdData", mJSONString)

                }
                postDataSubCalendar.put(calendarItems[i].pushInternalKey, jsonObjSubSubCalendar)
            }

            // Calendar data goes into the same postDataFull object as the news data, so one object
            // can hold both the "News" and "Veranstaltungen" keys.
            postDataFull.put("Veranstaltungen", postDataSubCalendar)
            var mJSONString = postDataFull.toString(2)
            Timber.logMessage("pushCalendarNodeData a", mJSONString)
        }else{
            Timber.logMessage("sorry", "calendarItems.size == 0")
        }

        val httpPost = JSONObject()
        val postPush = JSONArray()

        val jsonObjSub = JSONObject()

        try {
            // The combined object is wrapped in a one-element array under settings.push.
            postPush.put(postDataFull)
            Timber.logMessage("appFrameVersionA", MainConfig().appFrameVersion)
            Timber.logMessage("frameworkVersionPushServerA", AppConfig().getFrameworkVersionPushServer())
            jsonObjSub.put("push", postPush)
            httpPost.put("device_id", GlobalApplication.deviceID)
            httpPost.put("project", activity.packageName)
            httpPost.put("device_token", GlobalApplication.deviceToken)
            httpPost.put("platform", "android")
            httpPost.put("framework_version",AppConfig().getFrameworkVersionPushServer())
            // The timestamp is in whole seconds; integer division drops the milliseconds, so
            // 1234567 ms becomes 1234.
            httpPost.put("timestamp", Date().time/1000)
            httpPost.put("delete_device", false)
            // delete_device is sent as false, so this payload registers or updates the device
            // rather than removing it.
            httpPost.put("settings", jsonObjSub)
            var mJSONString = httpPost.toString(2)
            Timber.logMessage("printPos", mJSONString)

            // The payload is handed to MyNetworkTask as a serialized string. The flags below are
            // written right after execute returns, without checking the task's result.
            MainActivityLibrary.MyNetworkTask(activity).execute(httpPost.toString())
            sharedPreference = SharedPreference(activity.getApplicationContext())
            // Setting PUSH_SERVER_FIRST to false and storing the current push-server framework
            // version record that this first-launch registration has been sent.
            sharedPreference.save("PUSH_SERVER_FIRST", false)
            sharedPreference.save("PUSH_SERVER_VERSION_TWO", AppConfig().getFrameworkVersionPushServer())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun pushVersionTagFlagUserDefault(serverVersionTwo: Boolean){
    }
}
