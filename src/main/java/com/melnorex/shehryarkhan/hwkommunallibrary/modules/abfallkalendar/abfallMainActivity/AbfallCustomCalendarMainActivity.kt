/*
 * Shows the text passed in the "icsContent" intent extra in a single TextView, laid out edge to
 * edge.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.os.Bundle
import android.widget.TextView

import androidx.activity.enableEdgeToEdge

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation

class AbfallCustomCalendarMainActivity : BaseActivityOrientation() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.abfall_custom_calendar_main_activity)
        // getStringExtra returns null when the extra is absent, and the TextView then shows
        // nothing.
        val ics = intent.getStringExtra("icsContent")

        findViewById<TextView>(R.id.abfall_custom_calendar_main_textView).text = ics
    }
}
