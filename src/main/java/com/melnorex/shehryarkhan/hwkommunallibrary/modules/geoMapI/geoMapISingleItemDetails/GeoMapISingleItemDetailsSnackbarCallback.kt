/*
 * Snackbar callback that only logs when the snackbar is dismissed, whatever the dismissal event
 * was; it changes no state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class GeoMapISingleItemDetailsSnackbarCallback : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }
}
