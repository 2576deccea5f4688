/*
 * Click listener for type filter rows that only logs the clicked position.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.view.View

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.abfallInterface.AbfallFilterItemClickListener

class ExportTypeFilterRowClickListener : AbfallFilterItemClickListener {
    override fun onItemClick(v: View, pos: Int) {
        // pos is the holder's layoutPosition, as passed from the adapter holder's onClick.
        Timber.logMessage("TimberOut", "onItemClick  " + pos)
    }
}
