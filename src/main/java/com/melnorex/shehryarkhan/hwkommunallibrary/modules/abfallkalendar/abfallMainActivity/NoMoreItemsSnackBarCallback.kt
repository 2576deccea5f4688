/*
 * Snackbar callback whose only action is to log each dismissal, whatever the dismissal event.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class NoMoreItemsSnackBarCallback : Snackbar.Callback() {

    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        Timber.logMessage("TimberOut", "onDismissed")
    }
}
