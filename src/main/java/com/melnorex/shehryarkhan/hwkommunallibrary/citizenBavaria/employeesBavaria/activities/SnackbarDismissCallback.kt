/*
 * Snackbar callback that only logs when a snackbar is dismissed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

/*This is the Dismiss callback for the Snackbar*/
class SnackbarDismissCallback: Snackbar.Callback() {

    /**
     * The snackbar and the dismissal event code are not used; only a log line is written.
     */
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }

}
