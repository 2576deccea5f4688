/*
 * Wraps LocalBroadcastManager. Each NotificationType's name is the broadcast action, so an
 * observer gets only the posts of the types it registered for.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * In-process notifications between screens. A posted map arrives as string extras of the Intent
 * that the observer's onReceive gets.
 */
object NotificationCenter {

    fun addObserver(context: Context, type: NotificationType, observer: BroadcastReceiver) {
        // Registering one receiver for several types adds one filter per type, and removeObserver
        // drops all of them.
        LocalBroadcastManager.getInstance(context).registerReceiver(observer, IntentFilter(type.name))
    }

    fun removeObserver(context: Context, responseHandler: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(responseHandler)
    }

    /**
     * Null values are put as null String extras. The broadcast reaches only receivers in this
     * process.
     */
    fun postNotification(context: Context, type: NotificationType, map: Map<out String?, String?>) {
        val intent = Intent(type.name)
        for ((key, value) in map) intent.putExtra(key, value)
        // sendBroadcast returns at once, and the receivers run later on the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
