package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

/**
 * Snackbar callback that logs when the snackbar is dismissed
 */
class SnackBarShowCallback : Snackbar.Callback() {

    /**
     * Runs for every dismissal cause. The event code, such as swipe or timeout, is never checked.
     */
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut" , "onDismissed")

    }
}
