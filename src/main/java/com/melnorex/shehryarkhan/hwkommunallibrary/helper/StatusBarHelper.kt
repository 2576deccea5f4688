/*
 * Extension functions on Activity that switch the status bar between light and dark icons. One
 * goes through the AndroidX compat controller and also paints the bar white or black. The other
 * uses the platform WindowInsetsController on API 30 and later, or the legacy systemUiVisibility
 * bit below that, and logs the SDK level through Timber.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowInsetsController

import androidx.core.view.WindowInsetsControllerCompat

/**
 * True sets the light-appearance flag, which means dark icons, over a white bar; false clears that
 * flag and paints the bar black.
 */
fun Activity.setStatusBarHighIconsLight(lightIcons: Boolean) {
    val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)

    if (lightIcons) {
        windowInsetsController.isAppearanceLightStatusBars = true
        window.statusBarColor = Color.WHITE
    } else {
        windowInsetsController.isAppearanceLightStatusBars = false
        window.statusBarColor = Color.BLACK
    }
}
fun Activity.setStatusBarIconsLight(lightIcons: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Timber.logMessage("MajorVersions",""+Build.VERSION.SDK_INT)

        // If the window has no insets controller, the safe call skips the block and nothing
        // changes.
        window.insetsController?.apply {
            if (lightIcons) {
                // With appearance 0 and the light-status-bars mask, only that bit is cleared,
                // which gives light icons; the else branch sets the same bit for dark icons.
                setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            } else {
                setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )

            }
        }
    } else {
        Timber.logMessage("MinorVersions",""+Build.VERSION.SDK_INT)

        val flags = if (lightIcons) {
            0
        } else {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // This assignment changes only the light-status-bar bit and keeps the other
        // systemUiVisibility flags on the decor view.
        window.decorView.systemUiVisibility =
            (window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()) or flags
    }
}
