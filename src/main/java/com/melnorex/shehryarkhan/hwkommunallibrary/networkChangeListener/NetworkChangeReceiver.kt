/*
 * Reacts to connectivity broadcasts by waiting 1.8 seconds, then probing a host name on a
 * background AsyncTask and handling the answer back on the main thread. On success it posts a
 * weather refresh and an internet-available notification and stores the flag "true". On failure it
 * stores "false" and opens DialogActivity with offline texts from MainConfig. Each broadcast
 * recreates the SharedPreference and starts its own independent check.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogAsActivity.DialogActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.io.IOException
import java.net.InetAddress

class NetworkChangeReceiver : BroadcastReceiver() {
    // lazy: a host may create the manifest's receivers before GlobalApplication.onCreate, when
    // the configs cannot be read yet
    private val config by lazy { AppConfig() }
    /**
     * Assigned at the start of each onReceive and read later by the delayed callback, so it must
     * not be used before the first broadcast.
     */
    lateinit var sharedPreference: SharedPreference

    /**
     * Supplies the title, message and cancel label of the offline dialog; created on first use
     * inside the callback.
     */
    val mainConfig by lazy { MainConfig() }

    override fun onReceive(context: Context, intent: Intent) {
        Timber.logMessage("onReceive", "I am called network")
        sharedPreference = SharedPreference(context)

        // check the connection after a short delay, then notify the listeners or show the offline dialog
        val r = Runnable {
            // Constructing InternetCheck is enough to start it; the lambda runs after
            // doInBackground, on the main thread.
            InternetCheck { internet ->
                Timber.logMessage("Connection", "Is connection enabled?  $internet")
                if (internet) {
                    val internetAvailableInfo = HashMap<String, String>()
                    internetAvailableInfo["INTERNET_AVAILABLE"] = "INTERNET_AVAILABLE"

                    val weatherRefreshInfo = HashMap<String, String>()
                    weatherRefreshInfo["WEATHER_REFRESH"] = "refresh"

                    // The weather refresh is posted before the availability notice, so listeners
                    // receive them in that order.
                    NotificationCenter.postNotification(context,
                        NotificationType.RefreshWeatherCurrent, weatherRefreshInfo)
                    NotificationCenter.postNotification(context, NotificationType.InternetIsAvailable, internetAvailableInfo)
                    Timber.logMessage("NotificationCenter", "InternetIsAvailable")
                    sharedPreference.save("INTERNET_AVAILABLE_FLAG", "true")
                } else {
                    Timber.logMessage("NotificationCenter", "else")
                    sharedPreference.save("INTERNET_AVAILABLE_FLAG", "false")

                    val i = Intent(context, DialogActivity::class.java)
                    // A receiver's context is not an Activity, and starting an activity from such
                    // a context requires a new task.
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    i.putExtra(
                        "DIALOG_ACTIVITY_TITLE",
                        mainConfig.alertInternetBrokenServicesTitle
                    )
                    i.putExtra(
                        "DIALOG_ACTIVITY_DETAILS",
                        mainConfig.alertInternetBrokenServicesMessage
                    )
                    i.putExtra(
                        "DIALOG_ACTIVITY_CANCEL_TEXT",
                        mainConfig.internetBrokenServicesActionTitleTwo
                    )
                    i.putExtra(
                        "DIALOG_ACTIVITY_OK_TEXT",
                        ""
                    )

                    context.startActivity(i)
                }
            }
        }
        // Handler() binds to the calling thread's looper, so the runnable runs on the receiver's
        // thread 1800 ms after the broadcast.
        Handler().postDelayed(r, 1800)

        Timber.logMessage("toast reform", "internet")
        // Only logging depends on the action; the delayed check above is scheduled for every
        // intent received.
        if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
            Timber.logMessage("receiver HANGE", "action")
            Timber.logMessage("receiver", "Sulod sa network 222reciever  0")
        }
    }

    class InternetCheck(private val onInternetChecked: (Boolean) -> Unit) : AsyncTask<Void?, Void?, Boolean>() {

        init {
            // An AsyncTask can be executed only once, so each check needs a new instance.
            execute()
        }

        override fun doInBackground(vararg voids: Void?): Boolean {
            return try {
                // A failed name lookup throws UnknownHostException, an IOException subclass, so it
                // ends in the catch below; isReachable waits up to 5000 ms.
                val address: InetAddress = InetAddress.getByName("google.com")
                val reachable = address.isReachable(5000)
                Timber.logMessage("connection", "connect ")

                // true whenever the check above did not throw
                !java.lang.Boolean.valueOf(reachable).equals("")
            } catch (e: IOException) {
                Timber.logMessage("IOException", "IOException "+ e)
                false
            }
        }

        override fun onPostExecute(internet: Boolean) {
            onInternetChecked(internet)
        }
    }
}
