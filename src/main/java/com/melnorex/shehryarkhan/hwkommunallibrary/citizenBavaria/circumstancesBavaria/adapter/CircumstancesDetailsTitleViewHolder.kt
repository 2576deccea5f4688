/*
 * Plain holder that exposes its root view for a circumstance details title row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CircumstancesDetailsTitleViewHolder(val view: View) : RecyclerView.ViewHolder(view)
