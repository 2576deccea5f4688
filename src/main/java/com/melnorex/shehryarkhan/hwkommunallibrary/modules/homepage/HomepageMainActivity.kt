/*
 * Shows one web page, chosen by the launching intent, in a WebView with a toolbar,
 * pull-to-refresh, a loading spinner and a menu dialog for back, forward, refresh and opening the
 * page in an external browser. onCreate reads up to three entities from the intent extras to
 * settle webViewUrl, navigationTitle and the tint color. initView then builds the views,
 * configures and loads the WebView, and starts two background checks that also send the URL to the
 * default browser when it turns out to be a PDF. WebViewController routes tel, whatsapp, mailto
 * and document links to other apps and loads everything else in place, while the chrome client
 * handles file uploads, new windows and progress. webViewUrl is shared state: it is refreshed
 * after each finished page and read by the menu's browser action, and a bookmark notification can
 * load another URL until onDestroy unregisters it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.HomepageMenuCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BrowserExternalComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.HWWebChromeClient

import java.io.IOException
import java.util.Arrays

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Implements the menu dialog's listener, so HomepageMenuCustomDialog calls back into
 * onBackClicked, onForwardClicked, onRefreshClicked and onOpenChromeClicked here.
 */
class HomepageMainActivity : BaseActivityOrientation(), HomepageMenuCustomDialog.OnViewTypeDialogFragmentClickListener {


    private lateinit var homepageMenuImageView: ImageView
    /**
     * Assigned in initView, so anything that touches it, including the bookmark receiver and the
     * touch handler, relies on onCreate having run initView first.
     */
    lateinit var webView: WebView
    private lateinit var mainConstraintLayout: ConstraintLayout
    /**
     * Visible while onProgressChanged reports less than 100 and hidden at 100; initView tints it
     * with GlobalApplication.homepageTintColor.
     */
    lateinit var homepageSpinner: ProgressBar
    private var dashboardItem: DashboardEntity? =null
    private var dashboardSubSingleItem: SubmodulesEntity? =null
    private var dashboardMicrositeItem: MicrositelayoutEntity?=null
    private lateinit var homepageSwipeRefreshLayout: SwipeRefreshLayout
    private var mOnScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null



    private var webViewTitle: String =""
    /**
     * Starts as the URL chosen in onCreate, then is overwritten with the WebView's current URL
     * after a pull-to-refresh and after each finished page, so the menu's open-in-browser action
     * uses the page the user is on.
     */
    var webViewUrl: String = ""
    private var navigationTitle: String = ""

    /**
     * Holds the WebView's upload callback between onShowFileChooser and onActivityResult; it is
     * cleared after each answer so one result is never delivered twice.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code that onActivityResult matches to recognise the file chooser's result.
     */
    val FILE_CHOOSER_REQUEST_CODE = 1001

    /**
     * Runs the blocking OkHttp PDF checks on the IO dispatcher; the SupervisorJob keeps one failed
     * check from cancelling the other, and onDestroy cancels the whole scope.
     */
    private val networkCheckScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private lateinit var sharedPreference: SharedPreference


    companion object {

        const val TINT_COLOR = "TINT_COLOR"
        const val TITLE = "TITLE"

        const val MD5 = "MD5"

        const val DATE = "DATE"

        const val BOOKMARK_ITEMS = "BOOKMARK_ITEMS"
    }



