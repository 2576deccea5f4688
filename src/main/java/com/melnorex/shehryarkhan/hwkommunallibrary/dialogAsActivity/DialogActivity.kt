/*
 * Shows a dialog-styled activity whose title, body and two button labels come from four String
 * extras on the launching Intent. onCreate applies the theme, may lock portrait, registers a
 * receiver with NotificationCenter for InternetIsAvailable and then binds the views. onDestroy
 * removes that same receiver. The cancel button and any InternetIsAvailable notification both
 * finish the activity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.dialogAsActivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.util.Locale

class DialogActivity : AppCompatActivity() {
    private val mainConfig = MainConfig()
    private val config: AppConfig = AppConfig()
    private lateinit var sharedPreference: SharedPreference

    private lateinit var titleTextView: TextView
    private lateinit var detailsTextView: TextView
    private lateinit var cancelBtn: TextView
    private lateinit var okBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the window and the
        // inflated layout pick it up.
        setTheme(R.style.DialogActivityTheme)
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView; Android throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_activity)
        // This is a boolean resource, so its value follows the device configuration. True locks
        // the activity to portrait; false leaves the orientation alone and only logs.
        val portrait = this.resources.getBoolean(R.bool.portrait_only) // Take it from resource
        if (portrait) {
            Timber.logMessage("deviceInfo= Phone", "256 " + this@DialogActivity::class.java.name)
            this@DialogActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            Timber.logMessage("deviceInfo= Tablet", "256  " + this@DialogActivity::class.java.name)
        }
        // The receiver is a property initializer, so it already exists here even though it is
        // declared further down. The same instance is handed to removeObserver in onDestroy.
        NotificationCenter.addObserver(this, NotificationType.InternetIsAvailable, internetAvailableResponseReceiver)
        initView()
    }

    private fun initView() {
        // sharedPreference is lateinit and is read inside the receiver, so it has to be assigned
        // before a notification is handled.
        sharedPreference = SharedPreference(this)
        titleTextView = findViewById(R.id.dialog_activity_title_textView)
        detailsTextView = findViewById(R.id.dialog_activity_details_textView)
        cancelBtn = findViewById(R.id.dialog_activity_cancel_button)
        okBtn = findViewById(R.id.dialog_activity_ok_button)

        cancelBtn.setTextColor(DefaultConfig.defaultTintColor)
        okBtn.setTextColor(DefaultConfig.defaultTintColor)
        cancelBtn.setOnClickListener {
            Timber.logMessage("cancelBtn", "cancelBtn ")
            finish()
        }
        okBtn.setOnClickListener {
            Timber.logMessage("okBtn", "okBtn ")
        }


        // Each of the four extras must be present as a String. If the extras or a key are missing,
        // casting null to String throws and onCreate fails.
        titleTextView.text = intent.extras?.get("DIALOG_ACTIVITY_TITLE") as String
        detailsTextView.text = intent.extras?.get("DIALOG_ACTIVITY_DETAILS") as String
        // Labels are upper-cased with the default locale, so for example "cancel" is shown as
        // "CANCEL".
        cancelBtn.text =
            (intent.extras?.get("DIALOG_ACTIVITY_CANCEL_TEXT") as String).uppercase(Locale.getDefault())
        okBtn.text =
            (intent.extras?.get("DIALOG_ACTIVITY_OK_TEXT") as String).uppercase(Locale.getDefault())

    }


    /**
     * Finishes the activity on every InternetIsAvailable notification. The stored
     * INTERNET_AVAILABLE_FLAG value only decides whether it is logged first.
     */
    private val internetAvailableResponseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG") != null) {
                val isInternetAvailableFlag =
                    sharedPreference.getValueString("INTERNET_AVAILABLE_FLAG")!!
                Timber.logMessage("onReceive", "isInternetAvailableFlag $isInternetAvailableFlag")
                finish()
            } else {
                finish()
            }

        }
    }

    /**
     * Unregisters the receiver added in onCreate so that it does not stay registered after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("onDestroy", "onDestroy ")
        NotificationCenter.removeObserver(
            this, internetAvailableResponseReceiver
        )
    }


}
