/*
 * Receives the result of the alphabet selection database call for ServicesBavariaMainActivity.
 * Both outcomes log the message, then ask the activity to dismiss its loading view with the value
 * 900 and the same tag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class AlphabetSelectResultHandler constructor(private val activity: ServicesBavariaMainActivity) :
    DatabaseService.ResultHandler<String> {
    override fun onSuccess(data: String) {
        Timber.logMessage("onSuccessAlphabet", data)
        activity.dismissLoadingView(900.toLong(), "jsonSelect_AlphabetFunc")
    }

    /**
     * Failure ends exactly like success, so the loading view is dismissed whichever way the call
     * ends.
     */
    override fun onFailure(titleMessage: String, message: String) {
        Timber.logMessage("onFailureAlphabet", message)
        activity.dismissLoadingView(900.toLong(), "jsonSelect_AlphabetFunc")
    }
}
