/*
 * Reports adapter taps on a whole item or on its contract image, by position.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import android.view.View

interface FormulaBavariaAdapterListener {
    fun itemSingleOnClick(v: View?, position: Int)
    fun contractImageViewOnClick(v: View?, position: Int)
}
