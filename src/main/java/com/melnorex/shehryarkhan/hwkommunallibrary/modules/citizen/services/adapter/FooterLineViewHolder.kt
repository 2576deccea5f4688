package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the separator line row of the detail lists; callers find the line through view.
 */
class FooterLineViewHolder(val view: View) : RecyclerView.ViewHolder(view)