    /**
     * Sets up the preference helper and the bookmark observer, then settles webViewUrl,
     * navigationTitle and the tint color from the intent extras before initView uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.homepage_main_activity)

        sharedPreference=SharedPreference(this)


        // Registered here and removed in onDestroy, so bookmark URLs reach this WebView only
        // during the activity's lifetime.
        NotificationCenter.addObserver(this, NotificationType.BookmarkUrlWebView, bookmarkUrlListenerResponseReceiver)

        val extras = intent.extras
        // The DASHBOARD_ITEM extra is cast to a non-null DashboardEntity, so the launching intent
        // is expected to carry it.
        dashboardItem = extras?.get("DASHBOARD_ITEM") as DashboardEntity

        // A microsite dashboard item that is not a website takes its URL from the submodule extra
        // below; any other dashboard item supplies webViewUrl itself.
        if(dashboardItem!=null && dashboardItem!!.microsite && dashboardItem!!.isWebsite == false){
            Timber.logMessage("wseded","baseUrl must be from Submodule: ${this.javaClass.name}")

        }else{
            webViewUrl = dashboardItem!!.url.toString()
            Timber.logMessage("baseUrl Not NUkkl",webViewUrl)

        }



        val submoduleExtras = intent.extras
        // When present, the submodule's URL replaces whatever the dashboard item set, because this
        // step runs after it.
        val dashboardSubModuleItem = submoduleExtras?.get("DASHBOARD_SUB_SINGLE_ITEM") as SubmodulesEntity?

        if (dashboardSubModuleItem != null) {

            this.dashboardSubSingleItem = dashboardSubModuleItem
            webViewUrl = dashboardSubModuleItem.url.toString()

            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:${dashboardSubModuleItem.url}${javaClass.name}")

        }else{

            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull${javaClass.name}")
        }





        val micrositeExtras = intent.extras
        // With a microsite extra, the title comes from the submodule if one was passed; without a
        // microsite extra, it comes from the dashboard item. A microsite extra with no submodule
        // leaves navigationTitle empty. For example, a microsite dashboard item plus both a
        // submodule and a microsite extra ends with the submodule's url and navTitle.
        val dashboardMicrositeItemTemp = micrositeExtras?.get("DASHBOARD_MICROSITE_ITEM") as MicrositelayoutEntity?

        if (dashboardMicrositeItemTemp != null) {

            this.dashboardMicrositeItem = dashboardMicrositeItemTemp

            if(dashboardSubSingleItem!=null){
                navigationTitle = dashboardSubSingleItem!!.navTitle
                webViewUrl = dashboardSubSingleItem!!.url.toString()

            }
            Timber.logMessage("MicrositeItemFD", "${dashboardMicrositeItemTemp.title}${javaClass.name}")

        }else{
            navigationTitle = dashboardItem!!.navTitle

            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: ${javaClass.name}")
        }




        // Stored globally before initView, which reads it to tint the spinner, the up arrow and
        // the menu icon.
        GlobalApplication.homepageTintColor = tintString()


        initView()
    }

    /**
     * Binds the views, configures and loads the WebView through webViewSettingsSetUp, wires the
     * toolbar and refresh gestures, and finally starts the PDF checks on webViewUrl.
     */
    private fun initView(){


        val mainToolbar = findViewById<Toolbar>(R.id.homepage_main_toolbar)
        mainConstraintLayout = findViewById(R.id.homepage_main_top_constraintLayout)
        homepageMenuImageView = findViewById(R.id.homepage_main_toolbar_favorite_imageView)
        homepageSpinner =  findViewById(R.id.homepage_main_progressBar)
        homepageSwipeRefreshLayout = findViewById(R.id.homepage_main_swipeRefreshLayout)



        // The menu stays grey and disabled until WebViewController.onPageFinished tints and
        // enables it, so it cannot be opened before a page has finished loading.
        homepageMenuImageView.setColorFilter(Color.GRAY)
        homepageMenuImageView.isEnabled = false

        webView = findViewById(R.id.homepage_main_webView)
        webViewSettingsSetUp()



        // A pull reloads the current page; the refreshing indicator is turned off again in
        // onPageFinished.
        homepageSwipeRefreshLayout.setOnRefreshListener{

            webView.reload()

            webViewTitle = webView.title.toString()
            webViewUrl   = webView.url.toString()

            Timber.logMessage("$webViewUrl","current webViewUrl")
            Timber.logMessage("$webViewTitle","current webViewTitle")
        }

        homepageMenuImageView.setOnClickListener{
            Timber.logMessage("menu", "clicked")
            openMenu()
        }


        // SRC_IN paints the spinner's drawable in the tint color while keeping its shape; the tint
        // string must be in a form Color.parseColor accepts, such as #RRGGBB.
        homepageSpinner.getIndeterminateDrawable().setColorFilter(Color.parseColor(GlobalApplication.homepageTintColor), PorterDuff.Mode.SRC_IN)




        setSupportActionBar(mainToolbar)
        val firstActionBar = supportActionBar
        if (firstActionBar != null) {
            setSupportActionBar(mainToolbar)
            firstActionBar.setDisplayHomeAsUpEnabled(true)
            firstActionBar.setDisplayShowHomeEnabled(true)
        }
        mainToolbar.setNavigationOnClickListener {
            onBackPressed()
        }


        setSupportActionBar(mainToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {

            setSupportActionBar(mainToolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)


            mainToolbar.setTitleTextColor(Color.BLACK)
            mainToolbar.setSubtitleTextColor(Color.BLACK)

            actionBar.title = navigationTitle

            // Relies on the toolbar's child at index 1 being its title TextView.
            val titleTextView: TextView = mainToolbar.getChildAt(1) as TextView //change the size of the title
            titleTextView.textSize= 18f
        }



        mainToolbar.setNavigationOnClickListener { onBackPressed() }

        // The up arrow is tinted after setDisplayHomeAsUpEnabled has given the toolbar a
        // navigation icon; when there is no icon, the call is skipped.
        val upArrow: Drawable? = mainToolbar.navigationIcon
        upArrow?.setColorFilter(Color.parseColor(GlobalApplication.homepageTintColor), PorterDuff.Mode.SRC_ATOP )



        // Pull-to-refresh is allowed only while the page is scrolled to the very top, so a
        // downward drag further down the page scrolls the content instead. dispatchTouchEvent also
        // sets the same flag, and whichever runs last decides.
        webView.getViewTreeObserver()
            .addOnScrollChangedListener {
                Timber.logMessage("+++ scrollchanged " + webView.scrollY, webViewUrl)


                homepageSwipeRefreshLayout.setEnabled(webView.getScrollY() == 0)

            }

        // webViewSettingsSetUp has already started loading webViewUrl, so this check runs
        // alongside the page load. The Content-Type header is tried first and the file's leading
        // bytes second. A PDF by either test is also opened in the default browser, and only a URL
        // that fails both tests gets the download listener.
        isPdfUrl(webViewUrl) { isPdf ->
            Timber.logMessage("checkContentType", "Is PDF: $isPdf")

            if (isPdf) {
                Timber.logMessage("BROWSER", " $webViewUrl")
                BrowserExternalComposer().browserOpenInDefault(this, webViewUrl)

            } else {
                // Fallback: check by magic bytes if Content-Type is ambiguous

                isPdfFromMagicBytes(webViewUrl) { isPdfFromMagic ->
                    Timber.logMessage("isPdfFromMagicBytes","Is PDF: $isPdfFromMagic")

                    if (isPdfFromMagic) {
                        Timber.logMessage("BROWSER", " $webViewUrl")
                        BrowserExternalComposer().browserOpenInDefault(this, webViewUrl)
                    }else{
                        // A download the WebView hands off is passed to another app as an
                        // ACTION_VIEW intent on its URL.
                        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
                            Timber.logMessage("down123",   "$url $mimeType $contentLength")
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                         startActivity(intent)
                        }
                    }
                }
            }
        }



    }


