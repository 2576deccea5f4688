package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsRecyclerCustomManager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

/**
 * The vertical LinearLayoutManager of the app's lists. Lists are replaced while pages load, so it
 * turns off predictive animations and survives a layout pass that sees an outdated item count.
 */
class NewsCustomLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Timber.logMessage("NewsCustomLinearLayoutManager", "inconsistent list: $e")
        }
    }
}
