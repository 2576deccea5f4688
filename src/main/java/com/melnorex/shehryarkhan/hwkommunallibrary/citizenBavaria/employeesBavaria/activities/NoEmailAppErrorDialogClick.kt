package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

/**This implement of the OnYesNoClick is used by the dialog shown when no email app is found*/
class NoEmailAppErrorDialogClick: CustomAlertDialogFragment.OnYesNoClick {

    /**
     * Both buttons only log, so neither answer triggers any further action from this class.
     */
    override fun onYesClicked() {
        Timber.logMessage("TimberOut", "onYesClicked")
    }

    override fun onNoClicked() {
        Timber.logMessage("TimberOut", "onNoClicked")
    }

}
