/*
 * Plain holder that exposes its root view for a circumstance details top header.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CircumstancesDetailsTopHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view)
