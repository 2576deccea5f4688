package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the postal address row of the organisation details; callers find its views through view.
 */
class OrganisationDetailsPostalAddressViewHolder(val view: View) : RecyclerView.ViewHolder(view)
