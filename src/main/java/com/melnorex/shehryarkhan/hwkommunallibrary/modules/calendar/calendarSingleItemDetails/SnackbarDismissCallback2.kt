/*
 * Snackbar callback that logs on dismissal and ignores both the snackbar passed in and the
 * dismissal event code.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class SnackbarDismissCallback2 : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }
}
