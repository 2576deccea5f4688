/*
 * Snackbar callback whose only action is logging when a snackbar is dismissed, whatever the
 * dismissal event.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.android.material.snackbar.Snackbar
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class CalendarNoMoreItemsSnackbarCallback : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        Timber.logMessage(
                "TimberOut",
                "onDismissed"
        )
    }
}
