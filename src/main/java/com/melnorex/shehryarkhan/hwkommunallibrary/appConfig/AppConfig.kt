package com.melnorex.shehryarkhan.hwkommunallibrary.appConfig

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.text.Spanned
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import java.util.Locale

/**
 * App-wide settings, server URL builders and small shared helpers.
 *
 * Every server URL is `<module url or base_url>&action=<name>&<params>`, where name is the
 * builder's name without "Url" (newsUrl -> news, firmenMarkersUrl -> firmenMarkers). List
 * builders add `start` and `amount` when they are given. unlimitedUrl adds only `start` and
 * `amount` to a URL that already names its action (a filter URL built by a filter screen).
 */
class AppConfig {

    companion object {
        /** Preference key that holds "true" while the user allows the app to use the location. */
        const val USER_LOCATION_FLAG = "USER_LOCATION_FLAG"
    }

    private val resources get() = GlobalApplication.resoursesIn!!
    private val baseUrl: String get() = resources.getString(R.string.base_url)

    // ******** App values
    @get:JvmName("appNameValue")
    var appName: String = ""
        get() = field.ifEmpty { resources.getString(R.string.app_name) }
    var packageName: String = ""

    fun getAppName(): String = appName

    /** The default tint as "#RRGGBB". */
    @get:JvmName("defaultTintColorHexValue")
    val defaultTintColorHex: String
        get() = String.format("#%06X", 0xFFFFFF and resources.getColor(R.color.colorDefaultTint, null))

    fun getDefaultTintColorHex(): String = defaultTintColorHex

    /** Version sent to the push server as framework_version; a change re-registers the device. */
    @get:JvmName("frameworkVersionPushServerValue")
    val frameworkVersionPushServer: String
        get() = resources.getString(R.string.appFrameVersion)

    fun getFrameworkVersionPushServer(): String = frameworkVersionPushServer

    /** true = IMMEDIATE update flow, false = FLEXIBLE. */
    val appUpdateImmediate: Boolean
        get() = resources.getString(R.string.appUpdateImmediate).toBoolean()

    // Salutations as the server sends them in "anrede"
    val genderManString = "Herr"
    val genderWomanString = "Frau"
    val genderBavariaManString = "Herr"
    val genderBavariaWomanString = "Frau"

    // ******** URLs without a module url
    val todayWeatherUrl: String get() = action(baseUrl, "todayWeather")
    fun getWeatherUrl(): String = action(baseUrl, "weather")
    val impressumUrl: String get() = action(baseUrl, "impressum")
    val datenschutzUrl: String get() = action(baseUrl, "datenschutz")

    // ******** Dashboard, settings, push
    fun dashboardContentUrl(url: String) = action(url, "dashboardContent")
    fun newsCategoriesUrl(url: String) = action(url, "newsCategories")
    fun calendarCategoriesUrl(url: String) = action(url, "calendarCategories")
    fun datenschutzMicrositeUrl(url: String) = action(url, "datenschutzMicrosite")
    fun impressumMicrositeUrl(url: String) = action(url, "impressumMicrosite")
    fun maengelmeldungServerUrl(url: String) = action(url, "maengelmeldungServer")

    // ******** Lists with paging
    fun newsUrl(url: String, start: Int? = null, amount: Int? = null) = action(url, "news", start, amount)
    fun calendarUrl(url: String, start: Int? = null, amount: Int? = null) = action(url, "calendar", start, amount)
    fun abfallkalenderUrl(url: String, start: Int? = null, amount: Int? = null) = action(url, "abfallkalender", start, amount)
    fun firmenUrl(url: String, start: Int? = null, amount: Int? = null) = action(url, "firmen", start, amount)
    fun gastronomieUrl(url: String, start: Int? = null, amount: Int? = null) = action(url, "gastronomie", start, amount)
    fun vereinsUrl(url: String, start: Int? = null, amount: Int? = null) = action(url, "vereins", start, amount)
    fun notdiensteUrl(url: String, start: Int, amount: Int) = action(url, "notdienste", start, amount)
    fun serviceLimitUrl(serviceUrl: String, start: Int, count: Int) = action(serviceUrl, "serviceLimit", start, count)
    fun processLimitUrl(url: String, start: Int, amount: Int) = action(url, "processLimit", start, amount)
    fun processBavariaLimitUrl(url: String, start: Int, amount: Int) = action(url, "processBavariaLimit", start, amount)
    fun formulaLimitUrl(url: String, start: Int, amount: Int) = action(url, "formulaLimit", start, amount)
    fun formulaBavariaLimitUrl(url: String, start: Int, amount: Int) = action(url, "formulaBavariaLimit", start, amount)

