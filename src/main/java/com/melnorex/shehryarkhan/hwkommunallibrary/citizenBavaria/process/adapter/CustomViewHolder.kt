package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.adapter

import android.view.View

/* constructor item class */
class CustomViewHolder(val view: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
}
