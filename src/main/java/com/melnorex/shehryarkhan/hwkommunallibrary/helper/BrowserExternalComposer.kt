package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

/**
 * Opens a link in the default browser; without a browser it posts
 * NotificationType.NoBrowserAppFound so the screen can tell the user.
 */
class BrowserExternalComposer {
    fun browserOpenInDefault(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.logMessage("BrowserExternalComposer", "no browser app: $e")
            NotificationCenter.postNotification(context, NotificationType.NoBrowserAppFound, hashMapOf("noBrowserApp" to "noBrowserApp"))
        }
    }
}
