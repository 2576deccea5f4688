package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface

import android.view.View

/**
 * Lets a filter list adapter report a tap on the row at pos to its screen.
 */
interface NewsFilterItemClickListener {
    fun onItemClick(v: View, pos: Int)
}
