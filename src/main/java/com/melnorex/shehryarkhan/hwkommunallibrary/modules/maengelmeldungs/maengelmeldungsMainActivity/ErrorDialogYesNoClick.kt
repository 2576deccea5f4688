/*
 * Handles the yes and no buttons of a yes/no dialog by logging which button was pressed under
 * TimberOut, with no further effect.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class ErrorDialogYesNoClick : CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        Timber.logMessage("TimberOut", "onYesClicked")
    }

    override fun onNoClicked() {
        Timber.logMessage("TimberOut", "onNoClicked")
    }

}
