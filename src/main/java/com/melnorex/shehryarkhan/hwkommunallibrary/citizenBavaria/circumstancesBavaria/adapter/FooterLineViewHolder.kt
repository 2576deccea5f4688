/*
 * Plain holder that exposes its root view for a footer line row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FooterLineViewHolder(val view: View) : RecyclerView.ViewHolder(view)
