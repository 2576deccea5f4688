package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A place's row; the adapter looks its views up from view. */
class GastronomieCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