    /**
     * Checks whether the URL is a PDF by its first four bytes, for when the Content-Type header
     * gives no answer. It runs on the IO dispatcher and reports the result on the main thread.
     * Only an IOException or an invalid URL turns into false; an empty or missing body gives an empty array, which
     * never matches.
     */
    private fun isPdfFromMagicBytes(url: String, callback: (Boolean) -> Unit) {
        networkCheckScope.launch {
            val client = OkHttpClient()
            val isPdf = try {
                // The Range header asks for only the first four bytes; only the first read of the
                // body is compared.
                val request = Request.Builder().url(url).addHeader("Range", "bytes=0-3").build()
                val response = client.newCall(request).execute()
                val byteArray = try {
                    response.body?.byteStream()?.let { stream ->
                        val buffer = ByteArray(4)
                        stream.read(buffer)
                        buffer

                    } ?: byteArrayOf()
                } finally {
                    // Closed in finally so the connection is released even when reading the body
                    // throws.
                    response.close()
                }

                // PDF files start with "%PDF" => bytes: 0x25 0x50 0x44 0x46
                Arrays.equals(byteArray, byteArrayOf(0x25, 0x50, 0x44, 0x46))

            } catch (err: IllegalArgumentException) {
                err.printStackTrace()
                false
            } catch (err: IOException) {
                err.printStackTrace()
                false
            }

            // Call callback on main thread
            withContext(Dispatchers.Main) {
                callback(isPdf)
            }
        }
    }


