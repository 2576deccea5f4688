package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.model.AlphabetItems

/**
 * Lists the letters of the alphabet sheet, one row per letter. Taps are handled by the screen's
 * touch listener.
 */
class ServiceAlphabetListAdapter(recyclerView: RecyclerView,
                                 private var activity: Activity,
                                 private val alphabetObjectItems: MutableList<AlphabetItems>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The position of the given letter, or -1 when the list has no such letter.
     */
    fun getItemPosition(buchstabe: String): Int {
        return alphabetObjectItems.indexOfFirst { it.buchstabe == buchstabe }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.service_alphabet_item, parent, false)
        return AlphabetViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AlphabetViewHolder).titleTextView.text = alphabetObjectItems[position].buchstabe
    }

    override fun getItemCount(): Int {
        return alphabetObjectItems.size
    }

    class AlphabetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.service_alphabet_item_title_textView)
    }
}
