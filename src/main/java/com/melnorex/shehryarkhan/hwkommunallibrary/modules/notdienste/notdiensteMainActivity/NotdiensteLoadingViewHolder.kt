/*
 * Holds the progress bar of the duty list's loading row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R

/** The loading row. */
class NotdiensteLoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The inflated view must contain progress_bar, or creating the holder throws.
     */
    val progressBar: ProgressBar = view.findViewById(R.id.progress_bar)
}
