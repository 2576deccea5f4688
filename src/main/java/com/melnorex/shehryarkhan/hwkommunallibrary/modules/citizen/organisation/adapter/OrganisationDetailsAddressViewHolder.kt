package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the visiting address row of the organisation details; callers find its views through view.
 */
class OrganisationDetailsAddressViewHolder(val view: View) : RecyclerView.ViewHolder(view)
