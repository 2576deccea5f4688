/*
 * Handles the service filter database result. Both outcomes log, ask the activity to dismiss its
 * loading view with 1500 and a tag, and stop the swipe refresh spinner.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class ServiceFilterResultHandler constructor(private val activity: ServicesBavariaMainActivity) :
    DatabaseService.ResultHandler<String> {
    override fun onSuccess(data: String) {

        Timber.logMessage("onSuccessFilter", data)
        activity.dismissLoadingView(1500.toLong(), "fetchJson_ForFilter")
        // Clearing isRefreshing ends the pull-to-refresh indicator once the filter call has
        // answered.
        activity.swipeToRefreshLayout.isRefreshing = false
    }

    override fun onFailure(titleMessage: String, message: String) {

        Timber.logMessage("onFailureFilter", message)
        // This path passes a different tag from the success path.
        activity.dismissLoadingView(1500.toLong(), "fetchJson_ForFilterFail")

        activity.swipeToRefreshLayout.isRefreshing = false
    }
}
