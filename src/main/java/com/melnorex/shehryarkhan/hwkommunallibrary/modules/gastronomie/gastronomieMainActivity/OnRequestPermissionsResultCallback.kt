/*
 * Logs a fixed message when an attached snackbar is dismissed, whatever caused it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

internal class OnRequestPermissionsResultCallback : Snackbar.Callback() {
    /**
     * Both arguments are unused, so nothing changes beyond the log.
     */
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut","onDismissed")
    }
}
