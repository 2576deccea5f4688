/*
 * Wraps the top header row's root view for a RecyclerView and caches no child views.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class OrganisationDetailsTopHeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
}
