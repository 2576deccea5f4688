package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A calendar app that takes new events and opens .ics files, with the calendar permissions granted. */
internal fun installAbfallCalendarApp() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    val calendar = ComponentName("org.example.calendar", "org.example.calendar.Calendar")
    shadowOf(app.packageManager).addActivityIfNotPresent(calendar)
    for ((action, type) in listOf(Intent.ACTION_INSERT to "vnd.android.cursor.item/event", Intent.ACTION_VIEW to "text/calendar")) {
        shadowOf(app.packageManager).addIntentFilterForActivity(calendar, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType(type) })
    }
}
