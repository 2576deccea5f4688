package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A company row; the adapter looks its views up from view. */
class FirmenCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
