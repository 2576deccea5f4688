/*
 * View holder that keeps the given row view, with no lookups or binding.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ContactPersonItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {


}
