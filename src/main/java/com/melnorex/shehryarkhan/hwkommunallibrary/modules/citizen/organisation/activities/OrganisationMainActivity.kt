/*
 * Shows an organisation tree fetched from a server in a RecyclerView, styled from dashboard
 * entries passed in the launching intent. onCreate reads the required DASHBOARD_ITEM extra, then
 * the optional DASHBOARD_SUB_SINGLE_ITEM and DASHBOARD_MICROSITE_ITEM extras; each later step may
 * overwrite baseUrl, the colour strings and the title, so their order decides which values win.
 * initView then shows the progress HUD and sets up the toolbar. jsonOrganisationMain fetches
 * baseUrl with OkHttp, parses the body with Gson on the main thread and installs a
 * RootAdapterOrganization. Every failure path shows a retry-style dialog, and the HUD is dismissed
 * from the failure handlers, the dialog buttons or a delayed post after parsing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter.RootAdapterOrganization
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.model.OrganisationMainModel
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

class OrganisationMainActivity : BaseActivityOrientation() {
    private val mainConfig = MainConfig()

    private lateinit var sharedPreference: SharedPreference
    private var mRandom: Random? = null
    private var mHandler: Handler? = null
    /**
     * Created by progressLoadingView during initView; stays null until then, so every dismissal
     * uses a safe call.
     */
    private var hud: KProgressHUD? = null
    /**
     * Always set in onCreate; its microsite flag later chooses which adapter constructor is used.
     */
    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    /**
     * Only present when the intent carries a submodule; when set, its url, colours and tint take
     * priority over the dashboard item's.
     */
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    /**
     * Assigned only after a successful parse, so reading it before the network response arrives
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: RootAdapterOrganization


    companion object {
        const val ORGANISATIONS_SINGLE_ITEM_URL = "ORGANISATIONS_SINGLE_ITEM_URL"
    }

    private val config = AppConfig()

    /**
     * Shared by all requests from this screen: 10 s connect and write timeouts, 30 s read timeout.
     * The interceptor sets X-App-Version with header(), which replaces the value added in
     * jsonOrganisationMain, so each request carries one copy.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val builder = chain.request().newBuilder()
            builder.header(
                "X-App-Version",
                MainConfig().appFrameVersion
            )
            chain.proceed(builder.build())
        }.build()
    /**
     * Stays empty unless a dashboard or submodule entry supplies a url; an empty value or one
     * containing a space prevents any request.
     */
    private var baseUrl: String = ""

    /**
     * The three colour strings below stay empty when a microsite dashboard item arrives without a
     * submodule, and are passed to the adapter as they are.
     */
    private var tintColorHex = ""
    private var secondaryTintcolor = ""
    private var mainTextcolor = ""
    private var secondaryTextcolor = ""

    /**
     * Must be filled before initView runs, because the toolbar title is read from it there.
     */
    private var navigationTitle = ""
    //================= GETTING ARGUMENTS FROM DASHBOARD CLASS =================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.organisation_main_activity)
        val bundle: Bundle? = intent.extras
        // The launching intent must carry DASHBOARD_ITEM; without it this non-null cast throws and
        // the screen fails to start.
        val catData = bundle?.get("DASHBOARD_ITEM") as DashboardEntity
        // baseUrl is still empty at this point; it is filled in the branches below.
        Timber.logMessage("baseUrl Not NUkkl", "$baseUrl ${this.javaClass.name}")
        //================= DASHBOARD CATEGORY MAIN ITEM  =================
        this.dashboardItem = catData
        // For a microsite item the url and colours are expected from the submodule extra read
        // next.
        if (catData.microsite) {

            Timber.logMessage("baseUrl must be from Submodule", this.javaClass.name)
        } else {
            baseUrl = config.organisationsMainUrl(catData.url.toString())
            // The !! operators require the dashboard item to carry all three colours when it is
            // not a microsite.
            secondaryTintcolor = catData.secondaryTintcolor!!
            mainTextcolor = catData.mainTextcolor!!
            secondaryTextcolor = catData.secondaryTextcolor!!
            Timber.logMessage("baseUrlMustbeValue", baseUrl)
        }
        //================= End DASHBOARD CATEGORY MAIN ITEM  =================
        //================= DASHBOARD SUBMODULE SINGLE ITEM  =================
        intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM")?.let { subModuleExtra ->
            this.dashboardSubSingleItem = subModuleExtra as SubmodulesEntity
            // Runs after the dashboard branch, so a submodule always overrides the url and colours
            // taken from the dashboard item.
            baseUrl = config.organisationsMainUrl(subModuleExtra.url!!)
            secondaryTintcolor = subModuleExtra.secondaryTintcolor!!
            mainTextcolor = subModuleExtra.mainTextcolor!!
            secondaryTextcolor = subModuleExtra.secondaryTextcolor!!

            Timber.logMessage(
                "SubmodulesMicro",
                dashboardSubSingleItem!!.navTitle.toString() + this.javaClass.name

            )
        } ?: Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull" + this.javaClass.name)

        //================= End DASHBOARD SUBMODULE SINGLE ITEM  =================

        //================= CHANGE LOOK FOR SINGLE MICROSITE  =================
        intent.extras?.get("DASHBOARD_MICROSITE_ITEM")?.let { micrositeExtra ->
            this.dashboardMicrositeItem = micrositeExtra as MicrositelayoutEntity
            // With a microsite extra, the title comes only from the submodule; if no submodule was
            // passed, navigationTitle stays empty.
            dashboardSubSingleItem?.let {
                navigationTitle = it.navTitle.toString()
                baseUrl = config.organisationsMainUrl(dashboardSubSingleItem!!.url!!)

            }
            Timber.logMessage(
                "dashboardMicrositeMicro",
                micrositeExtra.title.toString() + this.javaClass.name
            )
        } ?: run {
            // Without a microsite extra the title always comes from the dashboard item, even when
            // a submodule supplied the url.
            navigationTitle = dashboardItem!!.navTitle.toString()
            Timber.logMessage("dashboardMicrositeNull", this.javaClass.name)
        }
        //================= CHANGE LOOK FOR SINGLE MICROSITE =================


        GlobalApplication.organisationTintColor = tintString()
        tintColorHex = tintString()

        // Depends on dashboardMicrositeItem, navigationTitle and the global tint already being
        // set; it also shows the HUD.
        initView()
        sharedPreference = SharedPreference(this@OrganisationMainActivity)
        mRandom = Random()
        mHandler = Handler()
        // Example: a microsite dashboard item with no submodule leaves baseUrl empty, so the else
        // branch shows the error dialog instead of fetching.
        if (baseUrl.isNotEmpty() && !baseUrl.contains(" ")) {
            jsonOrganisationMain(baseUrl, object : DatabaseService.ResultHandler<String> {
                // Receives a fixed placeholder string, not the response body.
                override fun onSuccess(data: String) {
                    Timber.logMessage("onSuccesserw", data)
                }

                override fun onFailure(titleMessage: String, message: String) {
                    Timber.logMessage("onFailure", message)
                    hud?.dismiss()
                }
            })
        } else {
            Timber.logMessage("fetchUrlIndexIsNotGood", baseUrl)
            // The HUD shown by initView is still visible here, so it is dismissed right after the
            // dialog.
            showInternetErrorDialog()
            hud?.dismiss()
        }

    }

    private fun initView() {
        val toolBar = findViewById<Toolbar>(R.id.organisation_main_toolbar)
        //============ For Microsite Layout Color =============
        dashboardMicrositeItem?.let {
            // Color.parseColor throws IllegalArgumentException if the microsite background colour
            // is not a parseable colour string.
            organisationTopLinearLayout.setBackgroundColor(Color.parseColor(it.listViewBackgroundColor))
            organisationRecyclerView.setBackgroundColor(Color.parseColor(it.listViewBackgroundColor))
        } ?: run {
            // Without a microsite, the list background falls back to the application-wide layout
            // colour.
            organisationTopLinearLayout.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            organisationRecyclerView.setBackgroundColor(Color.parseColor(GlobalApplication.listViewBackgroundColorLayout))
            Timber.logMessage("microsite is null", " " + this.javaClass.name)
        }
        // The HUD appears before the toolbar is configured and stays until a response or failure
        // path dismisses it.
        progressLoadingView()
        mRandom = Random()
        mHandler = Handler()
        //================================ Toolbar Setup ============================================
        setSupportActionBar(toolBar)

        supportActionBar?.apply {
            setSupportActionBar(toolBar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)

        }

        toolBar.setNavigationOnClickListener {
            onBackPressed()
        }

        //================================ Toolbar Setup ============================================
        setSupportActionBar(toolBar)
        supportActionBar?.apply {
            setSupportActionBar(toolBar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            toolBar.setTitleTextColor(Color.BLACK)
            toolBar.setSubtitleTextColor(Color.BLACK)
            // Uses the title resolved in onCreate, which can be empty for a microsite without a
            // submodule.
            title = navigationTitle

            // Assumes the toolbar's first child is its title TextView; any other view type makes
            // this cast throw ClassCastException.
            val textView = toolBar.getChildAt(0) as TextView
            textView.textSize = 18f

        }

        toolBar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The tint must be a colour string parseColor accepts, or this line throws while the
        // screen is being set up.
        toolBar.navigationIcon?.setColorFilter(
            Color.parseColor(GlobalApplication.organisationTintColor),
            PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * Resolves the tint by precedence: the submodule's subTintcolor, else the dashboard item's
     * tintcolor, else the AppConfig default. For example, with both entities present the submodule
     * value is returned.
     */
    private fun tintString(): String {
        dashboardSubSingleItem?.let { data ->
            return data.subTintcolor.toString()

        } ?: run {
            dashboardItem?.let { data ->
                return data.tintcolor.toString()
            } ?: run {
                return AppConfig().getDefaultTintColorHex()
            }
        }
    }

    /**
     * Lazy lookups resolve on first access, which happens in initView after setContentView has
     * inflated the layout.
     */
    val organisationTopLinearLayout: LinearLayout by lazy {
        findViewById<LinearLayout>(R.id.organisation_main_top_linearLayout)
    }
    val organisationRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.root_rv_organization)
    }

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
     * The request runs asynchronously; both callbacks run on an OkHttp background thread, so view
     * work is posted with runOnUiThread.
     */
    private fun jsonOrganisationMain(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {
        Timber.logMessage("jsonOrganisationMain", detailsUrl)
        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(detailsUrl)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once; a null body skips every branch, leaving the HUD
                // showing.
                val bodyString = response.body?.string()
                bodyString?.let {
                    val gson = GsonBuilder().create()
                    try {
                        // A body starting with "<" is treated as a markup error page rather than
                        // JSON and reported as a failure.
                        if (bodyString.startsWith("<")) {
                            config.showCustomDialogForServerError(this@OrganisationMainActivity)
                            handler.onFailure("failed", "doubleFailed")
                        } else {
                            // Parsing and adapter setup run on the main thread because they touch
                            // the RecyclerView.
                            runOnUiThread {
                                try {
                                    val gsonData = gson.fromJson(
                                        bodyString,
                                        OrganisationMainModel::class.java
                                    )

                                    val baseParents = gsonData.items.root

                                    organisationRecyclerView.layoutManager = LinearLayoutManager(this@OrganisationMainActivity)
                                    // A microsite dashboard item also passes the microsite and
                                    // submodule entities; otherwise only the dashboard item is
                                    // passed.
                                    adapter = when (dashboardItem!!.microsite) {
                                        true -> RootAdapterOrganization(
                                            baseParents,
                                            organisationRecyclerView,
                                            this@OrganisationMainActivity, secondaryTintcolor, mainTextcolor, secondaryTextcolor, dashboardItem, dashboardMicrositeItem, dashboardSubSingleItem
                                        )
                                        else -> RootAdapterOrganization(
                                            baseParents,
                                            organisationRecyclerView,
                                            this@OrganisationMainActivity, secondaryTintcolor, mainTextcolor, secondaryTextcolor, dashboardItem
                                        )
                                    }

                                    organisationRecyclerView.adapter = adapter

                                    handler.onSuccess("alphabetA.url")

                                } catch (e: JsonSyntaxException) {
                                    e.printStackTrace()
                                    Timber.logMessage("MainActivity", "Error parsing JSON data: ${e.message}")
                                    handler.onFailure("failed", "doubleFailed")
                                    showInternetErrorDialog()
                                }
                                // Runs after both a successful parse and a parse failure,
                                // dismissing the HUD 1300 ms later; the Handler binds to the main
                                // looper since this code runs on the UI thread.
                                Handler().postDelayed({
                                    runOnUiThread {
                                        hud?.dismiss()
                                    }
                                }, 1300)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }catch (e:java.lang.IllegalStateException){
                        handler.onFailure("failed", "doubleFailed")
                        showInternetErrorDialog()
                        e.printStackTrace()
                    }catch (e:com.google.gson.JsonSyntaxException){
                        showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }

            }
            // Network failures do not call the result handler or dismiss the HUD here; the HUD
            // closes when either dialog button is pressed.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed" )
                showInternetErrorDialog()
            }
        })
    }

    //========================= Getting Results from RAW Json ==========================
    private fun getResultsFromRawJson(): InputStreamReader {
        // Reads the bundled organisation_tree resource; the caller owns the returned reader and
        // must close it.
        val inputStream = resources.openRawResource(R.raw.organisation_tree)
        return InputStreamReader(inputStream)
    }

    private fun showInternetErrorDialog() {
        val customAlertDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )

        try {
            // Showing a fragment dialog can throw IllegalStateException once the activity has
            // saved its state, so failures are logged instead of propagated.
            customAlertDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }

        // Registered after show; both buttons only dismiss the progress HUD, and neither retries
        // the request.
        customAlertDialog.setOnYesNoClick(object: CustomAlertDialogFragment.OnYesNoClick{
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked" )
                runOnUiThread {
                    hud?.dismiss()
                }
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked" )
                runOnUiThread {
                    hud?.dismiss()
                }
            }

        })

    }

}
