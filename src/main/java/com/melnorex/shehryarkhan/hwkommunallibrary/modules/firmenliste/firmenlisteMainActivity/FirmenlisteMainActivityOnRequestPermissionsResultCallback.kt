/*
 * Snackbar callback that only logs when its snackbar is dismissed; it ignores the dismiss event
 * and changes no state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class FirmenlisteMainActivityOnRequestPermissionsResultCallback : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {

        Timber.logMessage("TimberOut", "onDismissed")

    }
}