    /**
     * Decides by the Content-Type of a ranged GET for the first 1024 bytes; the body is never
     * read, and the response is closed at once. A missing header or any other type gives false, as
     * do an invalid URL (IllegalArgumentException) and a network failure (IOException). The result
     * always arrives on the main thread. For example, "application/pdf; charset=binary" gives
     * true, because the match is a case-insensitive contains.
     */
    private fun isPdfUrl(url: String, callback: (Boolean) -> Unit) {
        networkCheckScope.launch {
            val client = OkHttpClient()

            try {
                val request = Request.Builder().url(url).addHeader("Range", "bytes=0-1023").build()
                val response = client.newCall(request).execute()
                val contentType = response.header("Content-Type")
                response.close()
                val isPdf = contentType?.contains("application/pdf", ignoreCase = true) == true

                withContext(Dispatchers.Main) {
                    callback(isPdf)
                }
            } catch (err: IllegalArgumentException) {
                err.printStackTrace()
                withContext(Dispatchers.Main) {
                    callback(false)
                }
            } catch (err: IOException) {
                err.printStackTrace()
                withContext(Dispatchers.Main) {
                    callback(false)
                }
            }
        }
    }


    /**
     * Picks the tint color by precedence: the submodule's subTintcolor, then the dashboard item's
     * tintcolor, then AppConfig's default. For example, a submodule with "#FF0000" wins even when
     * the dashboard item has a color of its own.
     */
    private fun tintString():String{

        val returnString: String
        if(dashboardSubSingleItem!=null){
            returnString = dashboardSubSingleItem!!.subTintcolor.toString()
        }else if(dashboardItem!=null){
            returnString = dashboardItem!!.tintcolor.toString()
        }else{
            returnString = AppConfig().defaultTintColorHex
        }
        return returnString

    }


        /**
         * Lets the normal dispatch run first, then enables pull-to-refresh for touches at y 800
         * pixels or less from the window's top and disables it below that. For example, a touch at
         * y 900 turns refreshing off until a later touch or scroll event turns it back on.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            super.dispatchTouchEvent(ev)

            val x = ev.x

            val y = ev.y.toInt()
            Timber.logMessage("+++ scrollchanged " + webView.scrollY + y, webViewUrl)


            if (y > 800){
                Timber.logMessage("+++ scrollchanged " + webView.scrollY, webViewUrl)
                homepageSwipeRefreshLayout.setEnabled(false)
            }
            else{

                Timber.logMessage("+++ scrollchangdcweed " + webView.scrollY, webViewUrl)

                homepageSwipeRefreshLayout.setEnabled(true)
            }

            return false
        }

        /**
         * Toolbar navigation clicks land here and use the default back handling, which does not
         * step through WebView history.
         */
        override fun onBackPressed() {
            super.onBackPressed()
            Timber.logMessage("onBackPressed",webViewUrl)
        }

