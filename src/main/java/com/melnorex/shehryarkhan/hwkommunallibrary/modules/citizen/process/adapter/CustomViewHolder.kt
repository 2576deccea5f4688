package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds a section header row of the forms and processes lists.
 */
class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
