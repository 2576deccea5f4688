/*
 * Snackbar callback whose only reaction to dismissal is a log line.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class OnRequestPermissionsResultSnackbarCallback : Snackbar.Callback() {

    /**
     * The event code saying how the snackbar was dismissed is not read.
     */
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }
}
