package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A duty row; the adapter looks its views up from view. */
class NotdiensteCustomViewHolder(val view: View) : RecyclerView.ViewHolder(view)
