/*
 * Yes/no handler for a custom alert dialog; each answer only writes a log line and changes nothing
 * else.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

class ShowNoAppointmentSelectDialogListener : CustomAlertDialogFragment.OnYesNoClick {

    override fun onYesClicked() {
        Timber.logMessage("TimberOut", "onYesClicked")
    }

    override fun onNoClicked() {
        Timber.logMessage("TimberOut", "onNoClicked")
    }

}
