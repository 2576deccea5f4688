package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.abfallInterface

import android.view.View

/**
 * Tap on a row of a waste-type or district filter list.
 */
interface AbfallFilterItemClickListener {
    fun onItemClick(v: View, pos: Int)
}
