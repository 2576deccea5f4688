/*
 * Shows a form item's HTML in a transparent, JavaScript-enabled WebView with a tinted close
 * button. onCreate reads two Serializable Intent extras, installs the custom WebView clients bound
 * to the dashboard item, and then loads the item's HTML. Page script can call resize through the
 * AndroidInterface bridge to set the WebView height. Both the close button and the outer layout
 * end the activity, and finish plays a fade transition.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.model.FormulaBavariaObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebChromeClient
import com.melnorex.shehryarkhan.hwkommunallibrary.webView.CustomWebViewClient

class FormulaBavariaContractMainActivity : BaseActivityOrientation() {
    lateinit var webView: WebView
    lateinit var closeImageButton: ImageButton
    /**
     * The lookup runs on first access, after setContentView in onCreate; touching it earlier would
     * find no view.
     */
    private val mainTopRelativeLayout: RelativeLayout by lazy {
        findViewById(R.id.formula_bavaria_contract_activity_relativeLayout)
    }

    private var formulaBavariaItem: FormulaBavariaObjectModel? = null
    private var dashboardItem: DashboardEntity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.formula_bavaria_contract_main_activity)

        webView = findViewById(R.id.formula_bavaria_contract_webView)
        closeImageButton = findViewById(R.id.formula_bavaria_contract_close_button)
        // The cast target is non-nullable, so a missing extra, or one of another type, throws here
        // instead of leaving the field null.
        dashboardItem = this.intent.extras?.get("DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("DASHBOARD_ITEM", "found")

        formulaBavariaItem = this.intent.extras?.get("FORMULA_BAVARIA_CONTRACT_ITEM") as FormulaBavariaObjectModel
        // The !! holds because the non-null cast above has already thrown if the extra was absent.
        Timber.logMessage("formulaBavariaItem", formulaBavariaItem!!.detailsUrl.toString())
        //First Step:
        webView.webViewClient = WebViewClient()


        //Second Step:
        val webSettings: WebSettings = webView.settings
        // JavaScript must be on for the height script and the AndroidInterface bridge to run.
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        var divContent: String? = null
        val mimetype = "text/html"
        val encoding = "UTF-8"

        //Third Step:
        if (formulaBavariaItem != null) {
            val activity: Activity = this
            webView.webViewClient = CustomWebViewClient(activity, webView, dashboardItem)
            webView.webChromeClient = CustomWebChromeClient(activity)
            divContent = formulaBavariaItem!!.twoHtmlContent
            // With a null base URL the page gets an about:blank origin, so relative links in the
            // HTML do not resolve.
            webView.loadDataWithBaseURL(null, divContent, mimetype, encoding, null)
        } else {
            webView.loadDataWithBaseURL(null, "", mimetype, encoding, null)
        }

        webView.setBackgroundColor(Color.TRANSPARENT)
        // Page script reaches WebAppInterface.resize as AndroidInterface.resize(height).
        webView.addJavascriptInterface(WebAppInterface(), "AndroidInterface")
        // The javascript: URL runs in the current page and pins the body height to its
        // scrollHeight in pixels.
        webView.loadUrl("javascript:document.body.style.height = (document.body.scrollHeight) + 'px';")

        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false


        //setup on click listeners:
        val context: Context = this
        // The !! throws if the drawable resource cannot be loaded.
        val unwrappedDrawable = AppCompatResources.getDrawable(context, R.drawable.circle_content_arrow)!!
        // Wrapping lets the tint call work on older API levels.
        val wrappedDrawable: Drawable = DrawableCompat.wrap(unwrappedDrawable)
        // parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException for any
        // it cannot parse.
        DrawableCompat.setTint(wrappedDrawable, Color.parseColor(GlobalApplication.formulaBavariaTintColor))
        closeImageButton.background = wrappedDrawable
        closeImageButton.setOnClickListener { this.finish() }

        // A tap on the outer layout, outside the WebView and the button, closes the screen as
        // well.
        mainTopRelativeLayout.setOnClickListener { this.finish() }
    }

    override fun finish() {
        super.finish()
        // The call comes after super.finish so that the fade replaces the default exit animation.
        overridePendingTransition(R.anim.bavaria_fade_in, R.anim.bavaria_fade_out)
    }

    // Called from the page's JavaScript to fit the WebView height to its content
    inner class WebAppInterface {
        @JavascriptInterface
        fun resize(height: Int) {
            // Bridge calls arrive on a WebView background thread, so the view change is posted to
            // the UI thread.
            this@FormulaBavariaContractMainActivity.runOnUiThread {
                val layoutParams = webView.layoutParams
                // The value is taken as raw pixels: resize(600) makes the WebView 600 px tall.
                layoutParams.height = height
                // Reassigning the params makes the view lay itself out again with the new height.
                webView.layoutParams = layoutParams
            }
        }
    }
}
