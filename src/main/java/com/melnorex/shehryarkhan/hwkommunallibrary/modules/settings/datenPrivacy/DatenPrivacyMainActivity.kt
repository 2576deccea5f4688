/*
 * Shows one of two HTML documents, chosen by intent extras, in a WebView under a toolbar. onCreate
 * reads the "DATENSCHUTZ" and "IMPRESSUM" extras into fields. It then calls initView, which finds
 * the views and calls webViewSettingsSetUp to configure the WebView and load markup held in
 * GlobalApplication, and then titles the toolbar by the same comparison against MainConfig. Both
 * methods test datenschutzerklaerung first, so when both extras match, only the DATENSCHUTZ
 * content and title are used. The inner WebViewController sends tel:, mailto:, PDF and Word links
 * to outside activities and loads every other link in the given view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

/**
 * The view fields are lateinit and assigned only in initView, so reading them before onCreate has
 * run throws UninitializedPropertyAccessException.
 */
class DatenPrivacyMainActivity : BaseActivityOrientation() {
    private lateinit var webView: WebView
    private lateinit var mainConstraintLayout: ConstraintLayout
    private lateinit var titleToolBarTextView: TextView
    private lateinit var finishToolBarTextView: Button
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Filled from the DATENSCHUTZ extra; compared with mainConfig.dateschutz to pick both the
     * loaded markup and the toolbar title.
     */
    private var datenschutzerklaerung: String = ""
    /**
     * Filled from the IMPRESSUM extra; only consulted when the DATENSCHUTZ comparison fails.
     */
    private var impressum: String = ""
    private var webViewTitle: String =""
    private var webViewUrl: String =""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.daten_privacy_main_activity)

        // getString with a default returns "" when the key is absent, so a missing key leaves the
        // field empty and neither content branch matches.
        datenschutzerklaerung = intent.extras?.getString("DATENSCHUTZ","") as String
        impressum = intent.extras?.getString("IMPRESSUM","") as String

        // Must follow the two reads above, because webViewSettingsSetUp, called from initView,
        // chooses its content from these fields.
        initView()
    }

    private fun initView() {
        val myToolbar: Toolbar = findViewById(R.id.daten_privacy_main_toolbar)
        mainConstraintLayout = findViewById(R.id.daten_privacy_main_top_constraintLayout)

        finishToolBarTextView = findViewById(R.id.daten_privacy_toolbar_finish_textView)
        titleToolBarTextView = findViewById(R.id.daten_privacy_toolbar_title_textView)

        titleToolBarTextView.visibility=View.INVISIBLE

        webView = findViewById(R.id.daten_privacy_main_webView)
        // Runs before the toolbar setup, so the page load is already queued when the title is
        // decided.
        webViewSettingsSetUp()


        // Overwrites the title captured at the end of webViewSettingsSetUp; calling toString on a
        // null title gives the text "null", not an empty string.
        webViewTitle = webView.title.toString()

        Timber.logMessage(webViewUrl, "current webViewUrl")
        Timber.logMessage(webViewTitle, "current webViewTitle")

        // Makes myToolbar the action bar, so supportActionBar is read back from it; the up and
        // home flags show the navigation icon handled below.
        setSupportActionBar(myToolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(myToolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }

         myToolbar.setNavigationOnClickListener {
             onBackPressed()
        }

         setSupportActionBar(myToolbar)
         val toolbarActionBar = supportActionBar
         if (toolbarActionBar != null) {
             setSupportActionBar(myToolbar)
             toolbarActionBar.setDisplayHomeAsUpEnabled(true)
             toolbarActionBar.setDisplayShowHomeEnabled(true)

             // Treats the toolbar's first child as the title TextView; if another kind of view
             // comes first, the cast throws ClassCastException.
             val child = myToolbar.getChildAt(0) as TextView
             child.textSize = 16.0f

             myToolbar.setTitleTextColor(Color.BLACK)
             myToolbar.setSubtitleTextColor(Color.BLACK)

         }


        // Uses the same test and order as webViewSettingsSetUp, so the title names the loaded
        // document; when neither extra matches, the action bar keeps its default title.
        if (datenschutzerklaerung==mainConfig.dateschutz){
            titleToolBarTextView.text=""
            supportActionBar!!.title=mainConfig.dateschutz
        }else if (impressum==mainConfig.impresum){
            titleToolBarTextView.text=""
            supportActionBar!!.title=mainConfig.impresum
        }

                titleToolBarTextView.visibility=View.INVISIBLE

        // Replaces the earlier listener with one that does the same, so the up arrow acts like the
        // back button.
        myToolbar.setNavigationOnClickListener { onBackPressed() }

        // Change Up icon color appropriately to (contrast) the toolbar
        if (myToolbar.navigationIcon != null) {
            // SRC_ATOP paints colorDefaultTint only where the icon has pixels, so the arrow keeps
            // its shape and takes the tint.
            myToolbar.navigationIcon?.setColorFilter(myToolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        }

    }


    @SuppressLint("ClickableViewAccessibility")
    private fun webViewSettingsSetUp() {

        // enable Javascript
        val webSettings = webView.settings
        // Lets scripts inside the loaded markup run.
        webSettings?.javaScriptEnabled = true
        val settings = webView.settings
        // Lets script calls to open windows proceed without a user gesture.
        settings?.javaScriptCanOpenWindowsAutomatically = true

        webView.isHorizontalScrollBarEnabled = false;

        // Navigation and page callbacks go to CustomWebViewClient, built with this activity and
        // the view.
        webView.webViewClient = CustomWebViewClient(this,webView)

        webView.webChromeClient = CustomWebChromeClient(this)
        // Transparent, so the layout background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        // touch events are passed on to the WebView unchanged
        webView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return false
            }
        })
        // long clicks are consumed so no text selection or context menu appears
        webView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                return true
            }
        })
        webView.setLongClickable(false)


        // GlobalApplication.datenschutzUrl must be set before this activity opens, or the !!
        // throws NullPointerException. With a null base URL, loadDataWithBaseURL renders the
        // string as HTML markup, and relative links in it resolve against about:blank.
        if (datenschutzerklaerung==mainConfig.dateschutz){
            webView.setFocusable(false);
            val model: String = GlobalApplication.datenschutzUrl!!
            webView.loadDataWithBaseURL(null, model,"text/html", "UTF-8", null)
            webView.setFocusable(false);
            webView.setBackgroundColor(Color.TRANSPARENT)
        }else if (impressum==mainConfig.impresum){

            webView.setFocusable(false);
            // Same precondition as above, for GlobalApplication.impressumUrl.
            val model: String = GlobalApplication.impressumUrl!!
            webView.loadDataWithBaseURL(null, model, "text/html", "UTF-8", null)
            webView.setFocusable(false);
            webView.setBackgroundColor(Color.TRANSPARENT)

        }

        // The load above is queued, not finished, so title and url reflect the WebView at this
        // moment. Either may still be null, which leaves it empty.
        webViewTitle = webView.title ?: ""
        webViewUrl = webView.url ?: ""

}


    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
    }


    override fun finish() {
        super.finish()
    }

    /**
     * Every branch returns true, so the WebView never loads a link on its own; ordinary links are
     * loaded explicitly with loadUrl instead. The suppression covers the deprecated String
     * overload.
     */
    @Suppress("DEPRECATION") inner class WebViewController : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Timber.logMessage("TimberOut",  "pdfß9ßßß  $url")

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // with no dialer installed, the failure is only logged.
            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut",  "ActivityNotFoundException tel $e")
                }
                return true
            }

            if (url.startsWith("mailto:")){
                // Splits the URI into address, subject, body and cc; for example,
                // "mailto:x?subject=Hi" gives to "x", subject "Hi" and a null body.
                val mt = MailTo.parse(url)

                val i = Intent(Intent.ACTION_SEND)
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
                i.putExtra(Intent.EXTRA_TEXT, mt.body)
                i.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
                // A mailto without cc puts a null value under EXTRA_CC.
                i.putExtra(Intent.EXTRA_CC, mt.cc?.let { arrayOf(it) })
                // message/rfc822 limits the candidate handlers to apps that accept mail.
                i.type = "message/rfc822"

                // NEW_TASK starts the handler in its own task, and EXCLUDE_FROM_RECENTS keeps that
                // task out of the recent apps list.
                i.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                try {
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut",  "ActivityNotFoundException MailToee3 $e")
                }
                return true


            }
            else if (url.contains(".pdf")){

                // Matches ".pdf" anywhere in the URL, including its path and query, and hands the
                // link to a PDF viewer with the same flags as mail.
                val i = Intent(Intent.ACTION_VIEW)
                i.setDataAndType(Uri.parse(url), "application/pdf")

                i.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

                try {
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut",  "ActivityNotFoundException MailToee3 $e")
                }

                return true

            }

            else if (url.contains (".doc") || url.contains (".docx")){

                Timber.logMessage("TimberOut",  "doc $url")

                val docIntent = Intent(Intent.ACTION_VIEW)
                // Any URL containing ".docx" also contains ".doc", so the outer test covers both;
                // this check picks the OOXML type for "a/b.docx" and application/msword for
                // "a/b.doc".
                docIntent.setDataAndType(Uri.parse(url), if (url.contains(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword")
                docIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

                try {
                    startActivity(docIntent)
                } catch (e: ActivityNotFoundException) {
                    Timber.logMessage("TimberOut",  "ActivityNotFoundException doc $e")
                }
                return true
            }
            else {
                // http links and all other schemes load in the same view; returning true keeps the
                // WebView from also loading them itself.
                view.loadUrl(url)
                return true
            }

        }

        /**
         * Only logs the start of each page load after the default handling.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Timber.logMessage("onPageStarted", "loadingStarted")
        }
        /**
         * Only logs the end of each page load after the default handling.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Timber.logMessage("onPageFinished", "loadingFinished")
        }

    }

}
