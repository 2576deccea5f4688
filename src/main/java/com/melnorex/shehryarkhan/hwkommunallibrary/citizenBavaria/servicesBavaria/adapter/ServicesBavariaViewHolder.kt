package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds an inflated service details row. Callers find its child views themselves.
 */
class ServicesBavariaViewHolder(val view: View) : RecyclerView.ViewHolder(view)
