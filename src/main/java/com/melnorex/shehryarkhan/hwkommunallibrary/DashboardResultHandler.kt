/*
 * Routes the String result of a DatabaseService call back into MainActivityLibrary: success logs
 * the data and builds the dashboard layout, while failure logs both messages and opens the
 * internet error dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class DashboardResultHandler(private val library: MainActivityLibrary): DatabaseService.ResultHandler<String> {
    override fun onSuccess(data: String) {
        Timber.logMessage("onSuccessFF", "$data - $data")
        library.setUpDashboardLayout()
    }

    override fun onFailure(titleMessage: String, message: String) {
        Timber.logMessage("onFailureBB", "$titleMessage - $message")
        library.showInternetErrorDialog()
    }
}
