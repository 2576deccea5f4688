package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds a parent organisation row of the organisation details; callers find its views through view.
 */
class OrganisationDetailsParentViewHolder(val view: View) : RecyclerView.ViewHolder(view)
