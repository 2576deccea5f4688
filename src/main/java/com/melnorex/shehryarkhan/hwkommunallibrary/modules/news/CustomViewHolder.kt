package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of one news entry (layout news_item).
 */
class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
