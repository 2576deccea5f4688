/*
 * Shows the launch screen, reads the module_name and item_url extras from the starting Intent,
 * starts OnClearFromRecentService, broadcasts to NetworkChangeReceiver and updates a first-launch
 * flag. After the delay from R.integer.splash_milli_sec_duration it starts MainActivityLibrary
 * with both values and then finishes itself. moduleName and itemUrl carry the extras from the
 * reading loop to the forwarded Intent, and stay empty when absent.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.OnClearFromRecentService
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.NetworkChangeReceiver
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

open class SplashScreen : BaseActivityOrientation() {
    private var resultIntent: Intent? = null
    private var sharedPreference: SharedPreference? = null
    private var moduleName = ""
    private var itemUrl = ""

    companion object {
        const val MODULE_NAME = "module_name"
        const val ITEM_URL = "item_url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.logMessage("evrevcerv", "Splash Screen")

        sharedPreference = SharedPreference(this)

        if (intent.extras != null) {
            System.currentTimeMillis()
            // Each extra is read with getString and logged, and only MODULE_NAME and ITEM_URL are
            // kept.
            for (key in intent.extras!!.keySet()) {
                val value = intent.extras!!.getString(key)
                Timber.logMessage("tagii", "Key: $key Value: $value")

                // The !! needs these keys to hold non-null String values, because getString
                // returns null for a non-String value and the activity would then throw.
                if (key ==  MODULE_NAME)
                    moduleName = value!!
                if (key ==  ITEM_URL)
                    itemUrl = value!!
            }
        } else {
            Timber.logMessage("tagii", "nothing")
        }

        //Start background service for CLEAR FROM RECENT EVENT
        val backgroundIntent = Intent(baseContext, OnClearFromRecentService::class.java)
        startService(backgroundIntent)

        //Notify the NetworkChangeReceiver
        sendBroadcast(Intent(this, NetworkChangeReceiver::class.java))

        //First time launching check
        val prefs = getSharedPreferences("MY_PREFS_FILE", MODE_PRIVATE)
        // A missing flag reads as true, so the first run logs First time and stores false.
        if (prefs.getBoolean("FIRST_LAUNCH", true)) {
            Timber.logMessage("Comments", "First time")
            prefs.edit().putBoolean("FIRST_LAUNCH", false).apply()
        } else {
            Timber.logMessage("Comments", "not First time")
        }

        val intent = Intent(this, MainActivityLibrary::class.java)
        intent.putExtra(MODULE_NAME, moduleName)
        intent.putExtra(ITEM_URL, itemUrl)

        // Both runnables use the same delay, and this one is posted first, so the activity starts
        // before finish runs.
        Handler().postDelayed({
            startActivity(intent)
        }, resources.getInteger(R.integer.splash_milli_sec_duration).toLong())

        Handler().postDelayed({
            finish()
        }, resources.getInteger(R.integer.splash_milli_sec_duration).toLong())
    }
}
