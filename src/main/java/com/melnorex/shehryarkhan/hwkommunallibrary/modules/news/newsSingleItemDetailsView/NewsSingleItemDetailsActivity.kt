/*
 * Shows one news item on a detail screen: a header image, category chips, a date row, a title, a
 * teaser text and HTML content in a WebView. onCreate reads the news item, the dashboard entries
 * and an optional microsite layout from the intent extras, picks the navigation title and places
 * the background image. It then either calls initView at once, or first fetches the full item over
 * OkHttp and lets the result handler call initView on the UI thread. The fetch replaces the
 * newsItem field that initView reads. Four receivers are registered with NotificationCenter in
 * onCreate and removed in onDestroy; two of them set string flags that onOkClicked later reads to
 * decide whether to open urlIn in a browser.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.florent37.arclayout.shapeofview.shapes.ArcView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.AppStoreDataEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsCategory
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsCategoryItemAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsItems
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsSinglePushItemDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Implements the GeneralDialogFragment click listener, so onOkClicked and onCancelClicked here are
 * the answers to the dialogs shown by the email and browser receivers.
 */
class NewsSingleItemDetailsActivity : BaseActivityOrientation(), GeneralDialogFragment.OnDialogFragmentClickListener {
    /**
     * onCreate assigns this on every path: from the "news_item" extra or as an empty placeholder.
     * A successful fetch then overwrites it with the downloaded item. initView dereferences it
     * with !!, so it must be non-null before initView runs.
     */
    private var newsItem: NewsItems? = null
    /**
     * Comes from the "DASHBOARD_ITEM" extra, or is built from config when a "module_name" extra is
     * present. When no microsite item is given, onCreate reads its navTitle with !!, so one of
     * those two extras must supply it.
     */
    private var dashboardItem: DashboardEntity? = null
    /**
     * When set, its values drive the background image, the background color, the category adapter
     * and the curve flag. When null, the GlobalApplication layout values are used instead.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private var dashboardSubSingleItem: SubmodulesEntity? = null
    private var hud: KProgressHUD? = null
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    lateinit var backgroundImageView: ImageView
    lateinit var topImageView: ImageView
    private lateinit var curveView: ArcView
    private var webView: WebView? = null
    private lateinit var dateTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var dateAndIconLinearLayout: LinearLayout
    private lateinit var categoryRecyclerView: RecyclerView
    /**
     * Stays empty; it is passed as the submodule list of the DashboardEntity that onCreate builds
     * for a push-opened item.
     */
    private var emptySubmodules: MutableList<SubmodulesEntity> = ArrayList()

    /**
     * Holds the extra from the email receiver. onOkClicked checks it for exactly "noEmailApp" and
     * clears it after the dialog is answered.
     */
    private var noEmailString: String = ""
    /**
     * Holds the extra from the browser receiver. onOkClicked checks it for exactly "noBrowserApp"
     * and clears it after opening urlIn.
     */
    private var noBrowserString: String = ""
    /**
     * Set by the browser receiver from the "isUrl" extra and opened by onOkClicked. A missing
     * extra becomes the text "null" through toString.
     */
    private var urlIn: String = ""
    /**
     * An empty value means no fetch: onCreate goes straight to initView with the item from the
     * intent.
     */
    private var fetchNewsDetailsUrl: String = ""
    /**
     * onCreate overwrites this in order. With a microsite, the sub item's navTitle is used when
     * present. Without a microsite, dashboardItem's navTitle is used. A "NAVIGATION_TITLE" extra
     * replaces both, since it is read last.
     */
    private var navigationTitle: String = MainConfig().titleNews

