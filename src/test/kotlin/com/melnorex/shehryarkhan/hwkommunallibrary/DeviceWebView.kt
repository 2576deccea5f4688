// Stand-in for a device's WebView in the test host (Robolectric), for the members where Robolectric's
// ShadowWebView differs from one: a device's WebView always reports a title ("" before a page has one),
// and after loadDataWithBaseURL it reports the page's history URL (about:blank when none is given) as
// its URL, where Robolectric's gives null for both. Registered in robolectric.properties.
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class DeviceWebView : ShadowWebView() {
    @Implementation
    override fun getTitle(): String = super.getTitle() ?: ""

    @Implementation
    override fun getUrl(): String? = super.getUrl() ?: lastLoadDataWithBaseURL?.let { it.historyUrl ?: "about:blank" }
}
