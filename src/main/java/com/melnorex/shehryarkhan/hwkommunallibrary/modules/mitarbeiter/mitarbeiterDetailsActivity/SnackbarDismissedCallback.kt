/*
 * Snackbar callback that logs "onDismissed" under the "TimberOut" tag whenever the snackbar
 * closes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterDetailsActivity

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

internal class SnackbarDismissedCallback : Snackbar.Callback() {
    /**
     * The same line is logged for every dismissal event code.
     */
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")

    }
}
