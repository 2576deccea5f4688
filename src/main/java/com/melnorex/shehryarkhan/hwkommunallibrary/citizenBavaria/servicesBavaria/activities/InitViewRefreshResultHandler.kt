/*
 * Handles the result of the initial view refresh database call. Success and failure each log the
 * payload, then call dismiss on the activity's hud in a loop.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class InitViewRefreshResultHandler constructor(private val activity: ServicesBavariaMainActivity) :
    DatabaseService.ResultHandler<String> {

    override fun onSuccess(data: String) {
        Timber.logMessage("onSuccessRefresh", data)
        // 0..4 is inclusive, so dismiss is called five times; the safe call skips each pass while
        // hud is null.
        for (i in 0..4) {
            Timber.logMessage("loadingViewDismiss", "DismissOnIteration " + i)
            activity.hud?.dismiss()
        }
    }

    override fun onFailure(titleMessage: String, message: String) {
        Timber.logMessage("onFailureRefresh", message)
        for (i in 0..4) {
            Timber.logMessage("loadingViewDismiss", "DismissOnIteration " + i)
            activity.hud?.dismiss()
        }
    }
}
