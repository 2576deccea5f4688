/*
 * A WebView subclass that, in every constructor, enables JavaScript, zoom, DOM storage and
 * multiple windows, turns caching off and appends a fixed token to the platform's default user
 * agent. setHWWebViewClientStandard installs a client that sends tel:, mailto:, PDF and Word links
 * to other apps and loads every other URL in the view itself. That client stops the swipe-refresh
 * spinner, sets the shared loading flags and forwards page start and finish to the optional
 * listener. The default user agent is captured once during construction, and every later
 * user-agent change is built from that stored value.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.webView

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class HWWebView : WebView {

    /**
     * Suffix joined to the default user agent with a slash, e.g. "X" becomes "X/HW_APP_ANDROID".
     */
    private val HW_APP_USER_AGENT_STRING = "HW_APP_ANDROID"
    /**
     * Optional; while null, page start and finish trigger no callback.
     */
    internal var mWebViewFunctionsListener: WebViewFunctionsListener? = null

    /**
     * The default user agent read in initView before the suffix is added; the setter can replace
     * it.
     */
    private var standardUserAgentString: String? = null

    // this is just a customizable listener to add your own actions when it's needed
    interface WebViewFunctionsListener {
        fun onPageStartAction()
        fun onPageFinishedAction()
    }

    /**
     * Shared by every instance. Nothing in this class sets them back to false, so once true they
     * stay true for the process.
     */
    companion object {
        var loadingFinished = false
        var loadingStarted = false
    }

    /**
     * Every constructor ends in initView, so settings and the user agent are applied whichever
     * path creates the view.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int, privateBrowsing: Boolean) : super(context, attrs, defStyle, privateBrowsing) {
        initView(context)
    }

    fun setEventListener(mWebViewFunctionsListener: WebViewFunctionsListener) {
        this.mWebViewFunctionsListener = mWebViewFunctionsListener
    }

    private fun initView(context: Context) {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // our settings
        with(settings) {

            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = true
            setSupportZoom(true)
            displayZoomControls = true

            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            pluginState = WebSettings.PluginState.ON
            domStorageEnabled = true
            setSupportMultipleWindows(true)

            //Hide scrollBar
            this@HWWebView.isVerticalScrollBarEnabled = false
            //cache
            cacheMode = WebSettings.LOAD_NO_CACHE

        }

        // getting the user agent string for future use
        standardUserAgentString = settings.userAgentString

        // setting a custom user agent for our application
        this.setHWAppUserAgentString()
    }

    /**
     * The client is installed on the webView argument, but the listener it calls is the one set on
     * the instance this method is called on.
     */
    fun setHWWebViewClientStandard(currentActivity: Activity, webView: HWWebView, swipeRefreshLayout: SwipeRefreshLayout, dashboardUrl: String, standardUserAgentString: String) {
        webView.setWebViewClient(object : WebViewClient() {

            // Checks run in order tel:, mailto:, ".pdf", ".doc". Returning true means the WebView
            // does not load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // open the dialer if a url starts with tel:
                Timber.logMessage("TimberOut", "pdf32323  "+ url)


                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    try {
                        currentActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Timber.logMessage("TimberOut", "ActivityNotFoundException Dialee3 "+ e)
                    }
                    return true
                }

                // Only the single to and cc values from MailTo are wrapped into one-element
                // arrays; a missing cc puts a null extra.
                if (url.startsWith("mailto:")) {
                    val mt = MailTo.parse(url)
                    val i = Intent(Intent.ACTION_SEND)
                    i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to));
                    i.putExtra(Intent.EXTRA_TEXT, mt.body);
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.subject);
                    i.putExtra(Intent.EXTRA_CC, mt.cc?.let { arrayOf(it) });
                    i.setType("message/rfc822");
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                    try {
                        currentActivity.startActivity(i);

                    } catch (e: ActivityNotFoundException) {
                        Timber.logMessage("TimberOut", "ActivityNotFoundException MailToee3 "+ e)

                    }
                    return true;
                }


                if(url.contains(".pdf")){
                    val intent = Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                    try {
                        currentActivity.startActivity(intent);

                    } catch (e: ActivityNotFoundException) {
                        Timber.logMessage("TimberOut", "ActivityNotFoundException MailToee3 "+ e)

                    }
                    return true;
                }

                // ".docx" contains ".doc", so the first test already covers it. The type then
                // picks the OOXML MIME type for "report.docx" and application/msword for
                // "report.doc".
                if(url.contains(".doc") || url.contains(".docx")){
                    Timber.logMessage("TimberOut", "doc "+ url)

                    val intent = Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), if (url.contains(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword");
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;

                    try {
                        currentActivity.startActivity(intent);
                    } catch (e: ActivityNotFoundException) {
                        Timber.logMessage("TimberOut", "ActivityNotFoundException MailToee3 "+ e)
                    }
                    return true
                }

                // Any other link is loaded into the same view rather than handed to the system.
                view.loadUrl(url)

                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // The default request-based overload forwards to the String overload above, so the
                // link routing still applies where the platform calls this version.
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                // any action you want to do when the page loading is started can be inserted here
                mWebViewFunctionsListener?.onPageStartAction()
                // A new page load ends any pull-to-refresh indicator.
                swipeRefreshLayout.isRefreshing = false
                loadingStarted=true;
                Timber.logMessage(loadingFinished.toString(), "loadingHwf")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Passing true also removes cached files on disk, not just in-memory cache.
                view.clearCache(true);

                // this is a flag that we'll need later
                loadingFinished = true

                // now you can do any actions you need, for example hide the progress screen
                mWebViewFunctionsListener?.onPageFinishedAction()

                webView.url

                Timber.logMessage(loadingStarted.toString(), "loadingHwfstrt")
                Timber.logMessage(webView.title.toString(), "getTitlegggg")
                Timber.logMessage(webView.url.toString(), "getUrlllll")


                val pageTitle = webView.title.toString()

                val pageUrl = webView.url.toString()
            }
        });
    }

    fun setHWWebViewClientChrome(webView: HWWebView, activityDashboard: Activity, spinner: ProgressBar) {
        // Progress and window handling are delegated to HWWebViewChromeClient, which receives the
        // activity, the view and the spinner.
        webView.setWebChromeClient(HWWebViewChromeClient(activityDashboard,webView,spinner));
    }

    // set the name of the user agent used in our application
    fun setHWAppUserAgentString() {
        // Built from the stored default rather than the current setting, so repeated calls never
        // stack the suffix.
        settings.userAgentString =
            standardUserAgentString + "/" + this.HW_APP_USER_AGENT_STRING;
    }


    // restore the default android standard user agent name
    fun restoreDefaultUserAgentString() {
        // Takes effect for requests made after this call.
        settings.userAgentString = standardUserAgentString
    }

    fun getStandardUserAgentString(): String {
        Timber.logMessage("user", standardUserAgentString.toString())
        // Throws NullPointerException if the stored value is null.
        return standardUserAgentString!!
    }

    fun setStandardUserAgentString(standardUserAgentString: String) {
        // Only updates the stored value; the active user agent changes on the next call to
        // setHWAppUserAgentString or restoreDefaultUserAgentString.
        this.standardUserAgentString = standardUserAgentString
    }
}
