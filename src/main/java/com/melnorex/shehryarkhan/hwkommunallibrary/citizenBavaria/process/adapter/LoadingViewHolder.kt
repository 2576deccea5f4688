/*
 * Holds the loading row's view and looks up its ProgressBar by R.id.progress_bar when the holder
 * is built.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.adapter

import android.view.View
import android.widget.ProgressBar
import com.melnorex.shehryarkhan.hwkommunallibrary.R

class LoadingViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    var progressBar: ProgressBar? = itemView.findViewById<View>(R.id.progress_bar) as ProgressBar?
}
