package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Base of the app's screens: locks portrait when the resource portrait_only is true.
 */
open class BaseActivityOrientation : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
