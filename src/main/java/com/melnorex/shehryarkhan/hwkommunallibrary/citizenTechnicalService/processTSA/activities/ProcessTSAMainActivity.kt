package com.melnorex.shehryarkhan.hwkommunallibrary.citizenTechnicalService.processTSA.activities

import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities.ProcessBavariaMainActivity

/** The dashboard's TSA process tile opens the process list, the screen of the Bavarian portal's processes. */
typealias ProcessTSAMainActivity = ProcessBavariaMainActivity