    /**
     * On key release, the back key first walks back through the WebView's history and finishes the
     * activity only when there is no history left; both cases consume the event. Other keys go to
     * the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Timber.logMessage("onKeyUp","bottom back key pressed")
                if (webView.canGoBack()) {
                    webView.goBack()
                    return true
                } else {
                    finish()
                    return true
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }



    /**
     * Shows a non-cancelable CustomAlertDialogFragment under the tag yesNoAlert. A failure to show
     * is logged, and the yes/no listener only logs the choice.
     */
    private fun showErrorDialog(title: String, description: String) {
        val customAlertDF = CustomAlertDialogFragment.newInstance(title, description, "", "OK", 1)
        customAlertDF.setCancelable(false)
        try {
            customAlertDF.show(supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            val e = Unit
            Timber.logMessage("e", e.toString())
        }
        customAlertDF.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
            }

            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
            }
        })
    }



    /**
     * Decides for each link whether this WebView or another app handles it. Branches are tested in
     * order: tel, whatsapp prefix, mailto, then .pdf or getfile anywhere in the URL, then .doc or
     * .docx. Only the final fallback loads the URL here, and returning true in every branch means
     * the WebView never navigates on its own.
     */
    inner class WebViewController : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Timber.logMessage("TimberOut","pdf17171  $url")

            // Opens the dialer with the number filled in; ACTION_DIAL needs no call permission.
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (ae: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut","ActivityNotFoundException tel $ae")
                }
            }else if(url.startsWith("whatsapp")){

                Timber.logMessage("iaSS", "Whatsapp")


                // When no app handles the whatsapp URL, the user sees MainConfig's
                // noWhatsAppFoundAlert text in an error dialog.
                try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }catch (e: ActivityNotFoundException) {
                    e.printStackTrace()

                    val e = Unit
                    Timber.logMessage("eCrashFou", e.toString())

                    val correctDescription = MainConfig().noWhatsAppFoundAlert
                    showErrorDialog("Hinweis",correctDescription)
                }



            }
            else if(url.startsWith("mailto:")){

                // MailTo splits the address, body, subject and cc out of the mailto URL; a missing
                // cc becomes a null extra rather than an array. The message/rfc822 type asks for
                // an app that sends e-mail.
                val mt = MailTo.parse(url)
                val i = Intent(Intent.ACTION_SEND)
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
                i.putExtra(Intent.EXTRA_TEXT, mt.body)
                i.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
                i.putExtra(Intent.EXTRA_CC, mt.cc?.let { arrayOf(it) })
                i.setType("message/rfc822")
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                try {
                    startActivity(i)
                }
                catch (ae: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut","ActivityNotFoundException MailToee3 $ae")
                }

            }
            else if (url.contains(".pdf") || url.contains("getfile")) {
                // Any URL containing .pdf or getfile is offered to a viewer with an explicit
                // application/pdf type, whatever the server would report; when no viewer is
                // installed, the link is only logged.
                Timber.logMessage("TimberOut","getfile $url")

                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(url), "application/pdf")
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                try {
                    startActivity(intent)
                } catch (ae: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut","ActivityNotFoundException MailToee3 $ae")
                }
            }else if(url.contains(".doc") || url.contains(".docx")){
                // .docx also contains .doc, so both reach this branch, and the type depends on the
                // longer suffix. For example, report.docx gets the wordprocessingml type and
                // report.doc gets application/msword.
                Timber.logMessage("TimberOut","doc $url")
                val intent = Intent(Intent.ACTION_VIEW)
                val docType = if (url.contains(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword"
                intent.setDataAndType(Uri.parse(url), docType)
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                try {
                    startActivity(intent)
                } catch (ae: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut","ActivityNotFoundException doc $ae")
                }
            }

            else{
                // Only URLs that match no earlier rule reach the WebView, which loads them in
                // place.
                view.loadUrl(url)
            }

            return true
        }

        /**
         * Each new page load greys out and disables the menu again until onPageFinished.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Timber.logMessage("onPageStarted","loadingStarted")
            homepageMenuImageView.setColorFilter(Color.GRAY)
            homepageMenuImageView.isEnabled = false



        }

        /**
         * Ends the pull-to-refresh animation, re-enables and tints the menu, and records the
         * finished page's title and URL so later menu actions use them.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            Timber.logMessage("onPageFinished"," $url")


            val swipeRefreshLayout = homepageSwipeRefreshLayout
            swipeRefreshLayout.setRefreshing(false)


            homepageMenuImageView.setColorFilter(Color.parseColor(GlobalApplication.homepageTintColor))
            homepageMenuImageView.isEnabled = true



            webViewTitle = webView.title.toString()
            webViewUrl   = webView.url.toString()

        }



    }


    /**
     * Configures the WebView, installs the chrome client and WebViewController, and starts loading
     * webViewUrl, so webViewUrl must be settled before initView calls this. The plain
     * WebViewClient set partway through is replaced by WebViewController at the end, and the later
     * settings blocks set some of the same flags again to the same values.
     */
    private fun webViewSettingsSetUp() {


        webView.settings?.javaScriptEnabled = true
        webView.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView.settings!!.allowContentAccess = true
        webView.settings!!.domStorageEnabled = true
        // Together with javaScriptCanOpenWindowsAutomatically, this lets target=_blank links and
        // window.open reach onCreateWindow below.
        webView.settings!!.setSupportMultipleWindows(true)


        webView.isVerticalScrollBarEnabled = false


        webView.settings!!.useWideViewPort = true
        webView.settings!!.loadWithOverviewMode = true

        webView.webViewClient = WebViewClient()
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        webView.apply {
            this.settings.javaScriptEnabled = true
            this.settings.domStorageEnabled = true
        }

        webView.settings.apply {
            pluginState = WebSettings.PluginState.ON
            // LOAD_NO_CACHE fetches every page from the network instead of the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = false
            setSupportZoom(false)
            setDefaultZoom(WebSettings.ZoomDensity.FAR);

            domStorageEnabled = true
            databaseEnabled = true
            databasePath = "/data/data/${webView.context.packageName}/databases/"
        }



            // Subclasses HWWebChromeClient; each override below calls its implementation first and
            // then does its own handling.
            webView.webChromeClient = object : HWWebChromeClient(this@HomepageMainActivity) {

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    super.onShowFileChooser(
                        webView,
                        filePathCallback,
                        fileChooserParams
                    )
                    // Stored on the activity so onActivityResult can answer it once the picker
                    // returns.
                    this@HomepageMainActivity.filePathCallback = filePathCallback

                    val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        val mimeTypes = arrayOf(
                            "image/*",
                            "video/*",
                            "application/pdf",       // PDF
                            "text/csv",
                            "text/plain",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"  // DOCX
                        )
                        putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                    }

                    startActivityForResult(
                        Intent.createChooser(
                            intent,
                            "Select File"
                        ), FILE_CHOOSER_REQUEST_CODE
                    )

                    // Returning true tells the WebView that filePathCallback will be answered
                    // later.
                    return true;
                }


                // Serves requests for a new window. An image wrapped in a link opens the link's
                // href in a Custom Tab, and any other hit with an extra, such as a plain link URL,
                // opens that extra in a Custom Tab. With nothing to open, a fresh WebView is
                // handed back through the WebViewTransport so the request completes, and returning
                // true reports that a window was supplied.
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message?
                ): Boolean {
                    super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)


                    val result = view?.hitTestResult

                    val data = result?.extra
                    Timber.logMessage("checresulkt", result.toString())
                    if (result != null && result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        val handler = Handler(Looper.getMainLooper())
                        val msg = handler.obtainMessage()
                        // requestFocusNodeHref fills the message's data bundle with the anchor's
                        // href under the url key.
                        webView.requestFocusNodeHref(msg)

                        val url = msg.data.getString("url")




                        Timber.logMessage("chrome auf, url", "$url")

                        val customTabsIntent = CustomTabsIntent.Builder().build()
                        customTabsIntent.launchUrl(this@HomepageMainActivity, Uri.parse(url))

                    }else if (data != null) {

                        Timber.logMessage("DataWebViewC",data)

                        val customTabsIntent = CustomTabsIntent.Builder().build()
                        customTabsIntent.launchUrl(this@HomepageMainActivity, Uri.parse(data))


                    } else {
                        // No link target: hand the new window a fresh WebView

                        Timber.logMessage("DataWebView","CRashes")
                        val newWebView = WebView(view!!.context)
                        (resultMsg!!.obj as WebView.WebViewTransport).webView = newWebView

                        // sendToTarget delivers the transport back to the WebView that asked for
                        // the window.
                        resultMsg.sendToTarget()
                    }



                    return true
                }


                // The WebView is hidden behind the spinner on every progress report below 100 and
                // shown, with the spinner gone, only at 100.
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)

                    webView.setVisibility(View.INVISIBLE)
                    homepageSpinner.setVisibility(View.VISIBLE)
                    if (newProgress == 100) {
                        homepageSpinner.setVisibility(View.GONE)
                        webView.setVisibility(View.VISIBLE)
                    }
                }





            }
            webView.webViewClient = WebViewController()

            webView.loadUrl(webViewUrl)
            webViewTitle = webView.title.toString()
            webViewUrl   = webView.url.toString()




    }



    /**
     * Snapshots canGoBack and canGoForward when the menu opens, so the dialog's buttons reflect
     * history at that moment; dismissMapTypeDialog looks the dialog up by the same tag.
     */
    private fun openMenu() {
        val canGoBack = webView.canGoBack()
        val canGoForward = webView.canGoForward()

        val homepageMenuCustomDialog = HomepageMenuCustomDialog.newInstance(canGoBack, canGoForward)
        try {
            homepageMenuCustomDialog.show(supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            val e = Unit
            Timber.logMessage("e", e.toString())
        }
    }



    /**
     * Answers the pending upload callback. A successful chooser result with several files uses
     * clipData, a single file uses data.data, and a result with neither gives null. Any other
     * request code or a cancelled result also answers null. For example, picking three images
     * yields an array of three URIs. Clearing the field afterwards keeps a later result from
     * reaching a callback that has already been answered.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == FILE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (filePathCallback == null) return

            val clipData = data?.clipData

            val results = when {
                clipData != null -> Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                data?.data != null -> arrayOf(data.data!!)
                else -> null
            }

            filePathCallback?.onReceiveValue(results)
            filePathCallback = null


        } else {
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null

        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Back, and forward below, dismiss the menu only when the WebView actually moved; otherwise
     * the dialog stays open.
     */
    override fun onBackClicked(dialog: HomepageMenuCustomDialog) {
        Timber.logMessage("menu", "onBackClicked")
        if (webView.canGoBack()) {
            webView.goBack()
            dismissMapTypeDialog()
        }
    }
    override fun onForwardClicked(dialog: HomepageMenuCustomDialog) {
        Timber.logMessage("menu", "onForwardClicked")
        if (webView.canGoForward()) {
            webView.goForward()
            dismissMapTypeDialog()
        }
    }

    /**
     * Refresh always reloads and dismisses the menu.
     */
    override fun onRefreshClicked(dialog: HomepageMenuCustomDialog) {
        Timber.logMessage("menu", "onRefreshClicked")
        webView.reload()
        dismissMapTypeDialog()
    }



    /**
     * Loads the url extra of each BookmarkUrlWebView notification into this WebView; the sender
     * must include that extra, since a missing one fails the non-null assertion.
     */
    private val bookmarkUrlListenerResponseReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Extract data included in the Intent


            val url = intent.getStringExtra("url")!!

            webView.loadUrl(url)

        }
    }



    /**
     * Only http and https URLs are handed to an external browser, and only then is the menu
     * dismissed; any other scheme does nothing and leaves the dialog open.
     */
    override fun onOpenChromeClicked(dialog: HomepageMenuCustomDialog) {
        Timber.logMessage("menu", "onOpenChromeClicked")


        if (webViewUrl.startsWith("http://") || webViewUrl.startsWith("https://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webViewUrl))

            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(intent)
            dismissMapTypeDialog()
        }
    }
    /**
     * Finds the menu by the tag openMenu shows it under and dismisses it 50 ms later on the
     * current thread's looper; when no such fragment exists, the runnable does nothing.
     */
    private fun dismissMapTypeDialog() {

        val dismiss = Runnable {
            val dFragment =
                supportFragmentManager.findFragmentByTag("dialog")
            if (dFragment != null)
                (dFragment as HomepageMenuCustomDialog).dismiss()
        }
        Handler().postDelayed(dismiss, 50)

    }

    override fun onStart() {
        super.onStart()

        Timber.logMessage("onStart", "called")

    }
    override fun onRestart() {
        super.onRestart()
        Timber.logMessage("homepage onRestart ", "called")
    }



    override fun onResume() {
        super.onResume()

        Timber.logMessage("homepage onResume ", "called")


    }




    override fun onPause() {
        super.onPause()
        Timber.logMessage("homepage onPause", "called")

    }



    /**
     * Cancelling networkCheckScope stops the PDF-check coroutines started in initView. The WebView
     * is then destroyed and the bookmark observer registered in onCreate is removed.
     */
    override fun onDestroy() {
        super.onDestroy()

        Timber.logMessage("TimberOut", "homepage onDestroy ")
        networkCheckScope.cancel()
        webView.destroy()
        NotificationCenter.removeObserver(this, bookmarkUrlListenerResponseReceiver)

    }

}
