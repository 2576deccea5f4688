/*
 * Snackbar callback that only writes a TimberOut log line when a snackbar is dismissed, whatever
 * the event.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class SnackbarDismissCallback : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }
}
