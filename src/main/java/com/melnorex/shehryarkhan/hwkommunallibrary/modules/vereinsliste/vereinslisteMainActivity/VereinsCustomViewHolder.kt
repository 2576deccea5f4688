package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A club's row; the adapter looks its views up from view. */
class VereinsCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
