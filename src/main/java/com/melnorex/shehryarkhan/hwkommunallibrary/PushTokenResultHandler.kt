/*
 * Handles the reply to a push-token DatabaseService call: success logs the data and hands control
 * to library.firstLaunchPushServer, while failure records a flag instead.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class PushTokenResultHandler(private val library: MainActivityLibrary): DatabaseService.ResultHandler<String> {
    override fun onSuccess(data: String) {
        Timber.logMessage("onSuccess2firebaseToken", data.toString())
        library.firstLaunchPushServer()
    }

    override fun onFailure(titleMessage: String, message: String) {
        // On failure PUSH_SERVER_FIRST is still stored as true, before the message is logged.
        library.sharedPreference.save("PUSH_SERVER_FIRST", true)
        Timber.logMessage("onFailure2firebaseToken", message.toString())
    }
}
