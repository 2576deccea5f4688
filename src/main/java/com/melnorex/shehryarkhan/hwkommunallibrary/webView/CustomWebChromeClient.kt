package com.melnorex.shehryarkhan.hwkommunallibrary.webView

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

/** The names the homepage and HWWebView use for this client. */
typealias HWWebChromeClient = CustomWebChromeClient
typealias HWWebViewChromeClient = CustomWebChromeClient

/**
 * The WebChromeClient of the app's web views (also known as HWWebChromeClient and
 * HWWebViewChromeClient). Shows a video in full screen over the activity and, when a spinner is
 * given, shows it while a page loads.
 */
open class CustomWebChromeClient(
    private val activity: Activity,
    private val webView: WebView? = null,
    private val spinner: ProgressBar? = null
) : WebChromeClient() {

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        spinner?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        (activity.window.decorView as ViewGroup).addView(
            view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView?.visibility = View.GONE
    }

    override fun onHideCustomView() {
        val view = customView ?: return
        (activity.window.decorView as ViewGroup).removeView(view)
        customView = null
        webView?.visibility = View.VISIBLE
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }
}
