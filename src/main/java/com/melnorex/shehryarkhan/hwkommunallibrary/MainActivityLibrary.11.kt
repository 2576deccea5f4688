package com.melnorex.shehryarkhan.hwkommunallibrary

import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.todayWeather.TodayWeatherModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationsServerPost.NotificationsFirstLaunchToServer
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

open class MainActivityLibrary: BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    companion object

    private val mainConfig = MainConfig()
    private val helper = HelperDate()
    private val config = AppConfig()

    lateinit var sharedPreference: SharedPreference

    // Wetter
    private lateinit var todayDateTextView: TextView
    private lateinit var todayIconTextView: TextView
    private lateinit var todayTempTextView: TextView
    private var todayWeatherIcon: String = ""
    private var todayWeatherTemp: String = ""
    private lateinit var dashboardWeatherRelativeLayout: RelativeLayout
    private lateinit var dashboardWeatherProgressBar: ProgressBar
    private lateinit var dashboardWeatherRefreshIcon: ImageView

    private var progressBarLoadVisibility: Boolean = false
    private var refreshErrorIconVisible: Boolean = false
    private lateinit var hud: KProgressHUD
    private val clientBWeather: OkHttpClient

    // Wetter exchange basecolor url
    private fun exchangeBaseColorUrl(url: String, color: String): String = if (url.contains("&baseColor")) {
        // Every "#" is removed, not just the leading one, so the value is passed without the hex
        // prefix.
        val lastPart = when(color.startsWith("#")){
            true -> color.replace("#", "")
            false -> color
        }

        url.replace("&baseColor=[^&]*".toRegex(),"") + "&baseColor=" + lastPart
    } else {
        url
    }

    // set On Dashboard
    fun setUpdateHeader(progressBarVisibility: Boolean, todayWeatherIconString: String, todayWeatherTempString: String, refreshErrorIconVisibleValue: Boolean) {
        progressBarLoadVisibility = progressBarVisibility
        todayWeatherIcon = todayWeatherIconString
        todayWeatherTemp = todayWeatherTempString
        refreshErrorIconVisible = refreshErrorIconVisibleValue
    }

    fun setOnlyProgress(progressBarVisibility: Boolean, refreshErrorIconVisibleValue: Boolean) {
        progressBarLoadVisibility = progressBarVisibility
        refreshErrorIconVisible = refreshErrorIconVisibleValue
    }

    // Error Icon
    fun dashboardHeaderReviseNotify() {
        if (refreshErrorIconVisible) {
            dashboardWeatherRefreshIcon.visibility = View.VISIBLE
        } else {
            dashboardWeatherRefreshIcon.visibility = View.GONE
        }

        if (progressBarLoadVisibility) {
            dashboardWeatherProgressBar.visibility = View.VISIBLE
        } else {
            dashboardWeatherProgressBar.visibility = View.GONE
        }

        Timber.logMessage("AgaintodayWeatherIcon", todayWeatherIcon.toString())
        Timber.logMessage("AgaintodayWeatherTemp", todayWeatherTemp.toString())

        todayIconTextView.text = todayWeatherIcon
        todayTempTextView.text = todayWeatherTemp

        //for dateTimeShownorHide
        val isShowInTop = GlobalApplication.resoursesIn!!.getString(R.string.wetter_module_top_in_dashboard_hide_flag).toBoolean()
        val isShowDateInTop = GlobalApplication.resoursesIn!!.getString(R.string.wetter_date_module_top_in_dashboard_hide_flag).toBoolean()

        if (isShowInTop) {
            if (isShowDateInTop) {
                todayDateTextView.text = ""
            } else {
                todayDateTextView.text = helper.todayDateWithDay()
                todayDateSet()
            }
        } else {
            // This path rewrites the temperature with a degree suffix, replacing the raw value set
            // just above.
            setTextViews()
        }
    }

    private fun setTextViews() {
        // date
        try {
            todayDateTextView.text = helper.todayDateWithDay()
            // "12.5" becomes "12.5°c". An empty temperature is left without the suffix.
            if (todayWeatherTemp.isNotEmpty()) {
                todayTempTextView.text = "$todayWeatherTemp" + "\u00B0" + "c"
            }
            todayIconTextView.text = todayWeatherIcon
        } catch (e: Exception) {
            Timber.logMessage("e", e.printStackTrace().toString())
        }
        todayDateSet()
    }

    private fun todayDateSet() {
        // Spacing is in ems, so 0.2 is one fifth of the text size.
        todayDateTextView.letterSpacing = (0.2).toFloat()
    }

    private fun todayTempJsonFetch() {
        Timber.logMessage("todayTempJsonFetch", "todayTempJsonFetchCalled")

        val hideFlag = getString(R.string.wetter_module_top_in_dashboard_hide_flag)

        // When the flag is true, no request is made and the header keeps its current state.
        if (hideFlag.toBoolean()) {
            Timber.logMessage("wetterHideFlag", getString(R.string.wetter_module_top_in_dashboard_hide_flag))
        } else {
            // The progress bar is shown before the request is queued. The callbacks below clear it
            // only after a parsed response.
            setOnlyProgress(true, false)
            dashboardHeaderReviseNotify()

            val wetterTodayURLForNormal = config.todayWeatherUrl

            Timber.logMessage("WetterTodayOriginal", wetterTodayURLForNormal.toString())

            val request = Request.Builder()
                .addHeader("X-App-Version", mainConfig.appFrameVersion)
                .url(wetterTodayURLForNormal)
                .build()

            // Both callbacks run on an OkHttp worker thread, not the main thread.
            clientBWeather.newCall(request).enqueue(object : Callback {

                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.logMessage("TimberOut", "failed")
                    showInternetErrorDialog()
                    dashboardWeatherRelativeLayout.isEnabled = false
                }

                override fun onResponse(call: Call, response: Response) {
                    // A response with no body returns without touching the views.
                    val body = response.body?.string() ?: return

                    val gson = GsonBuilder().create()

                    try {
                        // A body that starts with "<" is treated as an HTML error page, not
                        // weather JSON.
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(this@MainActivityLibrary)
                        } else {
                            Timber.logMessage("body", body.toString())
                            Timber.logMessage("bodyIn", body.toString())

                            // Gson returns null for an empty body, so that case returns quietly.
                            val todayWeatherModel = gson.fromJson(body.toString(), TodayWeatherModel::class.java) ?: return

                            Timber.logMessage("checkTod", todayWeatherModel.items.temperatur.aktuell.toString())
                            Timber.logMessage("icon", todayWeatherModel.items.wetter.icon)

                            todayWeatherTemp = todayWeatherModel.items.temperatur.aktuell.toString()
                            todayWeatherIcon = todayWeatherModel.items.wetter.icon

                            try {
                                // The fields are set on the worker thread, but the views are
                                // updated only inside runOnUiThread.
                                runOnUiThread {
                                    setUpdateHeader(false, todayWeatherIcon, todayWeatherTemp, false)
                                    setOnlyProgress(false, false)
                                    dashboardHeaderReviseNotify()

                                    dashboardWeatherRelativeLayout.isEnabled = true
                                }
                            } catch (e: Exception) {
                                Timber.logMessage("e", e.printStackTrace().toString())
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        showInternetErrorDialog()
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            })
        }
    }

    private fun progressLoadingView() {
        // The HUD shows at once and can be dismissed with back. The reference is kept in hud.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()
    }

    // Server Registration For Framework Version 2 For Push Notifications
    internal fun firstLaunchPushServer() {

        Timber.logMessage("firstLaunchPushServer", "MainActvitx")

        // A missing or different stored version triggers a post. A matching version does nothing
        // here.
        if (sharedPreference.getValueString("PUSH_SERVER_VERSION_TWO") != null) {
            if (sharedPreference.getValueString("PUSH_SERVER_VERSION_TWO") == config.frameworkVersionPushServer) {
                Timber.logMessage("CommentsMainActivity432", "This frame work is V2 already")

            } else {
                NotificationsFirstLaunchToServer(this).pushServerPostRequest()

                Timber.logMessage(
                    "versionExchangeOLD",
                    "ThisOLDFrame: " + sharedPreference.getValueString("PUSH_SERVER_VERSION_TWO")
                )
                Timber.logMessage("versionExchange", "TheNewFrameworkIs: " + config.frameworkVersionPushServer)
            }
        } else {
            NotificationsFirstLaunchToServer(this).pushServerPostRequest()
            Timber.logMessage("CommentsMainActivity12", "This frame work is shifted from V1 to V2")

        }

        // This check is separate from the one above and defaults to true when unset. On a first
        // launch with no stored version, two posts are sent.
        if (sharedPreference.getValueBoolien("PUSH_SERVER_FIRST", true)) {
            Timber.logMessage("Comments", "FirstPushServerLaunch")
            NotificationsFirstLaunchToServer(this).pushServerPostRequest()
        } else {
            Timber.logMessage("Comments", "NOTFirstPushServerNotLaunch")
        }
    }

    // Android Version related
    open fun getSDKCodeName(): String {
        // Reflection lists the public constants of VERSION_CODES in no guaranteed order.
        val fields = Build.VERSION_CODES::class.java.fields

        var codeName = ""
        for (field in fields) {
            val fieldName = field.name
            var fieldValue = -1

            try {
                // The fields are static, so the instance argument is ignored.
                fieldValue = field.getInt(Any())
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            // There is no break, so the last field matching SDK_INT wins. If none matches, the
            // result is "".
            if (fieldValue == Build.VERSION.SDK_INT) {
                codeName = fieldName
            }
        }
        return codeName
    }

    fun currentVersion(): String {

        // The regex keeps "major.minor", so "8.1.0" becomes 8.1. A release with no dot, such as
        // "11", stays as is and gives 11.0. A non-numeric release throws NumberFormatException.
        val version = Build.VERSION.RELEASE.replace("(\\d+[.]\\d+)(.*)".toRegex(), "$1").toDouble()
        var strVersion = "Unsupported"

        if (version >= 4.1 && version < 4.4)
            strVersion = "Jelly Bean"
        else if (version < 5.0)
            strVersion = "Kit Kat"
        else if (version < 6.0)
            strVersion = "Lollipop"
        else if (version < 7.0)
            strVersion = "Marshmallow"
        else if (version < 8.0)
            strVersion = "Nougat"
        else if (version < 9.0)
            strVersion = "Oreo"

        // "11" yields "Unsupported v11.0, API Level: " followed by SDK_INT.
        return strVersion + " v" + version + ", API Level: " + Build.VERSION.SDK_INT
    }
}
