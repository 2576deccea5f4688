package com.melnorex.shehryarkhan.hwkommunallibrary

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.webkit.URLUtil
import androidx.core.app.NotificationManagerCompat
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationsServerPost.NotificationsFirstLaunchToServer
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset
import java.util.Random

/**
 * Base screen that handles the results of the location (1234) and notification (112) permission
 * requests and posts to the push server.
 */
open class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    private var mLocationPermissionsGranted: Boolean = false
    private var mNotificationPermissionsGranted: Boolean = false
    private val config = AppConfig()

    companion object

    // <RequestPermissionOnResult>
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult:")
        when (requestCode) {
            // location permission request
            1234 -> {

                // Starts false so that an empty grantResults, which the platform delivers when the
                // request is cancelled, leaves location unavailable.
                mLocationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        // Having the permission is not enough; the flag is set only when
                        // config.canGetLocation also agrees.
                        if (config.canGetLocation(this)) {
                            mLocationPermissionsGranted = true
                            getMyLocation()
                        }
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            // The notification step follows the location result after 200 ms,
                            // whether location was granted or denied.
                            Handler().postDelayed({
                                // Above S_V2 (API 33 and later) notifications need a runtime
                                // permission. Below that, only the current enabled state is read
                                // and logged.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                                    requestForPushNotification()
                                } else {
                                    val isNotificationsEnabledBelow33 =
                                         isNotificationsEnabled()

                                    Timber.logMessage("isNotificationsEnabledBelow33", isNotificationsEnabledBelow33.toString())

                                }
                            }, 200)

                        }

                    } else {
                        mLocationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not")
                        locationSavedFalse()
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            Handler().postDelayed({
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                                    requestForPushNotification()
                                } else {

                                    val isNotificationsEnabledBelow33 =
                                         isNotificationsEnabled()

                                    Timber.logMessage("isNotificationsEnabledBelow33", isNotificationsEnabledBelow33.toString())


                                }
                            }, 200)
                        }

                    }
                }
            }
            // notification permission request
            112 -> {
                // Reset first so that a cancelled request with an empty grantResults counts as not
                // granted.
                mNotificationPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED
                    ) {

                        // Stores what the system reports as enabled, not just the grant result.
                        GlobalApplication.setNotificationStateFlag(
                             NotificationManagerCompat.from(this).areNotificationsEnabled()
                        )
                        Timber.logMessage("onRequestPermissionsResultFirstScreen?",
                             NotificationManagerCompat.from(this).areNotificationsEnabled().toString())
                        // The first-launch server post is sent only when the notification
                        // permission is granted.
                        NotificationsFirstLaunchToServer(this).pushServerPostRequest()

                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mNotificationPermissionsGranted = true
                    } else {
                        GlobalApplication.setNotificationStateFlag(
                             NotificationManagerCompat.from(this).areNotificationsEnabled()
                        )

                        mNotificationPermissionsGranted = false
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not")
                    }
                }
                return
            }
            else -> {
                return
            }
        }
    }

    //</RequestPermissionOnResult>

    // <validation>
    open fun IsValidUrl(urlString: String?): Boolean {
        return try {
            URL(urlString)
            // All three checks must pass; a string the URL constructor rejects returns false
            // instead of throwing.
            URLUtil.isValidUrl(urlString) && Patterns.WEB_URL.matcher(urlString).matches()
        } catch (e: MalformedURLException) {
            false
        }
    }


    private fun showToast(context: Context, str: String) {
    }

    fun generateUniqueID(): Int {
        val random = Random()
        val timeInMillis: Long = System.currentTimeMillis()
        // timeInMillis % 10000000 is 0..9,999,999 and the random part is 0..999, so the sum is at
        // most 10,000,998 and fits in an Int. For example, a remainder of 1,234,567 plus 42 gives
        // 1,234,609.
        return (random.nextInt(1000) + (timeInMillis % 10000000)).toInt()
    }

    //</validation>

    //need to work on leaks
    class MyNetworkTask(activity: Activity) :
        AsyncTask<String, Void, String>() {
        var mWeakActivity: Activity

        init {
            mWeakActivity = activity
        }


        /**
         * Returns "true" on any failure, or else the server's boolean "error" field as text.
         */
        override fun doInBackground(vararg urls: String): String {

            // Defaults to failure, so an empty or unparsable reply still reports "true".
            var error = "true"
            var con: HttpURLConnection? = null
            var json = ""
            try {
                Timber.logMessage("urls[0]", urls[0])
                // The request body comes from the first argument; calling with no arguments
                // throws, and the outer catch returns "true".
                var wBody = urls[0]
                val config = MainConfig()
                val pushServerUrllink = config.pushServerUrl

                val pushUrl =
                    URL(pushServerUrllink)
                con = pushUrl.openConnection() as HttpURLConnection
                con.setRequestMethod("POST")
                con.setDoOutput(true)

                val os: OutputStream = con.outputStream
                val input: ByteArray = wBody.toByteArray(Charset.forName("UTF-8"))
                os.write(input)
                // Reading inputStream sends the request. An error status makes it throw, and the
                // outer catch then returns "true".
                con.inputStream
                val responseCode: Int =
                    con.responseCode // gets the server response code first
                val inputStream: InputStream? = if (responseCode == 200) {
                    con.inputStream
                } else {
                    con.errorStream
                }

                try {
                    val reader = BufferedReader(
                        InputStreamReader(inputStream, "UTF-8"),
                        8
                    )

                    val builder = StringBuilder()
                    var line: String?
                    while ((reader.readLine().also { line = it }) != null
                    ) {

                        builder.append(
                            """
                ${line}
                
                """.trimIndent()
                        )
                    }
                    inputStream?.close()
                    json = builder.toString()

                    Timber.logMessage("JSON", json)
                } catch (e: Exception) {
                    Timber.logMessage("Buffer Error", "Error converting result $e")
                }
                // An empty body skips parsing and leaves error as "true".
                if (json != "") {
                    try {
                        val status =
                            JSONObject(json)

                        Timber.logMessage("PushResponse", status.toString(2))
                        Timber.logMessage(
                            "PushErrorValue",
                            status.getBoolean("error").toString()
                        )

                        // A missing or non-boolean "error" key throws JSONException, which is
                        // caught below, so the result stays "true".
                        error = status.getBoolean("error").toString()

                    } catch (e: Throwable) {
                        Timber.logMessage("PushresFai", "Could not parse malformed JSON: \"$json\"")
                    }

                }
                return error
            } catch (e: Exception) {
                Timber.logMessage("Server", "exception: $e")
                return "true"
            }
        }

        override fun onPostExecute(result: String) {
            try {


                Timber.logMessage("PusnPostExecute", result)
                // Only the exact strings "true" and "false" are acted on; any other result changes
                // no flag.
                if (result ==  "true") {
                    Timber.logMessage("FailPush", result)
                    GlobalApplication.setPushServerSuccessFlag(false)
                    // The listener runs only on failure. If it is unset, the NullPointerException
                    // is caught and logged below.
                    GlobalApplication.listenerPushResponse!!.invoke()

                } else if (result == "false") {
                    Timber.logMessage("SuccessPushed", "true")
                    GlobalApplication.setPushServerSuccessFlag(true)


                }
            } catch (e: Exception) {
                Timber.logMessage("Exception", result  )

            }
        }

    }

}
