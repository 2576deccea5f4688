/*
 * Routes every link the WebView tries to open, and collects image data after each page load.
 * onPageFinished injects scripts that restyle the page and gather image sources, image captions
 * and link targets into delimited strings kept in fields. Both shouldOverrideUrlLoading overloads
 * read those fields when a "showpic" link is tapped, opening a full-screen gallery at the tapped
 * image. Other links go through a first-match chain: dialer, email sender, viewer apps by file
 * type, two in-app detail screens, or Custom Tabs. Each path returns true, so the WebView never
 * loads a navigated URL itself.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.webView

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.widget.NestedScrollView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.ImageViewerOverlay
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.frescoimageviewer.ImageViewer
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

import java.io.Serializable
import java.util.logging.Logger

/**
 * The activity starts every outgoing intent, supplies resources, window and display metrics, and
 * receives NotificationCenter posts. webViewInner is the view the onPageFinished scripts run in.
 * The three optional dashboard entities only matter for the two detail-screen branches: they are
 * forwarded as extras and choose the tint colour in tintString.
 */
class CustomWebViewClient(
    private var activity: Activity,
    private var webViewInner: WebView,
    private var dashboardItem: DashboardEntity? = null,
    private var dashboardSubSingleItem: SubmodulesEntity? = null,
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
) : WebViewClient() {

    private val config = AppConfig()
    /**
     * Supplies the navigation titles passed to the service and circumstance detail screens.
     */
    private val mainConfig = MainConfig()

    /**
     * Image sources joined with '+', as returned by the getImages script in onPageFinished. It
     * stays empty until that script's callback runs, so a gallery opened earlier has no images.
     */
    private var imgString: String = ""
    /**
     * Image captions joined with '+', filled by the getImagesTitle callback; showPicker splits it
     * into listImageTitles.
     */
    private var imgTitleString: String = ""
    /**
     * Link targets of every anchor joined with 'Ü', filled by the getLongImages callback and used
     * only to find the position of a tapped "showpic" link.
     */
    private var imgLongString: String = ""
    /**
     * Assigned by the show() call at the end of showPicker; the close button's listener reads it
     * only when clicked, after that assignment.
     */
    private lateinit var imageViewer: ImageViewer
    /**
     * Rebuilt on each "showpic" tap from imgLongString; after filtering it holds only the
     * "showpic" links in page order, so an index into it lines up with the gallery order.
     */
    private var listImageLongUrls = arrayListOf<String>()
    /**
     * Captions by gallery position, rebuilt in showPicker and read by changeFullImageDetails
     * whenever the visible image changes.
     */
    private var listImageTitles = mutableListOf<String>()
    private var galleryImageUrls = mutableListOf<String>()
    /**
     * These three overlay parts are bound inside showPicker, before the viewer is shown.
     * changeFullImageDetails is only registered as the image-change listener there, so it never
     * runs before they are set.
     */
    private lateinit var detailsFullScreenTextView: TextView
    private lateinit var fullDetailsBtnImageView: ImageView
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>

    /**
     * Keys and values for the maps posted through NotificationCenter; noEmailApp and noBrowserApp
     * are used as both key and value so a listener can test for their presence.
     */
    companion object {
        const val noEmailApp = "noEmailApp"
        const val noBrowserApp = "noBrowserApp"
        const val indexOfImageUrl = "indexOfImageUrl"
        const val imagesString = "imagesString"
        const val imagesTitleString = "imagesTitleString"
    }


    /**
     * Overload taking a plain string URL. It runs the same routing as the WebResourceRequest
     * overload below, except that it has no ".html" branch and its outer catch posts the
     * no-browser notification without the URL. The url!! means a null URL throws here instead of
     * being routed.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Timber.logMessage("toast reform", "shouldOverrideUrlLoading  $url")

        Logger.getLogger(this.javaClass.name)
            .warning("shouldOverrideUrlLoading  $url")

        Timber.logMessage("TimberOut", "shouldOverrideUrlLoading  $url")

        // ACTION_DIAL only opens the dialer with the number filled in; the user must still place
        // the call. If no dialer exists the failure is only logged and the tap is still consumed.
        if (url!!.startsWith("tel:")) {
            val mIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            try {
                activity.startActivity(mIntent)
            } catch (e: ActivityNotFoundException) {
                Timber.logMessage("TimberOut", "ActivityNotFoundException tel $e")
            }
            return true
        }


        if (url.startsWith("mailto:")) {

            Timber.logMessage("TimberOut", "mailto  $url")

            // MailTo.parse splits the link into its recipient, subject, body and cc. Each address
            // is wrapped in a one-element array because the EMAIL and CC extras expect string
            // arrays. When the link has no cc, EXTRA_CC is set to null. The "message/rfc822" type
            // limits the chooser to apps that handle email messages.
            val mt: MailTo = MailTo.parse(url)
            val i = Intent(Intent.ACTION_SEND)
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
            i.putExtra(Intent.EXTRA_TEXT, mt.body)
            i.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
            i.putExtra(Intent.EXTRA_CC, mt.cc?.let { arrayOf(it) })
            i.type = "message/rfc822"
            // NEW_TASK lets the mail app run in its own task, and EXCLUDE_FROM_RECENTS keeps that
            // task out of the recents screen. The same pair of flags is set on every outgoing
            // intent in this class.
            i.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            try {
                activity.startActivity(i)
            } catch (e: ActivityNotFoundException) {

                Timber.logMessage("TimberOut", "ActivityNotFoundException MailToee3 $e")

                Timber.logMessage("toast reform", "no email app installed")

                // Instead of failing silently, a NoEmailAppFound notification is posted so
                // whichever listener is registered can tell the user.
                val notificationInfoMap: HashMap<String, String> = HashMap()
                notificationInfoMap[noEmailApp] = noEmailApp

                NotificationCenter.postNotification(
                    activity,
                    NotificationType.NoEmailAppFound,
                    notificationInfoMap
                )


            }

            return true

        }


        if (url.isNotEmpty()) {
            Timber.logMessage("TimberOut", "$url")

            try {

                if (url.contains("showpic")) {

                    // Stays 0 when no link targets have been collected yet, so the gallery then
                    // opens at its first image.
                    var indexOfUrl = 0

                    // The WebView hands script results back in JSON form, so the collected string
                    // arrives wrapped in double quotes. The two removeAt calls drop the first and
                    // last tokens, which are the pieces holding those quotes. Example: links A
                    // (showpic), B and C (showpic) give the tokens ", A, B, C, ". Removing the
                    // ends leaves A, B, C; the filter below leaves A, C. Tapping C therefore gives
                    // index 1, matching the gallery order.
                    val listImageLong: List<String> = stringToWords(imgLongString)


                    if (listImageLong.isNotEmpty()) {
                        listImageLongUrls = listImageLong as ArrayList<String>

                        listImageLongUrls.removeAt(0)

                        listImageLongUrls.removeAt(listImageLongUrls.size - 1)


                        Timber.logMessage(
                            "TimberOut",
                            "listImageLongUrls" + listImageLongUrls.size
                        )

                        // An explicit MutableIterator is used so entries can be removed while
                        // walking the list without a concurrent-modification error.
                        val regexUrl =
                            listImageLongUrls.iterator() as MutableIterator<String>

                        while (regexUrl.hasNext()) {
                            if (!regexUrl.next().contains("showpic")) {
                                regexUrl.remove()
                            }
                        }

                        for (img in listImageLongUrls) {
                            Timber.logMessage("TimberOut", "listImageLongUrls $img")
                        }
                        indexOfUrl = listImageLongUrls.indexOf(url)

                        Timber.logMessage("TimberOut", "indexOfUrl $indexOfUrl")

                    }

                    // The status bar is darkened to match the full-screen gallery; the gallery's
                    // dismiss listener in showPicker sets it back to white.
                    val color = activity.resources.getColor(R.color.colorBlack, activity.theme)

                    activity.window.statusBarColor = color

                    // indexOfUrl is the index found in the link list, or 0 when no links were
                    // collected. showPicker uses it both as the viewer's start position and to
                    // pick the first caption.
                    showPicker(indexOfUrl)


                } else if (url.contains(".pdf")) {
                    // The browser check is only logged; it does not change which branch runs.
                    Timber.logMessage(
                        "TimberOut",
                        ("" + isBrowserInstalled(url))
                    )


                    // Each file-type branch sends ACTION_VIEW with an explicit MIME type so the
                    // system picks an app registered for that type. If none exists, startActivity
                    // throws ActivityNotFoundException, which the outer catch below turns into a
                    // NoBrowserAppFound notification.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.parse(url),
                        "application/pdf"
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".doc") || url.contains(".docx")) {
                    Timber.logMessage(
                        "TimberOut",
                        "doc $url"
                    )


                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.parse(url),
                        if (url.contains(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword"
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)


                } else if (url.contains(".pdf")) {
                    Timber.logMessage(
                        "TimberOut",
                        ("" + url)
                    )
                    Timber.logMessage(
                        "TimberOut",
                        ("" + isBrowserInstalled(url))
                    )


                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.parse(url),
                        "application/pdf"
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".ppt") || url.contains(".pptx")) {
                    Timber.logMessage(
                        "TimberOut",
                        ("" + url)
                    )

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/vnd.ms-powerpoint")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)


                } else if (url.contains(".xls") || url.contains(".xlsx")) {
                    Timber.logMessage("TimberOut", "Excel ${url}")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/vnd.ms-excel")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)


                } else if (url.contains(".zip") || url.contains(".rar")) {
                    Timber.logMessage("TimberOut", "zip $url")

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/x-wav")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(intent)


                } else if (url.contains(".rtf")) {
                    Timber.logMessage(
                        "TimberOut",
                        ("" + url)
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/rtf")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(intent)


                } else if (url.contains(".wav") || url.contains(".mp3")) {
                    Timber.logMessage(
                        "TimberOut",
                        ("WAV $url")
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "audio/x-wav")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(intent)

                } else if (url.contains(".gif")) {
                    Timber.logMessage(
                        "TimberOut",
                        ("GIF $url")
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "image/gif")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".jpg") || url.contains(".jpeg") || (url.contains(
                        ".png"
                    ))
                ) {
                    Timber.logMessage(
                        "TimberOut",
                        ("JPG " + url)
                    )

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "image/jpeg")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".txt")) {
                    Timber.logMessage(
                        "TimberOut",
                        ("Text $url")
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "text/plain")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)

                } else if (url.contains(".3gp") || url.contains(".mpg") || url.contains(".mpeg") || url.contains(
                        ".mpe"
                    ) || url.contains(".mp4") || url.contains(".avi")
                ) {
                    Timber.logMessage(
                        "TimberOut",
                        ("Video $url")
                    )

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "video/*")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(intent)


                } else if (url.contains("getSBWLeistungenDetails")) {

                    Timber.logMessage(
                        "IAMSERVICES",
                        ("LINK $url")
                    )

                    val intent =
                        Intent(activity, ServiceDetailsMainActivity::class.java)

                    GlobalApplication.servicesTintColor = tintString()

                    intent.putExtra("SERVICES_SINGLE_ITEM_URL", url)

                    val titleServices = mainConfig.titleServices
                    intent.putExtra("NAVIGATION_TITLE", titleServices)

                    if (dashboardSubSingleItem != null) {
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null) {
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("micrositeIsNull", "iSNull")
                    }

                    activity.startActivity(intent)
                } else if (url.contains("getSBWLebenslagenDetails")) {

                    Timber.logMessage(
                        "IAMCircumst",
                        ("LINK $url")
                    )

                    val intent =
                        Intent(activity, CircumstancesDetailsMainActivity::class.java)

                    GlobalApplication.circumstancesTintColor = tintString()

                    val titleCircumstances = mainConfig.titleCircumstances
                    intent.putExtra("NAVIGATION_TITLE", titleCircumstances)

                    intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", url)

                    if (dashboardSubSingleItem != null) {
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null) {
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("micrositeISNull", "name")
                    }


                    activity.startActivity(intent)
                } else {
                    // Links matching no earlier test open in a Custom Tab. If no app can show it,
                    // callNoBrowserAlert posts NoBrowserAppFound together with the URL.
                    try {

                        Timber.logMessage("TimberOut", "teretre $url")

                        val intent = CustomTabsIntent.Builder().build()
                        intent.intent.run {
                            flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        }
                        intent.launchUrl(activity, Uri.parse(url));
                    } catch (e: ActivityNotFoundException) {


                        Timber.logMessage(
                            "TimberOut",
                            "ActivityNotFoundException CustomTabsIntent $e"
                        )

                        callNoBrowserAlert(url)

                    }
                }


            } catch (e: ActivityNotFoundException) {
                Timber.logMessage("TimberOut", "ActivityNotFoundException jjjjjjj  $e")

                val notificationInfoMap: HashMap<String, String> = HashMap()
                notificationInfoMap[noBrowserApp] = noBrowserApp

                NotificationCenter.postNotification(
                    activity,
                    NotificationType.NoBrowserAppFound,
                    notificationInfoMap
                )
            }
            return true
        } else if (url.startsWith("http:") || url.startsWith("https:")) {

            try {
                val intent = CustomTabsIntent.Builder().build()
                intent.intent.run {
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                }
                intent.launchUrl(activity, Uri.parse(url));
            } catch (e: ActivityNotFoundException) {
                Timber.logMessage("TimberOut", "ActivityNotFoundException https $e")
            }

            return true


        }

        // Returning true tells the WebView the navigation was handled, so it never loads the URL
        // itself.
        return true
    }

    /**
     * Picks the colour in priority order. Example: with a sub-module item the result is its
     * subTintcolor; with only a dashboard item, its tintcolor; with neither, AppConfig's default
     * hex string. toString turns each entity value into the string stored on GlobalApplication.
     */
    private fun tintString(): String {

        // sub-module tint first, then the dashboard tint, then the app default
        return if (dashboardSubSingleItem != null) {
            dashboardSubSingleItem!!.subTintcolor.toString()
        } else {

            if (dashboardItem != null) {
                dashboardItem!!.tintcolor.toString()
            } else {
                val config: AppConfig = AppConfig()
                config.defaultTintColorHex
            }
        }
    }


    /**
     * Takes everything after the last dot as the extension and asks Android's MimeTypeMap for the
     * matching type, which is null when the extension is not known. Example: "a.b." splits into a,
     * b and an empty piece; the empty trailing piece is dropped, so "b" is looked up. A URL with
     * no dot is looked up whole.
     */
    private fun getMimeType(url: String): String? {
        val type: String?
        val parts = url.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val extension = parts[parts.size - 1]

        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        return type
    }


    /**
     * Builds an ACTION_VIEW intent for the URL and returns whether the package manager can resolve
     * an activity for it. The result is only ever logged by the callers in this class.
     */
    fun isBrowserInstalled(url: String): Boolean? {

        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)

        return intent.resolveActivity(activity.packageManager) != null
    }


    /**
     * Splits the 'Ü'-joined link string into entries, dropping empty pieces and any entry
     * containing "-small". Example: "ÜaÜb-small.jpgÜ" trims to the same text and splits into "",
     * "a", "b-small.jpg", ""; only "a" survives the filter.
     */
    private fun stringToWords(s: String) = s.trim()
        .splitToSequence('Ü')
        .filter { it.isNotEmpty() && (!it.contains("-small")) }
        .toList()


    /**
     * Request-based overload with the same routing as the string overload above. Its differences:
     * the URL comes from request.url, a ".html" branch opens such links in a Custom Tab before the
     * video and detail-screen tests, and the outer catch passes the URL on through
     * callNoBrowserAlert.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {

        Timber.logMessage("TimberOut", "shouldOvgNextLine449 ")


        // tel and mailto links are handled before the URL is stored below, so neither reaches the
        // substring chain.
        if (request?.url.toString().startsWith("tel:")) {
            val mIntent = Intent(Intent.ACTION_DIAL, Uri.parse(request?.url.toString()))
            try {
                activity.startActivity(mIntent)
            } catch (e: ActivityNotFoundException) {
                Timber.logMessage("TimberOut", "ActivityNotFoundException tel $e")
            }
            return true
        }


        if (request?.url.toString().startsWith("mailto:")) {

            Timber.logMessage("TimberOut", "mailto  ${request?.url.toString()}")

            val mt: MailTo = MailTo.parse(request?.url.toString())
            val i = Intent(Intent.ACTION_SEND)
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(mt.to))
            i.putExtra(Intent.EXTRA_TEXT, mt.body)
            i.putExtra(Intent.EXTRA_SUBJECT, mt.subject)
            i.putExtra(Intent.EXTRA_CC, mt.cc?.let { arrayOf(it) })
            i.type = "message/rfc822"
            i.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            try {
                activity.startActivity(i)
            } catch (e: ActivityNotFoundException) {

                Timber.logMessage("TimberOut", "ActivityNotFoundException MailTo  $e")

                Timber.logMessage("toast reform", "no email app installed")

                val notificationInfoMap: HashMap<String, String> = HashMap()
                notificationInfoMap[noEmailApp] = noEmailApp

                NotificationCenter.postNotification(
                    activity,
                    NotificationType.NoEmailAppFound,
                    notificationInfoMap
                )


            }

            return true

        }


        // Stored once here so the chain below works on a single string instead of converting the
        // request URL on each test.
        val url: String = request?.url.toString()

        if (url.isNotEmpty()) {
            Timber.logMessage("TimberOut", "$url")

            try {
                // Gallery path: the tapped link's position among the collected "showpic" links
                // becomes the start image, using the same trimming and filtering steps traced in
                // the string overload.
                if (url.contains("showpic")) {
                    Timber.logMessage("TimberOut", "contains  showpic")

                    var indexOfUrl = 0

                    val listImageLong: List<String> = stringToWords(imgLongString)


                    if (listImageLong.isNotEmpty()) {
                        listImageLongUrls = listImageLong as ArrayList<String>

                        listImageLongUrls.removeAt(0)

                        listImageLongUrls.removeAt(listImageLongUrls.size - 1)


                        Timber.logMessage("TimberOut", "listImageLongUrls" + listImageLongUrls.size)

                        val regexUrl =
                            listImageLongUrls.iterator() as MutableIterator<String>

                        while (regexUrl.hasNext()) {
                            if (!regexUrl.next().contains("showpic")) {
                                regexUrl.remove()
                            }
                        }

                        for (img in listImageLongUrls) {
                            Timber.logMessage("TimberOut", "listImageLongUrls $img")
                        }
                        indexOfUrl = listImageLongUrls.indexOf(url)

                        Timber.logMessage("TimberOut", "indexOfUrl $indexOfUrl")

                    }

                    val color = activity.resources.getColor(R.color.colorBlack, activity.theme)

                    activity.window.statusBarColor = color

                    showPicker(indexOfUrl)


                } else if (url.contains(".pdf")) {
                    Timber.logMessage(
                        "TimberOut",
                        ("" + isBrowserInstalled(url))
                    )


                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.parse(url),
                        "application/pdf"
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".doc") || url.contains(".docx")) {
                    Timber.logMessage(
                        "TimberOut",
                        "erdocdoc-docx"
                    )

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.parse(url),
                        if (url.contains(".docx")) "application/vnd.openxmlformats-officedocument.wordprocessingml.document" else "application/msword"
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".pdf")) {
                    Timber.logMessage(
                        "TimberOut",
                        ("" + isBrowserInstalled(url))
                    )


                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.parse(url),
                        "application/pdf"
                    )
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".ppt") || url.contains(".pptx")) {
                    Timber.logMessage(
                        "TimberOut",
                        "Powerpoint"
                    )


                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/vnd.ms-powerpoint")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)


                } else if (url.contains(".xls") || url.contains(".xlsx")) {
                    Timber.logMessage(
                        "TimberOut",
                        "Excel"
                    )

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/vnd.ms-excel")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)


                } else if (url.contains(".zip") || url.contains(".rar")) {
                    Timber.logMessage(
                        "TimberOut",
                        "WAV"
                    )

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/x-wav")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(intent)


                } else if (url.contains(".rtf")) {

                    Timber.logMessage("TimberOut", "")

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "application/rtf")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(intent)


                } else if (url.contains(".wav") || url.contains(".mp3")) {

                    Timber.logMessage("TimberOut", "WAV")

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "audio/x-wav")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(intent)

                } else if (url.contains(".gif")) {

                    Timber.logMessage("TimberOut", "GIF")

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "image/gif")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".jpg") || url.contains(".jpeg") || (url.contains(".png"))) {

                    Timber.logMessage("TimberOut", "JPG")

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "image/jpeg")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)
                } else if (url.contains(".txt")) {

                    Timber.logMessage("TimberOut", "Text")

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "text/plain")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS

                    activity.startActivity(intent)

                } else if (url.contains(".html")) {

                    Timber.logMessage("TimberOut", "html")

                    val intent = CustomTabsIntent.Builder().build()
                    intent.intent.run {
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    }
                    intent.launchUrl(activity, Uri.parse(url));


                } else if (url.contains(".3gp") || url.contains(".mpg") || url.contains(".mpeg") || url.contains(
                        ".mpe"
                    ) || url.contains(".mp4") || url.contains(".avi")
                ) {

                    Timber.logMessage("TimberOut", "Video")

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(url), "video/*")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    activity.startActivity(intent)


                } else if (url.contains("getSBWLeistungenDetails")) {

                    Timber.logMessage(
                        "IAMSERVICES",
                        ("LINK $url")
                    )

                    val intent =
                        Intent(activity, ServiceDetailsMainActivity::class.java)

                    GlobalApplication.servicesTintColor = tintString()


                    intent.putExtra("SERVICES_SINGLE_ITEM_URL", url)

                    val titleServices = mainConfig.titleServices
                    intent.putExtra("NAVIGATION_TITLE", titleServices)

                    if (dashboardSubSingleItem != null) {
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null) {
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("micrositeIsNull", "iSNull")
                    }

                    activity.startActivity(intent)


                } else if (url.contains("getSBWLebenslagenDetails")) {

                    Timber.logMessage(
                        "IAMCircumst",
                        ("LINK $url")
                    )

                    val intent =
                        Intent(activity, CircumstancesDetailsMainActivity::class.java)

                    GlobalApplication.circumstancesTintColor = tintString()

                    val titleCircumstances = mainConfig.titleCircumstances
                    intent.putExtra("NAVIGATION_TITLE", titleCircumstances)

                    intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", url)

                    if (dashboardSubSingleItem != null) {
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubSingleItem as Serializable)
                    }
                    intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)

                    if (dashboardMicrositeItem != null) {

                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                    } else {
                        Timber.logMessage("micrositeISNull", "name")
                    }

                    activity.startActivity(intent)
                } else {


                    Timber.logMessage("TimberOut", "eceecece")

                    try {

                        Timber.logMessage("externalBrow4", "ebrowserOpen4")

                        val intent = CustomTabsIntent.Builder().build()
                        intent.intent.run {
                            flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        }
                        intent.launchUrl(activity, Uri.parse(url));
                    } catch (e: ActivityNotFoundException) {


                        Timber.logMessage(
                            "TimberOut",
                            "ActivityNotFoundException CustomTabsIntent  $e"
                        )

                        callNoBrowserAlert(url)

                    }
                }


            } catch (e: ActivityNotFoundException) {
                Timber.logMessage("TimberOut", "ActivityNotFoundException hhhhhhh  $e")

                callNoBrowserAlert(url)

            }
            return true
        } else if (url.isNotEmpty() && url.startsWith("http:") || url.startsWith("https:")) {


            try {
                Timber.logMessage("externalBrow", "ebrowserOpen")

                val intent = CustomTabsIntent.Builder().build()
                intent.intent.run {
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                }
                intent.launchUrl(activity, Uri.parse(url));
            } catch (e: ActivityNotFoundException) {
                Timber.logMessage("TimberOut", "ActivityNotFoundException httpee  $e")

                callNoBrowserAlert(url)

            }


            return true
        }

        return true // then it is not handled by default action

    }

    /**
     * Opens the full-screen gallery at the given position. It splits the '+'-joined sources and
     * captions collected by onPageFinished, sets up Fresco, and builds the viewer with an overlay
     * holding a caption, a caption toggle, a close button and a bottom sheet. The image-change
     * listener keeps the caption in step with the visible image. Status-bar colour is restored on
     * dismiss.
     */
    private fun showPicker(position: Int) {


        // Only the display height is used, to size the caption bottom sheet further down.
        val displaymetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displaymetrics)
        val height = displaymetrics.heightPixels
        val width = displaymetrics.widthPixels

        Timber.logMessage("showPicker()", "")

        // The script result arrives JSON-quoted, so after splitting on '+' the first and last
        // tokens hold the quotes, and the two removeAt calls drop them. Example: two images give
        // the text "+u1+u2+" in quotes, which splits into a quote token, u1, u2 and a quote token;
        // what remains is u1 and u2, the gallery images in page order.
        val listImages: List<String> = stringToWordsPlus(imgString)

        if (listImages.isNotEmpty()) {

            galleryImageUrls = listImages as ArrayList<String>

            galleryImageUrls.removeAt(0)

            galleryImageUrls.removeAt(galleryImageUrls.size - 1)


            Timber.logMessage("TimberOut", "listUrlTest" + galleryImageUrls.size)

            for (url in galleryImageUrls) {
                Timber.logMessage("TimberOut", "listUrlTest $url")
            }

        }

        val listImageTitle: List<String> = stringToWordsPlus(imgTitleString)

        // Captions go through the same split and end-trimming. Their positions in the resulting
        // list are the positions changeFullImageDetails looks up as the user swipes.
        if (listImageTitle.isNotEmpty()) {
            listImageTitles = listImageTitle as ArrayList<String>

            listImageTitles.removeAt(0)

            listImageTitles.removeAt(listImageTitles.size - 1)


            Timber.logMessage("TimberOut", "listImageTitles" + listImageTitles.size)

            if (listImageTitles.isNotEmpty()) {
                for (title in listImageTitles) {
                    Timber.logMessage("TimberOut", "listImageTitles $title")
                }
            }

        }


        // The pipeline is configured for progressive JPEG loading, resizing and rotating of
        // network images, and downsampling, and Fresco is initialised with it on each gallery
        // opening before the viewer loads any images.
        val config = ImagePipelineConfig.newBuilder(activity)
            .setProgressiveJpegConfig(SimpleProgressiveJpegConfig())
            .setResizeAndRotateEnabledForNetwork(true)
            .setDownsampleEnabled(true)
            .build()

        Fresco.initialize(activity, config);
        val builder = ImageViewer.Builder(activity, galleryImageUrls).setStartPosition(position)
            .setImageChangeListener {
                changeFullImageDetails(it)
            }
            .setOverlayView(ImageViewerOverlay(activity))

        // A second overlay instance is created here. This is the one whose views are bound, wired
        // up and passed to the final setOverlayView before show().
        val overlay = ImageViewerOverlay(activity)

        detailsFullScreenTextView = overlay.findViewById<TextView>(R.id.upon_image_view_text)
        fullDetailsBtnImageView = overlay.findViewById<ImageView>(R.id.text_segment_imageView)

        val closeButtonView =
            overlay.findViewById<ImageView>(R.id.close_btn)

        // imageViewer is not yet assigned at this point, but the click can only happen after
        // show() has returned and the field is set.
        closeButtonView.setOnClickListener {
            imageViewer.onDismiss()
        }

        // The first caption is filled only when the start position has one, which prevents an
        // out-of-range read. Later captions are set by changeFullImageDetails.
        if (position < listImageTitles.size) {
            val title = listImageTitles[position]

            overlay.findViewById<TextView>(R.id.upon_image_view_text).text = title
        }

        // A scrolling movement method lets long captions scroll inside the text view.
        overlay.findViewById<TextView>(R.id.upon_image_view_text).movementMethod =
            ScrollingMovementMethod()

        bottomSheetBehavior =
            BottomSheetBehavior.from(overlay.findViewById(R.id.bottom_sheet) as NestedScrollView)


        // The sheet's height is the screen height minus what HelperDate().dpsToPixels returns for
        // 110. For example, if that call returns 330 on a 2000-pixel-tall display, the sheet is
        // 1670 pixels tall. requestLayout makes the new height take effect.
        overlay.findViewById<NestedScrollView>(R.id.bottom_sheet).layoutParams.height =
            height - HelperDate().dpsToPixels(activity, 110)
        overlay.findViewById<NestedScrollView>(R.id.bottom_sheet).requestLayout()

        // The button toggles the caption sheet: any state other than expanded, including hidden or
        // collapsed, expands it, and expanded collapses it.
        overlay.findViewById<ImageView>(R.id.text_segment_imageView).setOnClickListener {

            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }


        // The dismiss listener sets the status bar back to white, undoing the black set just
        // before showPicker was called.
        imageViewer = builder.setOverlayView(overlay)
            .setOnDismissListener {

                Timber.logMessage("listGaso()", "setOnDismissListener")

                val color = activity.resources.getColor(R.color.colorWhite, activity.theme)

                activity.window.statusBarColor = color
            }.show()


    }

    /**
     * Same splitting as stringToWords but on '+', for the source and caption strings; entries that
     * are empty or contain "-small" are removed. Example: "+u1+u2-small+" keeps only u1.
     */
    private fun stringToWordsPlus(s: String) = s.trim()
        .splitToSequence('+')
        .filter { it.isNotEmpty() && (!it.contains("-small")) && (!it.contains("-small")) }
        .toList()


    /**
     * Updates the caption overlay for the image now visible. A non-empty caption at that position
     * shows the toggle button, collapses the sheet and fills the text. An empty caption, a
     * position past the last caption, or no captions at all hides both the button and the sheet.
     */
    private fun changeFullImageDetails(position: Int) {

        if (listImageTitles.isNotEmpty()) {


            if (position < listImageTitles.size) {

                val title = listImageTitles[position]

                if (title.isNotEmpty()) {
                    fullDetailsBtnImageView.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                    detailsFullScreenTextView.text = title
                } else {
                    fullDetailsBtnImageView.visibility = View.INVISIBLE
                    detailsFullScreenTextView.text = ""
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }

            } else {
                fullDetailsBtnImageView.visibility = View.INVISIBLE
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
        } else {
            fullDetailsBtnImageView.visibility = View.INVISIBLE
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }


    }


    /**
     * Sends a NoBrowserAppFound notification whose map carries both the noBrowserApp marker and
     * the URL under "isUrl", so the listener can show a message or pass the link elsewhere.
     */
    private fun callNoBrowserAlert(isUrl: String) {
        val notificationInfoMap: HashMap<String, String> = HashMap()
        notificationInfoMap[noBrowserApp] = noBrowserApp
        notificationInfoMap["isUrl"] = isUrl

        NotificationCenter.postNotification(
            activity,
            NotificationType.NoBrowserAppFound,
            notificationInfoMap
        )
    }

    /**
     * Runs five scripts in the loaded page. The first three only restyle it, so they need no
     * result. The last three read images and links; their callbacks arrive asynchronously, store
     * the results in imgString, imgTitleString and imgLongString, and post one NotificationCenter
     * event each. A "showpic" tap that comes before these callbacks sees the previous page's
     * strings, or empty ones.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        Timber.logMessage("toast reform", "web view load finished SDK_INT")

        Timber.logMessage("TimberOut", "loadfinished SDK_INT ")


        // These two scripts set the body's font family and its WebKit text size adjustment. Both
        // run through evaluateJavascript with a null callback, so any result or error is ignored.
        webViewInner.evaluateJavascript(
            "javascript:window.document.getElementsByTagName('body')[0].style.fontFamily =\\\"-apple-system\\\";",
            null
        )

        webViewInner.evaluateJavascript(
            "javascript:window.document.getElementsByTagName('body')[0].style.webkitTextSizeAdjust='\\(300)%';",
            null
        )

        // Each image is set to the full width of its container with automatic height, so images
        // scale to the WebView's width and keep their aspect ratio.
        webViewInner.evaluateJavascript(
            """
            for (var j=0;j<document.images.length;j++) {
                document.images[j].style.width = '100%';
                document.images[j].style.height = 'auto';
            }
            """, null
        )

        // Collects every img element's src into one string that starts with '+' and has '+' after
        // each entry. Example: two images give "+s1+s2+". showPicker later splits this string to
        // build the gallery list.
        webViewInner.evaluateJavascript(
            """
                (function getImages(){
            var objs = window.document.getElementsByTagName('img');
            var imgScr = '+';
            for(var i=0;i<objs.length;i++){
            imgScr = imgScr + objs[i].src + '+';
            };
            return imgScr;
            })();
            """
        ) { images ->
            Timber.logMessage("TimberOut", "images SDK_INT $images")

            // The callback value is the script result in JSON form, so the stored string still
            // carries the surrounding quotes that showPicker's end-trimming removes.
            imgString = images.toString()

            val notificationInfoMap: HashMap<String, String> = HashMap()
            notificationInfoMap["isSuccess"] = images.toString()

            NotificationCenter.postNotification(
                activity,
                NotificationType.WebViewOnPageFinished,
                notificationInfoMap
            )
        }

        // Builds captions in image order, using '+' as the separator. An image's title attribute
        // is used when it is not empty. Otherwise, if the image's grandparent is a FIGURE whose
        // second child is a FIGCAPTION, that caption's innerHTML is used. Example: a figure
        // holding a link wrapping the image, followed by a figcaption reading "Cap", yields "Cap"
        // for that image.
        webViewInner.evaluateJavascript(
            """
                (function getImagesTitle(){
    var objs = document.getElementsByTagName('img');
    var title = '+';
    for(var i=0;i<objs.length;i++){
		var titleTemp = objs[i].title;

		if ( titleTemp === '' ) {
			var figure = objs[i].parentNode.parentNode;

			if ( typeof figure !== 'undefined' && figure ) {
				var tagName = figure.tagName.toUpperCase();

				if ( tagName === 'FIGURE' ) {

					var figcaption = figure.children[1];

					if ( typeof figcaption !== 'undefined' && figcaption ) {
                        var tagNameCaption = figcaption.tagName.toUpperCase();

                        if ( tagNameCaption === 'FIGCAPTION' ) {

                            titleTemp = figcaption.innerHTML;

                        }


                    }

                }


            }
        }

         title = title + titleTemp + '+';
    };
    return title;

})();
            """

        ) { imagesTitle ->
            Timber.logMessage("TimberOut", "images SDK_INT $imagesTitle")

            // Stored for showPicker, which splits it into listImageTitles when the gallery opens.
            imgTitleString = imagesTitle.toString()

            val notificationInfoMap: HashMap<String, String> = HashMap()
            notificationInfoMap["isTitle"] = imagesTitle.toString()

            NotificationCenter.postNotification(
                activity,
                NotificationType.WebViewOnPageFinishedTitles,
                notificationInfoMap
            )
        }


        // Collects every anchor's href into one string that starts with 'Ü' and has 'Ü' after each
        // entry. A separator other than '+' keeps these link targets apart from the image strings.
        // Only the entries containing "showpic" are used later, to locate the tapped link.
        webViewInner.evaluateJavascript(
            """
                (function getLongImages(){
            var objs = window.document.getElementsByTagName('a');
            var imgScr = 'Ü';
            for(var i=0;i<objs.length;i++){
            imgScr = imgScr + objs[i].href + 'Ü';
            };
            return imgScr;
            })();
            """
        ) { longImages ->
            Timber.logMessage("TimberOut", "images SDK_INT $longImages")

            // Stored for both shouldOverrideUrlLoading overloads, which split it with
            // stringToWords to work out the gallery start index.
            imgLongString = longImages.toString()

            val notificationInfoMap: HashMap<String, String> = HashMap()
            notificationInfoMap["isLongImages"] = longImages.toString()

            NotificationCenter.postNotification(
                activity,
                NotificationType.WebViewOnPageFinishedLongImages,
                notificationInfoMap
            )
        }
    }

}
