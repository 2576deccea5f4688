/*
 * Snackbar callback that writes one log message when its snackbar is dismissed, whatever the
 * dismiss event, and keeps no state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

internal class OnRequestPermissionsResultCallback : Snackbar.Callback() {

    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }
}
