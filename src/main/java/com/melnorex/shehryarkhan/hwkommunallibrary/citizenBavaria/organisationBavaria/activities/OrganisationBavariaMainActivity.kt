/*
 * Shows a list of organisation entries in a RecyclerView, fetched as JSON over HTTP. onCreate
 * reads up to three dashboard entities from the intent extras and uses them to pick the request
 * URL, the text and tint colors and the toolbar title. initView then colors the layout, sets up
 * the toolbar and starts the spinner. jsonOrganisationMain sends the request on OkHttp's
 * background thread and parses the body on the UI thread into a RootAdapterOrganizationBavaria.
 * Every error path leads to showInternetErrorDialog, and the spinner closes after a fixed delay,
 * on a failure callback or when a dialog button is tapped.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter.RootAdapterOrganizationBavaria
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationMainModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationMainParent
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.io.InputStreamReader
import java.util.Random
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

class OrganisationBavariaMainActivity : BaseActivityOrientation() {

    /**
     * Lazy lookups run on first access, so neither view may be touched before setContentView in
     * onCreate; initView is the first code that reads them.
     */
    val organisationTopLinearLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.organisation_bavaria_main_top_linearLayout)
    }
    val organisationRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.root_rv_organization)
    }
    /**
     * Assigned only inside the response callback after a successful parse; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: RootAdapterOrganizationBavaria

    /**
     * Starts as "" in the init block and is set from tintString() in onCreate, once the entities
     * are known.
     */
    private var tintColorHex: String
    /**
     * These three colors are passed to the adapter unchanged; they stay "" unless the
     * non-microsite branch or a sub item sets them.
     */
    private var secondaryTintcolor: String = ""
    private var mainTextcolor: String = ""
    private var secondaryTextcolor: String = ""

    private var navigationTitle: String = ""
    /**
     * Filled from intent extras in onCreate; when a sub item is present, its URL and colors
     * replace those taken from the dashboard item.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null

    private var hud: KProgressHUD? = null
    private var mRandom: Random? = null
    private var mHandler: Handler? = null
    private var sharedPreference: SharedPreference? = null
    private val mainConfig: MainConfig = MainConfig()
    private val config = AppConfig()

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header(
                    "X-App-Version",
                    MainConfig().appFrameVersion)
            chain.proceed(request.build())
        }
        .build()

    /**
     * Stays "" for a microsite dashboard with no sub item, and the check before the request then
     * stops the load.
     */
    private var baseUrl: String = ""

    init {
        tintColorHex = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.organisation_bavaria_main_activity)

        // The DASHBOARD_ITEM extra is required: casting a missing (null) extra to the non-null
        // DashboardEntity type throws, so the activity cannot start without it.
        val item: Any? = this.intent.extras?.get("DASHBOARD_ITEM")
        val dashboardEntity = item as DashboardEntity


        Timber.logMessage("baseUrl Not NUkkl", "$baseUrl ${this.javaClass.name}")

        dashboardItem = dashboardEntity

        // For microsite dashboards the URL and colors are left for the sub item to supply.
        // Otherwise they come from the dashboard item, and the !! calls require all three color
        // fields to be non-null.
        if (dashboardEntity.microsite) {
            Timber.logMessage("baseUrl must be from Submodule", this.javaClass.name)
        } else {
            baseUrl = config.organisationsBavariaMainUrl(dashboardEntity.url.toString())
            secondaryTintcolor = dashboardEntity.secondaryTintcolor!!
            mainTextcolor = dashboardEntity.mainTextcolor!!
            secondaryTextcolor = dashboardEntity.secondaryTextcolor!!
            Timber.logMessage("baseUrlMustbeValue", baseUrl.toString())
        }

        val dashboardSubitem: Any? = this.intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")

        // The sub item overrides the URL and colors whatever branch ran above, and its url and
        // color fields must be non-null. return@let only leaves the lambda, so onCreate continues.
        dashboardSubitem?.let {
            dashboardSubSingleItem = dashboardSubitem as SubmodulesEntity
            baseUrl = config.organisationsBavariaMainUrl(dashboardSubSingleItem!!.url!!)
            secondaryTintcolor = dashboardSubSingleItem!!.secondaryTintcolor!!
            mainTextcolor = dashboardSubSingleItem!!.mainTextcolor!!
            secondaryTextcolor = dashboardSubSingleItem!!.secondaryTextcolor!!
            Timber.logMessage(
                "SubmodulesMicro",
                dashboardSubSingleItem!!.navTitle + this.javaClass.name
            )
            return@let
        }
        if (dashboardSubitem == null){
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull"+this.javaClass.name)
        }

        val micrositeItem: Any? = this.intent.extras?.get("DASHBOARD_MICROSITE_ITEM")

        // With both extras present, the title and URL come from the sub item. With a microsite
        // item but no sub item, navigationTitle stays "".
        micrositeItem?.let {
            dashboardMicrositeItem = micrositeItem as MicrositelayoutEntity

            dashboardSubSingleItem?.let {
                navigationTitle = dashboardSubSingleItem!!.navTitle
                baseUrl = config.organisationsBavariaMainUrl(dashboardSubSingleItem!!.url!!)
                return@let
            }
            Timber.logMessage("dashboardMicrositeMicro", dashboardMicrositeItem!!.title+this.javaClass.name)

            return@let
        }
        // Without a microsite extra the title always comes from the dashboard item's navTitle,
        // even when a sub item is present.
        if (micrositeItem == null){
            navigationTitle = dashboardItem!!.navTitle
            Timber.logMessage("dashboardMicrositeNull", this.javaClass.name.toString())
        }

        // Runs after the sub item is assigned, so its subTintcolor takes precedence. The value is
        // also stored globally because initView reads
        // GlobalApplication.organisationBavariaTintColor to tint the up arrow.
        GlobalApplication.organisationBavariaTintColor = tintString()
        tintColorHex = tintString()


        // Must follow the extras handling, since it reads dashboardMicrositeItem and
        // navigationTitle; it also creates and shows the spinner.
        initView()

        sharedPreference = SharedPreference(this)
        mRandom = Random()
        mHandler = Handler()

        // Only request when the URL is non-empty and contains no spaces
        if (baseUrl.isEmpty() || baseUrl.contains(" ")) {
            // Example: a microsite dashboard with no sub item leaves baseUrl as "" and ends here.
            // The spinner that initView already showed is dismissed.
            Timber.logMessage("fetchUrlIndexIsNotGood", baseUrl.toString())
            showInternetErrorDialog()
            hud?.dismiss()
            return
        }

        // onSuccess only logs. On success the spinner is closed by the delayed runnable inside the
        // response handler, and onFailure closes it directly.
        jsonOrganisationMain(baseUrl, object : DatabaseService.ResultHandler<String> {
            /**
             * [ResultHandler] +onSuccess+
             * @param data type [String]+
             */
            override fun onSuccess(data: String) {
                Timber.logMessage("onSuccesserw", data)
            }

            /**
             * [ResultHandler] +onFailure+
             * @param titleMessage type [String]+
             * @param message type [String]+
             */
            override fun onFailure(titleMessage: String, message: String) {
                Timber.logMessage("onFailure", message.toString())
                hud?.dismiss()
            }
        })
    }

    /**
     * [initView]+this view is used to init+
     */
    private fun initView() {
        val toolbar: Toolbar = findViewById(R.id.organisation_bavaria_main_toolbar)

        // The background comes from the microsite item's listViewBackgroundColor when there is
        // one, otherwise from the global layout color. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        dashboardMicrositeItem?.let {
            organisationTopLinearLayout.setBackgroundColor(
                Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor)
            )
            organisationRecyclerView.setBackgroundColor(
                Color.parseColor(dashboardMicrositeItem!!.listViewBackgroundColor)
            )
        } ?: run {
            organisationTopLinearLayout.setBackgroundColor(
                Color.parseColor(GlobalApplication.listViewBackgroundColorLayout)
            )
            organisationRecyclerView.setBackgroundColor(
                Color.parseColor(GlobalApplication.listViewBackgroundColorLayout)
            )
            Timber.logMessage("microsite is null", " ${this.javaClass.name}")

        }

        // The spinner shown here is closed by the delayed runnable after a response, by the
        // handler's onFailure or by either dialog button.
        progressLoadingView()
        mRandom = Random()
        mHandler = Handler()

        val actionBar: ActionBar?
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar?.let {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        var mActionBar: ActionBar? = null
        setSupportActionBar(toolbar)
        mActionBar = supportActionBar
        if (mActionBar != null) {
            setSupportActionBar(toolbar)
            mActionBar.setDisplayHomeAsUpEnabled(true)
            mActionBar.setDisplayShowHomeEnabled(true)

            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            mActionBar.title = navigationTitle

            // Treats the toolbar's first child as its title TextView; the cast throws if that
            // child is a different view type.
            val mTextView: TextView = toolbar.getChildAt(0) as TextView
            mTextView.setTextSize(18F)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Uses the global tint set in onCreate just before initView, so it matches tintColorHex.
        val upArrow: Drawable? = toolbar.navigationIcon
        upArrow?.setColorFilter(
            Color.parseColor(GlobalApplication.organisationBavariaTintColor),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * [tintString]+this function is used to get Color From DashboardItem+
     * @return [String]+
     */
    private fun tintString(): String {
        // Precedence: the sub item's subTintcolor, then the dashboard item's tintcolor, then the
        // AppConfig default.
        return if (dashboardSubSingleItem != null) {
            dashboardSubSingleItem!!.subTintcolor.toString()
        } else if (dashboardItem != null) {
            dashboardItem!!.tintcolor.toString()
        } else {
            AppConfig().defaultTintColorHex
        }
    }

    /**
     * [progressLoadingView]+this function is used to start progress loading+
     */
    private fun progressLoadingView() {
        // Cancellable, so the user can close the spinner with back while the request is still
        // running.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * [jsonOrganisationMain]+this function is used to parse json Data from Url with network +
     * @param detailsUrl type [String]+
     * @param handler type [DatabaseService.ResultHandler].+
     */
    private fun jsonOrganisationMain(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {

        Timber.logMessage("jsonOrganisationMain", detailsUrl)

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(detailsUrl)
            .build()
        // enqueue runs both callbacks on an OkHttp background thread, which is why view work below
        // goes through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                val responseBody = response.body

                responseBody?.let {
                    // string() reads the whole body into memory in one call.
                    val result: String? = responseBody.string()

                    result?.let {
                        GsonBuilder().create()?.let {
                            try {
                                // A body starting with "<" is taken as an HTML server page, not
                                // JSON. It shows the server-error dialog and reports failure, and
                                // the list is left unchanged.
                                if (result.startsWith("<")){
                                    config.showCustomDialogForServerError(this@OrganisationBavariaMainActivity)
                                    handler.onFailure("failed", "doubleFailed")
                                }
                                else{
                                    // Parsing and adapter setup run on the UI thread because they
                                    // assign the RecyclerView's layout manager and adapter.
                                    runOnUiThread {
                                        try {
                                            val organisationMain: OrganisationMainModel =
                                                Gson().fromJson(result, OrganisationMainModel::class.java)
                                            // items.root holds the top-level entries that the
                                            // adapter shows.
                                            val results: List<OrganisationMainParent> = organisationMain.items.root
                                            organisationRecyclerView.layoutManager = LinearLayoutManager(this@OrganisationBavariaMainActivity)

                                            // Microsite dashboards also pass the microsite and sub
                                            // item entities to the adapter; the other case uses
                                            // the shorter constructor.
                                            if (dashboardItem!!.microsite) {
                                                adapter = RootAdapterOrganizationBavaria(
                                                    results,
                                                    organisationRecyclerView,
                                                    this@OrganisationBavariaMainActivity,
                                                    secondaryTintcolor,
                                                    mainTextcolor,
                                                    secondaryTextcolor,
                                                    dashboardItem,
                                                    dashboardMicrositeItem,
                                                    dashboardSubSingleItem,
                                                )
                                            } else {
                                                adapter = RootAdapterOrganizationBavaria(
                                                    results,
                                                    organisationRecyclerView,
                                                    this@OrganisationBavariaMainActivity,
                                                    secondaryTintcolor,
                                                    mainTextcolor,
                                                    secondaryTextcolor,
                                                    dashboardItem
                                                )
                                            }
                                            organisationRecyclerView.adapter = adapter
                                            // The argument is a fixed string that onSuccess only
                                            // logs.
                                            handler.onSuccess("alphabetA.url")

                                        } catch (ex: JsonSyntaxException) {
                                            ex.printStackTrace()
                                            Timber.logMessage(
                                                "MainActivity",
                                                "Error parsing JSON data: " + ex.message
                                            )
                                            handler.onFailure("failed", "doubleFailed")
                                            showInternetErrorDialog()
                                        }

                                        // Runs whether or not parsing succeeded, closing the
                                        // spinner 1300 ms later. This Handler is created on the UI
                                        // thread, so it posts to the main looper.
                                        val runnable = Runnable {
                                            runOnUiThread {
                                                hud?.dismiss()
                                            }
                                        }
                                        val handlerPostDelayed = Handler()
                                        handlerPostDelayed.postDelayed(runnable, 1300)
                                    }
                                }
                            } catch (ex: JSONException) {
                                ex.printStackTrace()
                            }catch (ex: java.lang.IllegalStateException) {
                                handler.onFailure("failed", "doubleFailed")
                                showInternetErrorDialog()
                                ex.printStackTrace()
                            }catch (ex: JsonSyntaxException) {
                                showInternetErrorDialog()
                                ex.printStackTrace()
                            }

                        }
                    }

                }
            }

            /**
             * [onFailure]+this function prints in Timber if there is error with Internet+
             * @param call type [Call].+
             * @param e type [IOException].+
             */
            override fun onFailure(call: Call, e: IOException) {
                // Network errors, including timeouts, show the dialog. The spinner then stays
                // until a dialog button is tapped or the user cancels it.
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                showInternetErrorDialog()
            }
        })
    }

    /**
     * Opens the raw organisation_tree resource as a reader; the caller is responsible for closing
     * it.
     */
    private fun getResultsFromRawJson(): InputStreamReader {
        val inputStream = resources.openRawResource(R.raw.organisation_tree)
        return (InputStreamReader(inputStream))
    }

    /**
     * [showInternetErrorDialog]+this function is to show error dialog if there is any error in activity+
     */
    private fun showInternetErrorDialog() {
        val fragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        // A failure in show is logged rather than rethrown, so the listener below is still
        // attached.
        try {
            fragment.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        // Both buttons only dismiss the spinner; neither one retries the request.
        fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                runOnUiThread {
                    hud?.dismiss()
                }
            }
        })
    }

    companion object{
        const val ORGANISATIONS_SINGLE_ITEM_URL: String="ORGANISATIONS_SINGLE_ITEM_URL"
    }
}
