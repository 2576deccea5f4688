package com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

/**
 * Started by SplashScreen; notices when the user swipes the app away from the recent apps and
 * then stops itself.
 */
class OnClearFromRecentService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.logMessage("ClearFromRecentService", "Service Started")
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Timber.logMessage("ClearFromRecentService", "END")
        stopSelf()
    }
}
