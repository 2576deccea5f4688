/*
 * Plain holder that exposes its root view as a generic circumstance row.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CircumstancesViewHolder(val view: View) : RecyclerView.ViewHolder(view)
