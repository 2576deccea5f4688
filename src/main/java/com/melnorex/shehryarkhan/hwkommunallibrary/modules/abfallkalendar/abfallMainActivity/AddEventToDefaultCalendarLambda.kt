/*
 * Callable object that adds item i of the activity's abfallItems as a calendar event and stores
 * the returned event id in eventIdSave, so the caller can read it afterwards.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

import kotlin.jvm.internal.Ref

class AddEventToDefaultCalendarLambda (private val activity: AbfallExportAppointmentActivity, private val i: Int, private val eventIdSave: Ref.IntRef ) {

    suspend operator fun invoke() {
        Timber.logMessage("logTag", "Network Call ID: ${activity.abfallItems[i]!!.muelltypenEntity[0].bezeichnung}")
        // The first waste type's bezeichnung is passed as both text arguments. A null item or an
        // empty muelltypenEntity list throws here.
        eventIdSave.element = activity.addEvent(activity.abfallItems[i]!!, activity.abfallItems[i]!!.muelltypenEntity[0].bezeichnung, activity.abfallItems[i]!!.muelltypenEntity[0].bezeichnung)
    }

}