    /** Pages a URL that already names its action, such as a filter URL. */
    fun unlimitedUrl(serviceUrl: String, unlimitedStart: Int, unlimitedAmount: Int) =
        "$serviceUrl&start=$unlimitedStart&amount=$unlimitedAmount"

    // ******** Map markers and filter categories
    fun firmenMarkersUrl(url: String) = action(url, "firmenMarkers")
    fun firmenFilterUrl(url: String) = action(url, "firmenFilter")
    fun gastronomieMarkersUrl(url: String) = action(url, "gastronomieMarkers")
    fun gastronomieFilterUrl(url: String) = action(url, "gastronomieFilter")
    fun vereinsMarkersUrl(url: String) = action(url, "vereinsMarkers")
    fun vereinsFilterUrl(url: String) = action(url, "vereinsFilter")
    fun notdiensteMarkersUrl(url: String) = action(url, "notdiensteMarkers")
    fun geoMapIMarkersUrl(url: String) = action(url, "geoMapIMarkers")
    fun geoMapIFilterUrl(url: String) = action(url, "geoMapIFilter")
    fun geoMapIIMarkersUrl(url: String) = action(url, "geoMapIIMarkers")
    fun geoMapIIFilterUrl(url: String) = action(url, "geoMapIIFilter")
    fun newsFilterUrl(url: String) = action(url, "newsFilter")
    fun calendarFilterUrl(url: String) = action(url, "calendarFilter")
    fun abfallMuelltypeUrl(url: String) = action(url, "abfallMuelltype")
    fun abfallDistrictUrl(url: String) = action(url, "abfallDistrict")

    // ******** Citizen services (and the Bavarian portal)
    // The filter screens' builders (serviceItemsUrl, processItemsUrl, formulaItemsUrl,
    // circumstancesFilterItemsUrl, employeesBavariaFilterItemsUrl, mitarbeiterFilterItemsUrl) give the
    // list URL back unchanged: the filter screen appends its search to it and sends it bare for "no
    // filter", which the list screen knows by comparing it with its own list URL.
    fun serviceAlphabetsUrl(url: String) = action(url, "serviceAlphabets")
    fun serviceBavariaAlphabetsUrl(url: String) = action(url, "serviceBavariaAlphabets")
    fun serviceItemsUrl(url: String) = url
    fun processAlphabetsUrl(url: String) = action(url, "processAlphabets")
    fun processBavariaAlphabetsUrl(url: String) = action(url, "processBavariaAlphabets")
    fun processItemsUrl(url: String) = url
    fun formulaAlphabetsUrl(url: String) = action(url, "formulaAlphabets")
    fun formulaBavariaAlphabetsUrl(url: String) = action(url, "formulaBavariaAlphabets")
    fun formulaItemsUrl(url: String) = url
    fun circumstancesItemsUrl(url: String) = action(url, "circumstancesItems")
    fun circumstancesBavarianItemsUrl(url: String) = action(url, "circumstancesBavarianItems")
    fun circumstancesFilterItemsUrl(url: String) = url
    fun organisationsMainUrl(url: String) = action(url, "organisationsMain")
    fun organisationsBavariaMainUrl(url: String) = action(url, "organisationsBavariaMain")
    fun employeesBavariaItemUrl(url: String) = action(url, "employeesBavariaItem")
    fun employeesBavariaFilterItemsUrl(url: String) = url
    fun mitarbeiterUrl(url: String) = action(url, "mitarbeiter")
    fun mitarbeiterFilterItemsUrl(urlBase: String) = urlBase

    private fun action(url: String, name: String, start: Int? = null, amount: Int? = null): String {
        val paging = if (start != null && amount != null) "&start=$start&amount=$amount" else ""
        return "$url&action=$name$paging"
    }

    // ******** Texts
    /** One line, e.g. "Hauptstr. 1, 74626 Bretzfeld". */
    fun addressProperString(street: String, plz: String, city: String): String =
        listOf(street, "$plz $city".trim()).filter { it.isNotBlank() }.joinToString(", ")

    /** Street on the first line, postcode and city on the second. */
    fun addressProperStringDetails(street: String, plz: String, city: String): String =
        listOf(street, "$plz $city".trim()).filter { it.isNotBlank() }.joinToString("\n")

    /** The consent text of the defect report, with the town's mail address as a link. */
    fun termsDetailsText(cityName: String, cityEmail: String): Spanned =
        HtmlCompat.fromHtml(
            "${TextUtils.htmlEncode(resources.getString(R.string.termsNoticeDetails))} ${TextUtils.htmlEncode(cityName)} " +
                "(<a href=\"mailto:${TextUtils.htmlEncode(cityEmail)}\">${TextUtils.htmlEncode(cityEmail)}</a>)",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )

