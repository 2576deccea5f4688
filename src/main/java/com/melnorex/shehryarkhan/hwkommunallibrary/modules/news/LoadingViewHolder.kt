package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Loading row (layout loading_layout) shown while the next page is fetched.
 */
class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
}
