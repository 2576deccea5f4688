/*
 * Fetches a privacy statement or imprint as JSON and shows its HTML in a WebView under a styled
 * toolbar. onCreate shows a progress HUD, reads the dashboard item and the two mode strings from
 * the intent extras, and then calls initView, which picks the mode, starts fetchJson and sets the
 * toolbar title. fetchJson runs on an OkHttp background thread, parses the body into
 * PrivacyDataModel and posts webViewSettingsSetUp to the UI thread, which loads the HTML and later
 * dismisses the HUD. Network and parse errors dismiss the HUD and show a yes/no dialog, whose two
 * buttons both end in dismissAlert. The mode strings, dashboardItem and hud are shared by all
 * these steps, so onCreate must set them before initView runs.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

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
 * Whenever one of the two modes matches, initView dereferences dashboardItem with !!, so the
 * DASHBOARD_ITEM extra must be present in that case.
 */
class DatenPrivacyMicrositeActivity : BaseActivityOrientation() {
    private lateinit var mainConstraintLayout: ConstraintLayout
    private lateinit var finishToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var webView: WebView
    private var hud: KProgressHUD? = null
    private var dashboardItem: DashboardEntity? = null
    /**
     * Each activity instance gets its own client. Connecting and writing each time out after 10 s
     * and reading after 30 s. OkHttp may retry a failed connection before onFailure is reached.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS) // 10 seconds to connect
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS) // 10 seconds to write/send
        .readTimeout(30, TimeUnit.SECONDS) // 30 seconds to read data back
        .build()
    /**
     * These are only logged. initView logs webViewUrl while it is still empty, because it is first
     * set in webViewSettingsSetUp.
     */
    private var webViewTitle: String = ""
    private var webViewUrl: String = ""
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * These two strings are compared with mainConfig.dateschutz and mainConfig.impresum in
     * initView and webViewSettingsSetUp. The Datenschutz check always comes first, so if both
     * match, the privacy statement wins.
     */
    private var datenschutzerklaerung: String = ""
    private var impressum: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.daten_privacy_microsite_activity)

        // The HUD goes up before any request, so it covers the whole load. Whichever path ends the
        // request dismisses it.
        progressLoadingView()
        // The extra is read untyped and cast. If it is absent, dashboardItem stays null.
        if (intent.extras?.get("DASHBOARD_ITEM") != null) {
            dashboardItem = intent.extras!!.get("DASHBOARD_ITEM") as DashboardEntity?
            Timber.logMessage("dashboardItem is Micro", dashboardItem!!.navTitle + this.javaClass.name)
        } else {
            Timber.logMessage("dashboardItem is null", this.javaClass.name)
        }

        // These values decide the mode, so they must be read before initView is called.
        datenschutzerklaerung = intent.extras?.getString("DATENSCHUTZ","")!!
        impressum = intent.extras?.getString("IMPRESSUM","")!!
        initView()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.daten_privacy_microsite_main_toolbar)
        mainConstraintLayout =
            findViewById(R.id.daten_privacy_microsite_main_top_constraintLayout)
        finishToolBarTextView = findViewById(R.id.daten_privacy_microsite_toolbar_finish_textView)
        titleToolBarTextView = findViewById(R.id.daten_privacy_microsite_toolbar_title_textView)
        titleToolBarTextView.visibility = View.INVISIBLE
        webView = findViewById(R.id.daten_privacy_microsite_main_webView)

        // fetchJson only enqueues the request, so every line after it runs before any content
        // arrives. The second argument tells the response callback which branch to take.
        if (datenschutzerklaerung == mainConfig.dateschutz) {
            Timber.logMessage("urlDatenschut", dashboardItem!!.url.toString())
            fetchJson(config.datenschutzMicrositeUrl(dashboardItem!!.url.toString()), "DATENSCHUTZ")
        } else if (impressum == mainConfig.impresum) {
            Timber.logMessage("urlImpressum", dashboardItem!!.url.toString())
            fetchJson(config.impressumMicrositeUrl(dashboardItem!!.url.toString()), "IMPRESSUM")
        }
        // This title is read right after the fetch starts, so it reflects whatever the WebView
        // holds before the HTML is loaded.
        webViewTitle = webView.title.toString()
        Timber.logMessage("currentWebViewUrl", webViewUrl)
        Timber.logMessage("currentWebViewTitle", webViewTitle)

        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }


        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setSupportActionBar(toolbar)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // This assumes the toolbar's first child is a TextView. Any other view type makes the
            // cast throw ClassCastException.
            val titleToolbar = toolbar.getChildAt(0) as TextView
            titleToolbar.textSize = 16F


            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

        }


        // The action bar title is navTitle when it is non-empty and the app name otherwise. The
        // custom title view is cleared and stays invisible, so only the action bar title shows.
        if (datenschutzerklaerung == mainConfig.dateschutz) {
            Timber.logMessage("NavTitleDaten", dashboardItem!!.navTitle)
            if (dashboardItem!!.navTitle.isEmpty()) {
                titleToolBarTextView.text = ""
                supportActionBar!!.title = getString(R.string.app_name)
            } else {
                titleToolBarTextView.text = ""
                supportActionBar!!.title = dashboardItem!!.navTitle
            }
        } else if (impressum == mainConfig.impresum) {
            Timber.logMessage("NavTitleIm", dashboardItem!!.navTitle)
            if (dashboardItem!!.navTitle.isEmpty()) {
                titleToolBarTextView.text = ""
                supportActionBar!!.title = getString(R.string.app_name)
            } else {
                titleToolBarTextView.text = ""
                supportActionBar!!.title = dashboardItem!!.navTitle
            }
        }


        titleToolBarTextView.visibility = View.INVISIBLE
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The navigation icon comes from the home-as-up calls above, so tinting has to come after
        // them. If no icon exists, the safe call skips the tint.
        val upArrow = toolbar.navigationIcon
        upArrow?.setColorFilter(
            toolbar.resources.getColor(R.color.colorDefaultTint),
            PorterDuff.Mode.SRC_ATOP
        )

    }

    private fun progressLoadingView() {
        // The HUD is cancellable, so the user can dismiss it with back even if no callback does.
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    /**
     * Callbacks run on an OkHttp thread, so WebView work is handed to the UI thread through
     * webView.post or runOnUiThread. The X-App-Version header carries mainConfig's appFrameVersion
     * with every request.
     */
    private fun fetchJson(url: String, item: String) {
        Timber.logMessage("fetchJson", url)

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(url).build()
        client.newCall(request)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {

                    Timber.logMessage("failedJson3", "IOException")
                    e.printStackTrace()
                    runOnUiThread {
                        showInternetErrorDialog()
                    }

                }

                override fun onResponse(call: Call, response: Response) {
                    // A null body skips the whole block. GsonBuilder().create() never returns
                    // null, so the inner let always runs when a body exists.
                    response.body?.string()?.let { body ->
                        GsonBuilder().create()?.let { gson ->
                            try {
                                // An HTML body means the server answered with an error page
                                if (body.startsWith("<")) {
                                    Timber.logMessage("Massive", "bodyError")
                                    hud?.dismiss()
                                    config.showCustomDialogForServerError(this@DatenPrivacyMicrositeActivity)
                                } else {
                                    // Gson returns null for an empty body, and then nothing is
                                    // shown and the HUD is dismissed.
                                    val itemData = gson.fromJson(body, PrivacyDataModel::class.java)
                                    itemData?.let {
                                        // Both tags lead to the same setup call. Which load path
                                        // runs is decided again inside webViewSettingsSetUp from
                                        // the mode strings.
                                        if (item == "DATENSCHUTZ") {
                                            webView.post {
                                                webViewSettingsSetUp(itemData.htmlContent)
                                            }
                                        } else if (item == "IMPRESSUM") {
                                            webView.post {
                                                webViewSettingsSetUp(itemData.htmlContent)
                                            }

                                        }
                                    } ?: hud?.dismiss()
                                }

                            } catch (e: JSONException) {
                                // A JSONException only dismisses the HUD. IllegalStateException
                                // and JsonSyntaxException (how Gson reports malformed JSON) also
                                // show the internet-error dialog.
                                hud?.dismiss()
                                Timber.logMessage("errorJson", "JSONException")
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                Timber.logMessage("errorJson2", "IllegalStateException")
                                hud?.dismiss()
                                showInternetErrorDialog()
                                e.printStackTrace()
                            } catch (e: JsonSyntaxException) {
                                Timber.logMessage("errorJson3", "JsonSyntaxException")
                                hud?.dismiss()
                                showInternetErrorDialog()
                                e.printStackTrace()
                            }
                        }
                    }
                }
            })
    }

    private fun showInternetErrorDialog() {
        Timber.logMessage("alertZ", "showInternetErrorDialog")
        // Any earlier dialog under the same tag is dismissed first, so repeated failures leave
        // only one dialog on screen.
        hud?.dismiss()

        (supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment?)?.dismissAllowingStateLoss()
        val yesNoAlert = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            mainConfig.internetBrokenServicesActionTitleOne,
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        hud?.dismiss()
        // FragmentManager throws when a fragment is shown after the activity's state has been
        // saved. That throw is caught and logged here, so showing the dialog never crashes the
        // activity.
        try {
            yesNoAlert.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        // The listener is attached after show, which works because it is only read on a button
        // click. Yes and No do the same thing here.
        yesNoAlert.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                dismissAlert()
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                dismissAlert()
            }

        })
    }


    /**
     * Looks up the dialog on the main looper, before a dialog the caller shows next is added, and
     * dismisses the one found a further 50 ms later.
     */
    private fun dismissAlert() {
        hud?.dismiss()
        Handler(Looper.getMainLooper()).post {
            val handler = Handler()
            val prev =
                supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment?
            val runnable = Runnable {
                if (prev != null) {
                    prev.dismiss()
                }
            }
            handler.postDelayed(runnable, 50)
        }
    }




    /**
     * This runs on the UI thread, posted from fetchJson. It configures the WebView first, then
     * queues the HTML load, then queues the HUD dismissal.
     */
    private fun webViewSettingsSetUp(htmlContent: String) {

        webView.settings?.javaScriptEnabled = true
        webView.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView.isHorizontalScrollBarEnabled = false
        webView.webViewClient = CustomWebViewClient(this, webView)
        webView.webChromeClient = CustomWebChromeClient(this)
        webView.setBackgroundColor(Color.TRANSPARENT)

        // Returning false leaves every touch to the WebView's own handling.
        webView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return false
            }
        })
        // Consume long clicks so no text selection or context menu appears
        webView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
        webView.isLongClickable = false

        // With a null base URL, the HTML is shown as inline data and relative links in it have
        // nothing to resolve against. Posting the load puts it on the UI queue after the settings
        // above.
        if (datenschutzerklaerung == mainConfig.dateschutz) {
            webView.post {

                webView.isFocusable = false
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
                webView.setBackgroundColor(Color.TRANSPARENT)

            }
        } else if (impressum == mainConfig.impresum) {
            webView.post {

                webView.isFocusable = false
                webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
                webView.setBackgroundColor(Color.TRANSPARENT)

            }
        }
        // This post is queued after the load post, so it runs once loadDataWithBaseURL has been
        // called. The !! throws if the WebView still reports a null title or url. The HUD stays up
        // another 300 ms before it is dismissed.
        webView.post {
            webViewTitle = webView.title!!
            webViewUrl = webView.url!!
            Handler().postDelayed({
                runOnUiThread {
                    hud?.dismiss()
                }
            }, 300)

        }
    }


    /**
     * This routes links by scheme and file extension. Every branch returns true, so the WebView
     * never navigates on its own, and a plain link is loaded explicitly with loadUrl instead.
     */
    inner class WebViewController : WebViewClient() {

        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String
        ): Boolean {
            Timber.logMessage("TimberOut", "pdfxnienc  $url")
            // A tel: link opens the dialer with the number already filled in, without calling. If
            // no app can handle it, the error is logged and the page stays put.
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut", "ActivityNotFoundException tel $activityNotFoundException")
                }
                return true
            } else if (url.startsWith("mailto:")) {
                // MailTo.parse splits the link into its parts. The single to string is wrapped in
                // an array because EXTRA_EMAIL expects one. A missing cc puts a null extra, and a
                // missing body or subject puts null text.
                val mailTo = MailTo.parse(url)
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailTo.to))
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.body)
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject)
                intent.putExtra(Intent.EXTRA_CC, mailTo.cc?.let { arrayOf(it) })
                intent.type = "message/rfc822"
                intent.flags =
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(intent)
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    Timber.logMessage(
                        "TimberOut",
                        "ActivityNotFoundException MailToee3 $activityNotFoundException"
                    )
                }
                return true
            } else if (url.contains(".pdf")) {
                val intent = Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "application/pdf");
                intent.flags =
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(intent)
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    Timber.logMessage(
                        "TimberOut",
                        "ActivityNotFoundException MailToee3 $activityNotFoundException"
                    )
                }
                return true
            } else if (url.contains(".doc") || url.contains(".docx")) {
                Timber.logMessage("TimberOut", "doc $url")
                val intent = Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), if (url.contains(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword");
                intent.flags =
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(intent)
                } catch (activityNotFoundException: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut", "ActivityNotFoundException doc $activityNotFoundException")
                }
                return true
            } else {
                // Any other URL, such as http(s), is loaded inside the same WebView.
                view.loadUrl(url)
                return true
            }
        }


        /**
         * This and onPageFinished only log and change nothing.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Timber.logMessage("onPageStarted", "loadingStarted")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Timber.logMessage("onPageFinished", "loadingFinished")

        }
    }


}