    /** A page for a WebView: the server's css and js in the head, the content in the body. */
    fun prepareHTMLContent(js: String?, css: String?, content: String?): String =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>${css ?: ""}</style><script>${js ?: ""}</script></head><body>${content ?: ""}</body></html>"

    fun prepareTwoHTMLContent(js: String?, css: String?, contentOne: String?, contentTwo: String?): String =
        prepareHTMLContent(js, css, (contentOne ?: "") + (contentTwo ?: ""))

    /** Folds umlauts to their base letter for section grouping: 'ä' -> 'a', 'Ö' -> 'o'. */
    fun normalizeSectionChar(c: Char): Char = when (c.lowercaseChar()) {
        'ä', 'à', 'á', 'â' -> 'a'
        'ö', 'ò', 'ó', 'ô' -> 'o'
        'ü', 'ù', 'ú', 'û' -> 'u'
        'é', 'è', 'ê' -> 'e'
        'ß' -> 's'
        else -> c.lowercaseChar()
    }

    fun normalizeSectionCharUppercase(c: Char): Char = normalizeSectionChar(c).uppercaseChar()

    // ******** Screen and resources
    fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels

    fun getScreenWidthAndHeight(activity: Activity): Pair<Int, Int> {
        val metrics = activity.resources.displayMetrics
        Timber.logMessage("screen", "${metrics.widthPixels} x ${metrics.heightPixels}")
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Evaluates a layout size such as "SCREENHEIGHT / 4.5" or "120": numbers, SCREENHEIGHT,
     * SCREENWIDTH (pixels), + - * / and brackets. The result is in whole pixels (truncated).
     */
    fun getScreenDimension(expression: String, activity: Activity): Int {
        val metrics = activity.resources.displayMetrics
        val tokens = Regex("SCREENHEIGHT|SCREENWIDTH|\\d+(\\.\\d+)?|\\.\\d+|[-+*/()]")
            .findAll(expression.uppercase(Locale.ROOT)).map { it.value }.toList()
        var pos = 0
        fun expr(): Double {
            fun factor(): Double {
                val t = tokens.getOrNull(pos++) ?: throw IllegalArgumentException(expression)
                return when (t) {
                    "SCREENHEIGHT" -> metrics.heightPixels.toDouble()
                    "SCREENWIDTH" -> metrics.widthPixels.toDouble()
                    "-" -> -factor()
                    "(" -> expr().also { pos++ }
                    else -> t.toDouble()
                }
            }
            fun term(): Double {
                var v = factor()
                while (tokens.getOrNull(pos) == "*" || tokens.getOrNull(pos) == "/")
                    v = if (tokens[pos++] == "*") v * factor() else v / factor()
                return v
            }
            var v = term()
            while (tokens.getOrNull(pos) == "+" || tokens.getOrNull(pos) == "-")
                v = if (tokens[pos++] == "+") v + term() else v - term()
            return v
        }
        return expr().toInt()
    }

    /** The id of a resource by name, or R.drawable.dummy_empty when there is none. */
    fun getIdFromRes(type: String, context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, type, context.packageName)
        return if (id != 0) id else R.drawable.dummy_empty
    }

    // ******** Location
    fun canGetLocation(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    // ******** Dialogs (safe to call from a network thread)
    fun showCustomDialogForServerError(activity: Activity) {
        val mainConfig = MainConfig()
        showDialog(activity, mainConfig.serverErrorTitle, mainConfig.serverErrorMessage, mainConfig.serverErrorActionTitle)
    }

    /** Location services are off: offers the system location settings. */
    fun showCustomDialogForInnerLocation(activity: Activity) {
        val mainConfig = MainConfig()
        activity.runOnUiThread {
            if (activity.isFinishing) return@runOnUiThread
            AlertDialog.Builder(activity)
                .setTitle(mainConfig.alertLocationServicesTitle)
                .setMessage(mainConfig.alertLocationServicesMessage)
                .setPositiveButton(mainConfig.locationServicesActionTitleOne) { _, _ ->
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton(mainConfig.locationServicesActionTitleTwo, null)
                .show()
        }
    }

    /** A pushed news/event could not be loaded; titleMessage is the fetch's error text. */
    fun showCustomDialogPushNotFound(activity: Activity, titleMessage: String, title: String, message: String) {
        Timber.logMessage("PushNotFound", titleMessage)
        showDialog(activity, title, message, activity.getString(android.R.string.ok))
    }

    private fun showDialog(activity: Activity, title: String, message: String, button: String) {
        activity.runOnUiThread {
            if (activity.isFinishing) return@runOnUiThread
            AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(button, null).show()
        }
    }
}
