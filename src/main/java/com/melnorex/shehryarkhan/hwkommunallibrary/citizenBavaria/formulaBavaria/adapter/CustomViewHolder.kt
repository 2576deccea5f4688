/*
 * View holder that only exposes the inflated row view as view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class CustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
