/*
 * Snackbar callback that only writes a log line when the snackbar is dismissed and ignores the
 * dismissal event code; it can only be created inside this module.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class FirmenSingleItemDetailsSnackBarCallback internal constructor() : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }
}
