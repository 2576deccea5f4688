/*
 * A click listener for filter rows whose only effect is a debug log of the clicked position. Its
 * internal constructor limits creation to this module.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import android.view.View

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.abfallInterface.AbfallFilterItemClickListener

class AbfallDistrictFilterRowClickListener internal constructor() :
    AbfallFilterItemClickListener {
    override fun onItemClick(v: View, pos: Int) {

        Timber.logMessage("TimberOut","onItemClick "+" "+pos)
    }
}