    /**
     * Connect and write wait up to 10 s and reads up to 30 s. retryOnConnectionFailure lets OkHttp
     * retry a failed connection attempt before onFailure is reached.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        //////////////////////////Web-service-Header-start//////////////////////////////////////////
        .addInterceptor {
            // Uses header() and not addHeader(), so any X-App-Version already on the request is
            // replaced. Each request sent through this client carries one such value.
            val request = it.request().newBuilder()
            //////////////////////////Web-service-Header///////////////////////////////////////////////
            request.header("X-App-Version", MainConfig().appFrameVersion)
            //////////////////////////Web-service-Header-end//////////////////////////////////////////
            it.proceed(request.build())
        }
        .build()

    /**
     * Resolved on first use. Both uses, in onCreate's fetch branch and in initView, come after
     * setContentView, so the view exists by then.
     */
    private val baseCoordinatorLayout: CoordinatorLayout by lazy {
        findViewById<CoordinatorLayout>(R.id.news_details_coordinator_layout)
    }
    /////////////////////NotificationCenter-Start//////////////////////////////////////////
    private val webViewResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
    private val webViewImageTitlesResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
    /**
     * Shows the email-services dialog and stores the extra that onOkClicked compares. The dialog
     * is shown even when the extra is null.
     */
    private val noEmailAppFoundResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val noEmailApp = intent.getStringExtra("noEmailApp")
            // A null extra leaves the previous flag value in place, and so does not clear a value
            // stored by an earlier broadcast.
            if (noEmailApp != null) {
                noEmailString = noEmailApp
            }
            val newInstance = GeneralDialogFragment.newInstance(mainConfig.alertEmailServicesTitle, mainConfig.alertEmailServicesMessage, mainConfig.emailServicesActionTitleOne, mainConfig.emailServicesActionTitleTwo)
            // FragmentManager.show can throw, for example after the activity state is saved. The
            // catch keeps the receiver from crashing the activity.
            try {
                newInstance.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }
            //////////////////////////////Timber Logger-Start///////////////////
            Timber.logMessage("TimberOut", "noEmailApp${noEmailApp}")
            //////////////////////////////Timber Logger-End///////////////////
        }
    }

    /**
     * Like the email receiver, but it also records the URL that onOkClicked opens when the user
     * confirms.
     */
    private val noBrowserAppFoundResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val noBrowserApp = intent.getStringExtra("noBrowserApp")
            urlIn = intent.getStringExtra("isUrl").toString()
            if (noBrowserApp != null) {
                noBrowserString = noBrowserApp
            }
            val newInstance = GeneralDialogFragment.newInstance(mainConfig.alertBrowserServicesTitle, mainConfig.alertBrowserServicesMessage, mainConfig.browserServicesActionTitleOne, mainConfig.browserServicesActionTitleTwo)
            // Same guard as in the email receiver: a failed show is logged and does not crash the
            // activity.
            try {
                newInstance.show(supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }
            //////////////////////////////Timber Logger-Start///////////////////
            Timber.logMessage("TimberOut", "noBrowserApp${noBrowserApp}")
            Timber.logMessage("TimberOut", "urlIn$urlIn")
            //////////////////////////////Timber Logger-End///////////////////
        }
    }

    /////////////////////NotificationCenter-End//////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        // setContentView must run before any findViewById here and before the lazy
        // baseCoordinatorLayout is first read.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.news_single_item_details_activity)
        /////////////////////NotificationCenter-Start//////////////////////////////////////////
        NotificationCenter.addObserver(this, NotificationType.WebViewOnPageFinished, webViewResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.WebViewOnPageFinishedTitles, webViewImageTitlesResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.NoEmailAppFound, noEmailAppFoundResponseReceiver)
        NotificationCenter.addObserver(this, NotificationType.NoBrowserAppFound, noBrowserAppFoundResponseReceiver)
        /////////////////////NotificationCenter-End//////////////////////////////////////////
        topImageView = findViewById(R.id.news_details_top_imageView)
        backgroundImageView = findViewById(R.id.news_details_background_imageView)
        /////////////////////from news view intent getting newsItem object-start/////////////////////
        if (intent.extras?.get("news_item") != null) {
            newsItem = intent.extras?.get("news_item") as NewsItems
            Timber.logMessage("newsItemPush", "${newsItem?.autor} ${javaClass.name}")
            when {
                // Without urlDetails the URL stays empty, and the fetch test later in onCreate
                // skips the network call.
                newsItem?.urlDetails == null -> {
                    Timber.logMessage("newsItemDetails", "Crashes")
                    fetchNewsDetailsUrl = ""
                }
                else -> {
                    Timber.logMessage("newsItemDetails", "${newsItem?.urlDetails} ${javaClass.name}")
                    //////////////////////////////makeing-url-index-start///////////////////
                    fetchNewsDetailsUrl = newsItem?.urlDetails!!
                    //////////////////////////////makeing-url-index-end///////////////////
                }
            }
        } else {
            // The placeholder gives initView a non-null item with empty strings, zeros, false and
            // one empty NewsCategory entry, so its !! reads have values.
            val newsCategories = ArrayList<NewsCategory>()
            newsCategories.add(NewsCategory("", 0))
            newsItem = NewsItems(
                "",
                "",
                "",
                0,
                0,
                newsCategories,
                "",
                "",
                false,
                "")
            Timber.logMessage("newsItemPush", "null ${javaClass.name}")
        }
        /////////////////////from dashboard intent getting DashboardModel object-start/////////////////////
        if (intent.extras?.get("DASHBOARD_ITEM") != null) {
            dashboardItem = intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
            Timber.logMessage("dashboardItem", "${dashboardItem?.navTitle} ${javaClass.name}")
        } else {
            Timber.logMessage("dashboardItem", "null ${javaClass.name}")
        }
        /////////////////////from submodule view intent getting DashboardSubSingleModel object-start/////////////////////
        if (intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") != null) {
            dashboardSubSingleItem = intent.extras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity
            Timber.logMessage("dashSubSingleItem", "${dashboardSubSingleItem?.navTitle} ${javaClass.name}")
        } else {
            Timber.logMessage("dashSubSingleItem", "null ${javaClass.name}")
        }
        /////////////////////from push receiver getting module name string-start/////////////////////
        if (intent.extras != null && intent.extras?.get("module_name") != null) {
            val appStoreDataModel = AppStoreDataEntity("","","","")
            GlobalApplication.newsTintColor = AppConfig().defaultTintColorHex
            dashboardItem = DashboardEntity(
                mainConfig.titleNews,
                "",
                "",
                "news",
                false,
                "news.push.notify",
                1,
                GlobalApplication.newsTintColor,
                "#ffffff",
                "#ffffff",
                "#ffffff",
                "#ffffff",
                "",
                "",
                false,
                appStoreDataModel,
                emptySubmodules)
            Timber.logMessage("PushNotify", "newsDetailsItem: ${GlobalApplication.newsTintColor}")
        } else {
            Timber.logMessage("newsSingleItem", "null ${javaClass.name}")
        }
        /////////////////////from dashboard microsie intent getting MictrositeModel object-start/////////////////////
        if (intent.extras?.get("DASHBOARD_MICROSITE_ITEM") != null) {
            dashboardMicrositeItem = intent.extras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity
            // Without a sub item, the title stays at the MainConfig default unless
            // "NAVIGATION_TITLE" replaces it later.
            if (dashboardSubSingleItem != null) {
                navigationTitle = dashboardSubSingleItem!!.navTitle
            }
            Timber.logMessage("IAmMicrosite", "${dashboardMicrositeItem?.title}${javaClass.name}")
            ////////////////////////////BackgroundImage-start//////////////////////////////////
            val backgroundImageId = getIdFromRes("drawable", this@NewsSingleItemDetailsActivity, dashboardMicrositeItem!!.backgroundImageNameOnlyDetails)
            val backgroundImageDrawable: Drawable = resources.getDrawable(backgroundImageId)
            backgroundImageView.setImageDrawable(backgroundImageDrawable)
            backgroundImageView.requestLayout()
            // Layout params and ConstraintSet margins are in pixels, so the microsite's height,
            // width, right and bottom values are used as pixel counts.
            var params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            params.height = dashboardMicrositeItem!!.detailsViewBackgroundImageHeightConstant
            params.width = dashboardMicrositeItem!!.detailsViewBackgroundImageWidthConstant
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()
            val constraintLayout = findViewById<ConstraintLayout>(R.id.news_details_background_image_constraintLayout)
            // clone copies the layout's current constraints first, so applyTo changes only the END
            // and BOTTOM connections set here and keeps the rest.
            val set = ConstraintSet()
            set.clone(constraintLayout)
            set.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dashboardMicrositeItem!!.detailsViewBackgroundImageRightConstraint)
            set.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dashboardMicrositeItem!!.detailsViewBackgroundImageBottomConstraint)
            set.applyTo(constraintLayout)
            constraintLayout.requestLayout()
            ////////////////////////////BackgroundImage-end//////////////////////////////////
        } else {
            Timber.logMessage("IAmNULLMicrosite", "${javaClass.name}")
            // This path needs dashboardItem, from either "DASHBOARD_ITEM" or "module_name".
            // Without one, the !! throws.
            navigationTitle = dashboardItem!!.navTitle
            ////////////////////////////BackgroundImageDefaultLayoutImage-start//////////////////////////////////
            val backgroundImageId = getIdFromRes("drawable", this@NewsSingleItemDetailsActivity, GlobalApplication.backgroundImageNameOnlyDetailsLayout)
            val backgroundImageDrawable: Drawable = resources.getDrawable(backgroundImageId)
            backgroundImageView.setImageDrawable(backgroundImageDrawable)
            backgroundImageView.requestLayout()
            var params = backgroundImageView.layoutParams as ViewGroup.MarginLayoutParams
            // The GlobalApplication values are converted with toInt before they serve as pixel
            // sizes and margins.
            params.height = GlobalApplication.detailsViewBackgroundImageHeightConstantLayout.toInt()
            params.width = GlobalApplication.detailsViewBackgroundImageWidthConstantLayout.toInt()
            backgroundImageView.layoutParams = params
            backgroundImageView.requestLayout()
            val constraintLayout = findViewById<ConstraintLayout>(R.id.news_details_background_image_constraintLayout)
            val set = ConstraintSet()
            set.clone(constraintLayout)
            set.connect(backgroundImageView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GlobalApplication.detailsViewBackgroundImageRightConstraintLayout.toInt())
            set.connect(backgroundImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout.toInt())
            set.applyTo(constraintLayout)
            constraintLayout.requestLayout()
            ////////////////////////////BackgroundImageDefaultLayoutImage-End//////////////////////////////////
        }
        /////////////////////from submodule view intent getting NAVIGATION_TITLE string-start/////////////////////
        if (intent.extras?.get("NAVIGATION_TITLE") != null) {
            navigationTitle = intent.extras?.get("NAVIGATION_TITLE") as String
            GlobalApplication.newsTintColor = AppConfig().defaultTintColorHex
            Timber.logMessage("PushNavi", "Title: $navigationTitle")
        } else {
            Timber.logMessage("PushNavi", "TitleNull")
        }

        // The details are fetched only for a non-empty URL without spaces. Otherwise the item from
        // the intent, or the empty placeholder, is shown at once. While fetching, the layout is
        // kept at alpha 0 so the placeholder content is never seen. initView runs once the
        // handler reports success or failure.
        if (fetchNewsDetailsUrl.isNotEmpty() && !fetchNewsDetailsUrl.contains(" ")) {
            baseCoordinatorLayout.alpha = 0F
            // The HUD is shown before the request is queued. Both handler callbacks dismiss it.
            progressLoadingView()
            // OkHttp calls this handler on its own worker thread, so each callback moves to the UI
            // thread before it touches views or calls initView.
            jsonNewsDetails(fetchNewsDetailsUrl, object : DatabaseService.ResultHandler<String> {
                override fun onSuccess(result: String) {
                    Timber.logMessage("onSuccesserw", result)
                    runOnUiThread {
                        hud?.dismiss()
                        /////////////////////////////////alpha-visible-start/////////////////////////////////
                        baseCoordinatorLayout.alpha = 1F
                        /////////////////////////////////alpha-visible-end/////////////////////////////////
                        initView()
                    }
                }

                // On failure the layout is still revealed and initView shows the item taken from
                // the intent.
                override fun onFailure(titleMessage: String, message: String) {
                    Timber.logMessage("onFailure", message)
                    runOnUiThread {
                        hud?.dismiss()
                        baseCoordinatorLayout.alpha = 1F
                        initView()
                    }
                }
            })

        } else {
            /////////////////////////////not-good-or-null-url-index-start///////////////////
            Timber.logMessage("fetchUrlIndexIsNotGood", "$fetchNewsDetailsUrl")
            // On this path progressLoadingView never ran, so hud is null and the ?. call does
            // nothing.
            hud?.dismiss()
            initView()
            Timber.logMessage("TimberOut", "Numberf${newsItem?.bezeichnung}")
            /////////////////////////////not-good-or-null-url-index-end///////////////////
        }
    }

    /**
     * Creates and shows the spinner in one chain. setCancellable(true) lets the user dismiss it
     * with back while the fetch is still running.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    //////////////////////NEWS-JSON-Start////////////////////////////////////////////////////////////////
    private fun jsonNewsDetails(detailsUrl: String, handler: DatabaseService.ResultHandler<String>) {
        //////////////////////////Web-service-Header-start//////////////////////////////////////////
        val request = Request.Builder()
            //////////////////////////Web-service-Header///////////////////////////////////////////////
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            //////////////////////////Web-service-Header-end//////////////////////////////////////////
            .url(detailsUrl)
            .build()
        // enqueue returns at once and runs the request on a background thread. Results reach the
        // caller only through the handler.
        client.newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // The response body can be read only once; its text is taken here and parsed
                    // below.
                    response.body?.string()?.let {
                        val gson = GsonBuilder().create()
                        gson ?: return

                        try {
                            /////////////////////Exception-Handling-start////////////////////////////////////////////
                            if (it.startsWith("<")) {
                                config.showCustomDialogForServerError(this@NewsSingleItemDetailsActivity)
                                handler.onFailure("failed", "doubleFailed")
                            } else {
                                // A null parse result reports a failure to the handler.
                                val jsonEntity = gson.fromJson(it, NewsSinglePushItemDataModel::class.java) ?: run {
                                    handler.onFailure("failed", "doubleFailed")
                                    return
                                }
                                // newsItem is replaced on the background thread before onSuccess.
                                // initView reads it later inside runOnUiThread.
                                newsItem = jsonEntity.singleItem
                                // The result text only reaches the success log in onCreate; the
                                // content comes from newsItem.
                                handler.onSuccess("alphabetA.url")
                            }
                            /////////////////////Exception-Handling-end////////////////////////////////////////////
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IllegalStateException) {
                            // Gson signals JSON whose shape does not match the model with these
                            // exceptions. Each one reports failure and shows the internet-error
                            // dialog.
                            handler.onFailure("failed", "doubleFailed")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            handler.onFailure("failed", "doubleFailed")
                            showInternetErrorDialog()
                            e.printStackTrace()
                        }
                    }
                }

                // Called for connection errors and timeouts (10 s connect, 30 s read). It also
                // reports failure, so the content is still revealed.
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    handler.onFailure("failed", "doubleFailed")
                    showInternetErrorDialog()
                }
            })
    }
    //////////////////////NEWS-JSON-End////////////////////////////////////////////////////////////////

    /////////////////////internetErrorDialog////////////////////////////////////////////
    private fun showInternetErrorDialog() {
        // Builds the internet-error dialog from the MainConfig texts. The listener attached below
        // dismisses the HUD on either answer.
        val yesNoDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2)
        try {
            yesNoDialog.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.logMessage("e", Unit.toString())
        }
        yesNoDialog!!.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            // Both answers dismiss the loading HUD.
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
    /////////////////////internetErrorDialog-end////////////////////////////////////////////

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Looks up a resource id by name and type in this app's package. getIdentifier returns 0 for
     * an unknown name. That case, and any RuntimeException, falls back to R.drawable.dummy_empty.
     * For example, a name with no matching drawable gives 0, and the call returns dummy_empty.
     */
    private fun getIdFromRes(defType: String, context: Context, name: String): Int {
        var drawableInfo: Int
        return try {
            drawableInfo = context.resources.getIdentifier(name, defType, context.packageName)
            if (drawableInfo == 0) {
                Timber.logMessage("NotFound", "getIdFromRes")
                R.drawable.dummy_empty
            } else {
                Timber.logMessage("found", "getIdFromRes")
                drawableInfo
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
            Timber.logMessage("eefrfrfrf", Unit.toString())
            //////////////////Exception-Handling/////////////////////////////////////////
            R.drawable.dummy_empty
        }
    }

    /**
     * Fills every view from newsItem, dashboardItem and dashboardMicrositeItem. It must run on the
     * UI thread after setContentView. onCreate calls it exactly once on each path, either directly
     * or from the fetch handler.
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.news_details_toolbar)
        when {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // these color strings must be valid color text such as "#ffffff".
            dashboardMicrositeItem == null -> baseCoordinatorLayout.setBackgroundColor(Color.parseColor(GlobalApplication.detailViewBackgroundColorLayout))
            else -> baseCoordinatorLayout.setBackgroundColor(Color.parseColor(dashboardMicrositeItem!!.detailViewBackgroundColor))
        }
        setSupportActionBar(toolbar)
        val appCompatActionBar =  supportActionBar
        appCompatActionBar?.apply {
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // Both the toolbar's navigation icon and onSupportNavigateUp lead to onBackPressed.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The toolbar title is set from navigationTitle as onCreate left it.
            title = navigationTitle
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The up arrow takes GlobalApplication.newsTintColor, which onCreate resets to the default
        // for push-opened or titled items.
        val upArrow: Drawable? = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(Color.parseColor(GlobalApplication.newsTintColor), PorterDuff.Mode.SRC_ATOP)
        }
        ///////////////////////////picasso-imageFetching////////////////////////////////////
        if (newsItem?.teaserbild!!.isEmpty()) {
            val lp = findViewById<ArcView>(R.id.news_details_top_curve).layoutParams
            lp.height = mainConfig.zeroFloat
            findViewById<ArcView>(R.id.news_details_top_curve).requestLayout()
        } else {
            val lp = findViewById<ArcView>(R.id.news_details_top_curve).layoutParams
            lp.height = mainConfig.topImageHeight
            findViewById<ArcView>(R.id.news_details_top_curve).requestLayout()
            // The image is first tried from Picasso's cache only (NetworkPolicy.OFFLINE). Only a
            // cache miss triggers the network load in onError, and that load falls back to
            // one_dash.
            Picasso.get().load(newsItem?.teaserbild!!).networkPolicy(NetworkPolicy.OFFLINE).into(topImageView, object : com.squareup.picasso.Callback {
                override fun onSuccess() {

                }

                override fun onError(e: java.lang.Exception?) {
                    Timber.logMessage("TimberOut", "Picasso Could not fetch image")
                    // Offline cache missed, retry loading from the network
                    Picasso.get()
                        .load(newsItem?.teaserbild!!)
                        .error(R.drawable.one_dash)
                        .into(topImageView, object : com.squareup.picasso.Callback {
                            override fun onSuccess() {
                            }

                            override fun onError(e: java.lang.Exception?) {
                            }
                        })
                }
            })
        }
        // 25 px of top padding separates the category chips from the views above.
        categoryRecyclerView = findViewById<RecyclerView>(R.id.news_details_category_recyclerView)
        categoryRecyclerView.setPadding(0, 25, 0, 0)
        // Chips flow left to right and wrap onto new lines when a row is full. Items stretch to
        // the height of their line.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        layoutManager.alignItems = AlignItems.STRETCH
        Timber.logMessage("TimberOut", "Picasso newsInnerItem.newsCategorye${newsItem!!.kategorien.size}")
        // The microsite variant of the adapter also receives the microsite item; the other variant
        // gets only the category list and dashboardItem.
        if (dashboardMicrositeItem != null) {
            Timber.logMessage("MicrositeItemFD", "LabelTextColor: ${dashboardMicrositeItem?.categoryLabelTextColor} ${javaClass.name}")
            categoryRecyclerView.adapter =
                NewsCategoryItemAdapter(newsItem?.kategorien!!, dashboardItem, dashboardMicrositeItem)
        } else {
            Timber.logMessage("MicrositeItemNull", "categoryLabelTextColor: ${GlobalApplication.categoryLabelTextColorLayout}")
            categoryRecyclerView.adapter =
                NewsCategoryItemAdapter(newsItem?.kategorien!!, dashboardItem)
        }
        categoryRecyclerView.layoutManager = layoutManager
        dateTextView = findViewById(R.id.news_details_date_textView)
        titleTextView = findViewById(R.id.news_details_title_textView)
        detailsTextView = findViewById(R.id.news_details_details_textView)
        dateAndIconLinearLayout = findViewById(R.id.news_details_calendar_date_linearLayout)
        curveView = findViewById(R.id.news_details_top_curve)
        /////////////////////curveView//////////////////////////////////////////////////////////
        var curveViewFlag = GlobalApplication.curveViewTopFlagLayout
        if (dashboardMicrositeItem != null) {
            curveViewFlag = dashboardMicrositeItem!!.curveViewTopFlag
        }
        if (curveViewFlag) {
            // The elevation of 2 dp and the arc height of 20 dp go through helper.dpsToPixels, so
            // the curve keeps its size across screen densities.
            curveView.elevation = helper.dpsToPixels(this@NewsSingleItemDetailsActivity, 2).toFloat()
            curveView.arcPosition = 1
            curveView.arcHeight = helper.dpsToPixels(this@NewsSingleItemDetailsActivity, 20)
            curveView.cropDirection = 2
        }
        /////////////////////curveView-end//////////////////////////////////////////////////////
        val hideDateAndIcon: Boolean =
            getString(R.string.newsCellDateAndIconHidden) == "true" || newsItem?.datum!! == 0

        // The date row hides when the string resource newsCellDateAndIconHidden is "true" or datum
        // is 0. The placeholder item has a datum of 0, for example. A non-zero datum is widened to
        // Long and formatted by helper.getDateTime.
        when {
            hideDateAndIcon -> {
                dateTextView.text = ""
                // The row gets zero width and height as well as GONE, so it takes no space in the
                // layout.
                dateAndIconLinearLayout.layoutParams.height = 0
                dateAndIconLinearLayout.layoutParams.width = 0
                dateAndIconLinearLayout.visibility = View.GONE
                dateAndIconLinearLayout.requestLayout()
            }
            else -> {
                val date = helper.getDateTime(newsItem?.datum!!.toLong())
                dateTextView.text = date
                dateAndIconLinearLayout.visibility = View.VISIBLE
                dateAndIconLinearLayout.requestLayout()
            }
        }
        // A negative top padding of -5 px pulls the date text slightly upward.
        dateTextView.setPadding(0, -5, 0, 0)
        dateTextView.includeFontPadding = true
        when {
            // An empty bezeichnung collapses the title to mainConfig.zeroFloat height with no
            // padding. Otherwise the title gets 25 px of top padding.
            newsItem?.bezeichnung!!.isEmpty() -> {
                titleTextView.text = ""
                titleTextView.layoutParams.height = mainConfig.zeroFloat
                titleTextView.setPadding(0,0,0,0)
            }
            else -> {
                titleTextView.text = newsItem?.bezeichnung
                titleTextView.setPadding(0, 25, 0, 0)
            }
        }
        when {
            // The teaser is hidden either when it is empty or when the resource
            // news_details_top_teaser_text_hide parses as true. parseBoolean accepts "true" in any
            // case. When shown, the height is set back to WRAP_CONTENT.
            newsItem?.teasertext!!.isEmpty() -> {
                detailsTextView.text = ""
                detailsTextView.layoutParams.height = mainConfig.zeroFloat
                detailsTextView.setPadding(0,0,0,0)
            }
            else -> {
                val hideTeaserOnTop = java.lang.Boolean.parseBoolean(getString(R.string.news_details_top_teaser_text_hide))
                when {
                    hideTeaserOnTop -> {
                        detailsTextView.text = ""
                        detailsTextView.layoutParams.height = mainConfig.zeroFloat
                        detailsTextView.setPadding(0,0,0,0)
                    }
                    else -> {
                        detailsTextView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        detailsTextView.text = newsItem?.teasertext
                        detailsTextView.setPadding(0, 25, 0, 0)
                    }
                }
            }
        }
        // JavaScript is enabled, and the custom clients receive this activity as their context.
        webView = findViewById(R.id.news_details_webView)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.webViewClient = CustomWebViewClient(this@NewsSingleItemDetailsActivity, webView!!)
        webView?.webChromeClient = CustomWebChromeClient(this@NewsSingleItemDetailsActivity)
        webView?.isFocusable = false
        // With a null base URL, the WebView uses about:blank as the base, so relative links in
        // content have no host to resolve against.
        webView?.loadDataWithBaseURL(null, newsItem!!.content, "text/html", "UTF-8", null)
        webView?.isFocusable = false
        // A transparent WebView lets the coordinator's background color set in initView show
        // through.
        webView?.setBackgroundColor(Color.TRANSPARENT)
    }

    /////////////////////onOkClickedGeneralDialogFragment////////////////////////////////////////////
    override fun onOkClicked(dialog: GeneralDialogFragment) {
        //////////////////////////////Timber Logger-Start///////////////////
        Timber.logMessage("TimberOut", "onOkClicked")
        //////////////////////////////Timber Logger-End///////////////////
        if (noEmailString == "noEmailApp") {
            // The email flag is checked first. If both flags are set, only the email flag is
            // cleared and no browser opens on this click.
            noEmailString = ""
        } else if (noBrowserString == "noBrowserApp") {
            // Opens urlIn with ACTION_VIEW. NEW_TASK starts the browser in its own task, and
            // EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
            val browserIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse(urlIn))
            browserIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(browserIntent)
            noBrowserString = ""
        }
    }
    /////////////////////onOkClickedGeneralDialogFragment-end///////////////////////////////////////

    override fun onCancelClicked(dialog: GeneralDialogFragment) {
        //////////////////////////////Timber Logger-Start///////////////////
        Timber.logMessage("TimberOut", "onCancelClicked")
        //////////////////////////////Timber Logger-End///////////////////
    }

    ////////////////////toolbar-back-button////////////////////////////////////////////////////////////
    override fun onSupportNavigateUp(): Boolean {
        // Returning true tells the action bar that the up press was handled here.
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        /////////////////////NotificationCenter-Start//////////////////////////////////////////
        NotificationCenter.removeObserver(this, webViewResponseReceiver)
        NotificationCenter.removeObserver(this, webViewImageTitlesResponseReceiver)
        NotificationCenter.removeObserver(this, noEmailAppFoundResponseReceiver)
        NotificationCenter.removeObserver(this, noBrowserAppFoundResponseReceiver)
        /////////////////////NotificationCenter-End//////////////////////////////////////////
        super.onDestroy()
    }

}
