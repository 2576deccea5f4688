/*
 * Snackbar callback whose only effect is logging "onDismissed" when a snackbar closes. The
 * snackbar and the dismiss event code are ignored.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

/**
 * Snackbar Callback Class
 */
internal class GeoMapIISingleItemDetailsSnackbarCallback : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }
}
