/*
 * Logcat wrapper that writes every message at error level, but only when the running application
 * is flagged debuggable. The flag is read again from the GlobalApplication instance on each call.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.content.pm.ApplicationInfo
import android.util.Log

import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

class Timber {
    companion object {
        // Logs only when the application is debuggable
        fun logMessage(tag: String, message: String) {
            val debuggable: Boolean =
                try {
                    val applicationInfo =
                        GlobalApplication.instance.getApplicationInfo()

                    (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                } catch (e: java.lang.Exception) {
                    // Any exception while reading the application info counts as not debuggable,
                    // so the message is dropped.
                    false
                }

            if(debuggable)
                Log.e(tag,message)
        }
    }
}
