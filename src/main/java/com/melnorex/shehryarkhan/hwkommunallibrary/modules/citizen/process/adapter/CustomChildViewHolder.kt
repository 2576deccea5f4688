package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds a form or process row under a section header.
 */
class CustomChildViewHolder(val view: View) : RecyclerView.ViewHolder(view)
