/*
 * Serves as the item click callback passed to the filter list adapter through
 * setItemClickListener; it only logs the tapped position and changes no filter state.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import android.view.View

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

class GeoMapIIFilterItemClickListener : NewsFilterItemClickListener {
    override fun onItemClick(v: View, pos: Int) {
        Timber.logMessage("TimberOut", "onItemClick  $pos")
    }

}
