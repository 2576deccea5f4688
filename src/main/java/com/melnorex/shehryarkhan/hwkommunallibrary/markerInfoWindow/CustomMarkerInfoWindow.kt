package com.melnorex.shehryarkhan.hwkommunallibrary.markerInfoWindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

import com.melnorex.shehryarkhan.hwkommunallibrary.R

/**
 * Info window of the single pin on the details screens: the marker's whole title (it may hold
 * several lines, e.g. place, street and town) and its snippet below, which is left out when empty.
 * Only the contents are given, so the map draws its usual frame around them.
 */
class CustomMarkerInfoWindow(private val context: Context) : GoogleMap.InfoWindowAdapter {

    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    override fun getInfoContents(marker: Marker): View {
        val view = LayoutInflater.from(context).inflate(R.layout.default_info_window_single, null)
        view.findViewById<TextView>(R.id.default_info_window_single_title_textView).text = marker.title ?: ""
        val snippetView = view.findViewById<TextView>(R.id.default_info_window_single_snippet_textView)
        val snippet = marker.snippet ?: ""
        snippetView.text = snippet
        snippetView.visibility = if (snippet.isBlank()) View.GONE else View.VISIBLE
        return view
    }
}
