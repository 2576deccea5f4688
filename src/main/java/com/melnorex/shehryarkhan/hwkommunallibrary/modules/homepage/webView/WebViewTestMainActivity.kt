/*
 * Opens one fixed page in a WebView with JavaScript enabled, and keeps any links followed from
 * that page inside the same view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.webView

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation

class WebViewTestMainActivity : BaseActivityOrientation(){

    private lateinit var webView : WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_test_main_activity)
        webView = findViewById(R.id.test_webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient(){
            // Loading the URL here and returning true means the link is not handed to an outside
            // browser, so navigation stays in this WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url!!)
                return true
            }
        }
        webView.loadUrl("https://test-1.cms-portal.example/unsere-gemeinde/ueber-uns/powermail-ans")
    }
}
