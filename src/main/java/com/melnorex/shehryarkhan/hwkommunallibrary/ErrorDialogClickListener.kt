/*
 * Answers the yes and no buttons of CustomAlertDialogFragment by only writing a log line under the
 * TimberOut tag, so neither choice changes any state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class ErrorDialogClickListener : CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        Timber.logMessage("TimberOut", "onYesClicked")
    }

    override fun onNoClicked() {
        Timber.logMessage("TimberOut", "onNoClicked")
    }
}
