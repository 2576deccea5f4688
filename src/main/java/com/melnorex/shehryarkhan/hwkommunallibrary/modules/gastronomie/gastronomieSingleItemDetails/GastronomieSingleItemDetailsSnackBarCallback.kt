/*
 * Snackbar callback whose only reaction is to log "onDismissed" under the TimberOut tag when the
 * snackbar closes, whatever the dismissal event code is.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class GastronomieSingleItemDetailsSnackBarCallback : com.google.android.material.snackbar.Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")

    }
}
