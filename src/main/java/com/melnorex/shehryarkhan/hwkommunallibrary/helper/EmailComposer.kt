package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

/**
 * Opens the mail app with a new mail to the address; without a mail app it posts
 * NotificationType.NoEmailAppFound so the screen can tell the user.
 */
class EmailComposer {
    fun emailOpenInDefault(context: Context, email: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim()))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.logMessage("EmailComposer", "no email app: $e")
            NotificationCenter.postNotification(context, NotificationType.NoEmailAppFound, hashMapOf("noEmailApp" to "noEmailApp"))
        }
    }
}
