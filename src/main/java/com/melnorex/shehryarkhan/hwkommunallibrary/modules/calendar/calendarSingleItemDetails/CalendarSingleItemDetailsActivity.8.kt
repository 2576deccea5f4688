/*
 * Turns one loaded calendar item into a prefilled entry in the device calendar's insert screen.
 * addEventToDefaultCalendar compares the start and end date and time fields and the fullDay flag,
 * then hands off to one case method. Each case method builds an ACTION_INSERT intent on
 * CalendarContract.Events.CONTENT_URI with begin and end times, title, description and an address
 * line, then starts it. calendarItem and the timestamp fields must be filled before that dispatch
 * runs, because the case methods read calendarItem with !! and throw if it is still null. The
 * class also stops the image slider's auto cycle when the screen stops, and can wipe the stored
 * user location.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.content.Intent
import android.provider.CalendarContract
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import java.util.Calendar

class CalendarSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback,
    MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener,
    GeneralDialogFragment.OnDialogFragmentClickListener,
    BaseSliderView.OnSliderClickListener,
    ViewPagerEx.OnPageChangeListener {

    /**
     * Source of startDatum, endeDatum, the times and the address parts; every case method
     * dereferences it with !!, so it must be set before an event is added.
     */
    private var calendarItem: CalendarItems? = null
    private val helper = HelperDate()
    /**
     * The four timestamps are in seconds, which is why every conversion multiplies by 1000L; a
     * time of 0 is treated as "no time given" by the dispatch in addEventToDefaultCalendar.
     */
    private var startDateTimestamp: Int = 0
    private var endDateTimestamp: Int = 0
    private var startTimeTimestamp: Int = 0
    private var endTimeTimestamp: Int = 0
    /**
     * Only consulted when start and end dates differ; for same-day items an all-day event is
     * chosen purely from zero times.
     */
    private var fullDay = false

    private var mainTitleIn = ""
    private var locationString = ""


    /**
     * Clears the location in both stores, the shared preference keys and the GlobalApplication
     * fields, so both agree that no user location is known; needs sharedPreference to be
     * initialised first.
     */
    private fun locationSavedFalse() {
        Timber.logMessage("TimberOut", "locationSavedFalse")
        sharedPreference.save("USER_LOCATION", "")
        sharedPreference.save(AppConfig.USER_LOCATION_FLAG, "false")
        GlobalApplication.userLocationFlag = false
        GlobalApplication.userLatitude = 0.0
        GlobalApplication.userLongitude = 0.0
    }

    private lateinit var sharedPreference: SharedPreference
    /**
     * lateinit, so onStop throws if the slider was never assigned before the screen stops.
     */
    private lateinit var mSlider: SliderLayout //Slider View


    /**
     * Stopping auto cycle here keeps the slider from paging while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        mSlider.stopAutoCycle()
    }

    /**
     * Chooses exactly one case method; with equal dates and equal non-zero times none of the
     * branches fires and no event is started.
     */
    private fun addEventToDefaultCalendar() {
        Calendar.getInstance()
        val intent = Intent(Intent.ACTION_INSERT)
        intent.type = "vnd.android.cursor.item/event"
        val title = mainTitleIn
        // Address line shared by all cases: locationString, then strasse, hausnummer, plz and ort,
        // joined by single spaces, with no check for empty parts.
        val location = locationString + " " + calendarItem!!.strasse + " " +
                calendarItem!!.hausnummer + " " + calendarItem!!.plz + " " + calendarItem!!.ort
        intent.putExtra(CalendarContract.Events.TITLE, title)
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        intent.putExtra(CalendarContract.Events.DESCRIPTION, title)

        Timber.logMessage("FullDayCheck", fullDay.toString())

        // Same-day items are split by which of the two times are zero.
        if (startDateTimestamp == endDateTimestamp) {
            Timber.logMessage("CeSE-RT", "startDateEQUALSendDate")
            if (startTimeTimestamp == endTimeTimestamp) {
                Timber.logMessage("CeSE-RT-A", "startTimeEQUALSendTime")
                // Both times zero on one date means no times were given, so an all-day event is
                // used.
                if (startTimeTimestamp == 0) {
                    Timber.logMessage("CeSE-GB", "Rewvers")
                    fullDayCase()
                }
            } else if (startTimeTimestamp != 0 && endTimeTimestamp != 0) {
                // Both times set and different, so a bounded span on the same day.
                Timber.logMessage("CeSE-EW", "Zebra")
                fromTillCase()
            } else if (startTimeTimestamp == 0 && endTimeTimestamp != 0) {
                // Only an end time, so onlyTillCase sets the begin time itself.
                Timber.logMessage("CeSE-QZZ", "Hamroo")
                onlyTillCase()
            } else {
                // Reached only when the start time is set and the end time is 0, since equal times
                // were handled above.
                Timber.logMessage("IAmSpecisldf", "iortzzz")
                Timber.logMessage("IAmstartTamp", startTimeTimestamp.toString())
                Timber.logMessage("IAmendTitamp", endTimeTimestamp.toString())
                onlyFromCase()
            }

        } else {
            Timber.logMessage("fhufcated", "testdt")
            // Over several days, equal times (including both zero) are decided by fullDay alone.
            if (startTimeTimestamp == endTimeTimestamp) {
                Timber.logMessage("CeSE-PT-A", "startTimeEQUALSendTime")
                if (fullDay) {
                    Timber.logMessage("CeSE-PT-A", "sfullDay")
                    fromTillCaseFullDay()

                } else {
                    Timber.logMessage("CeSE-PT-A", "NotfullDay")
                    fromTillCase()
                }
            } else if (startTimeTimestamp != 0 && endTimeTimestamp != 0) {
                Timber.logMessage("CeSE-PT-B", "startTimeNOT-EQUALSendTime")
                helper.getDateTimeSpell(startDateTimestamp)
                helper.getDateTimeSpell(endDateTimestamp)
                val startTime24Format = helper.getOnly24HTime(startTimeTimestamp)
                val endTime24Format = helper.getOnly24HTime(endTimeTimestamp)
                // A span whose 24h times read "1:00" to "0:00" is handled as all-day when fullDay
                // is set, otherwise as an end-only event.
                if (startTime24Format == "1:00" && endTime24Format == "0:00") {
                    Timber.logMessage("CeSE-PT-C", "startTimeConEQUALONe")
                    if (fullDay) {
                        Timber.logMessage("CeSE-LS", "systemOP")
                        fromTillCaseFullDay()
                    } else {
                        Timber.logMessage("CeSE-LS", "SystemQR")
                        onlyTillCase()
                    }
                } else {
                    Timber.logMessage("CeSE-PT-D", "elser")
                    if (fullDay) {
                        fromTillCaseFullDay()
                    } else {
                        fromTillCase()
                    }
                }

            } else {
                // Exactly one of the two times is zero across different dates, so the span is
                // always added as all-day.
                Timber.logMessage("CeSENoneO", "NonCaseELser")
                fromTillCaseFullDay()
            }
        }
    }

    /**
     * Builds a one-day all-day event on startDateTimestamp, marked busy.
     */
    private fun fullDayCase() {
        Timber.logMessage("fuluood", "fullDayCase")
        val startD = java.lang.Long.valueOf(startDateTimestamp.toLong())
        val startTime = Calendar.getInstance()
        // Example: 1,000,000 seconds becomes 1,000,000,000 ms; the end is the same instant one
        // calendar day later.
        startTime.timeInMillis = startD * 1000L
        val enTime = Calendar.getInstance()
        enTime.timeInMillis = startD * 1000L
        // Adding to DAY_OF_MONTH rolls into the next month or year when needed, so the end is
        // always the following day.
        enTime.add(Calendar.DAY_OF_MONTH, 1)

        val calIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, enTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION,
                locationString + " " + calendarItem!!.strasse + " " + calendarItem!!.hausnummer
                        + " " + calendarItem!!.plz + " " + calendarItem!!.ort
            )
            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
        startActivity(calIntent)
    }

    /**
     * Begins at the item's start date and time and ends at the last millisecond of the start day
     * in the default time zone.
     */
    private fun onlyFromCase() {
        Timber.logMessage("fuluood", "onlyFromCase")
        val startD = java.lang.Long.valueOf(calendarItem!!.startDatum)
        val startU = java.lang.Long.valueOf(calendarItem!!.startUhrzeit)
        calendarItem!!.endeDatum
        calendarItem!!.endeUhrzeit
        val wall2 = java.lang.Long.valueOf(startDateTimestamp.toLong())
        val endDateTime = Calendar.getInstance()
        endDateTime.timeInMillis = wall2 * 1000L

        // Sets 23:59:59.999 on the start day, so an event with no end time stays within that day.
        endDateTime.set(Calendar.HOUR_OF_DAY, 23)
        endDateTime.set(Calendar.MINUTE, 59)
        endDateTime.set(Calendar.SECOND, 59)
        endDateTime.set(Calendar.MILLISECOND, 999)
        val startUTime = helper.getOnly24HTimeNew(startU)
        // The begin time comes from helper, which combines startDatum with the formatted start
        // time; a null formatted time throws here because of !!.
        val startCor = helper.getDateCorrectEventNew(startD, startUTime!!)
        val calIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCor)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTime.timeInMillis)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION,
                locationString + " " + calendarItem!!.strasse + " " + calendarItem!!.hausnummer
                        + " " + calendarItem!!.plz + " " + calendarItem!!.ort
            )
        startActivity(calIntent)
    }

    /**
     * All-day event covering every day from startDatum through endeDatum.
     */
    private fun fromTillCaseFullDay() {
        Timber.logMessage("CaseCheck", "fromTillCaseFullDay")
        val startD = java.lang.Long.valueOf(calendarItem!!.startDatum)
        val endD = java.lang.Long.valueOf(calendarItem!!.endeDatum)

        val startTime = Calendar.getInstance()
        startTime.timeInMillis = startD * 1000L
        val enTime = Calendar.getInstance()
        enTime.timeInMillis = endD * 1000L
        // One day is added to the end date, so the end date itself lies inside the all-day range;
        // for a two-day item the end lands at the start of the third day.
        enTime.add(Calendar.DAY_OF_MONTH, 1)

        val calIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, enTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION,
                locationString + " " + calendarItem!!.strasse + " " + calendarItem!!.hausnummer
                        + " " + calendarItem!!.plz + " " + calendarItem!!.ort
            )
        startActivity(calIntent)
    }

    /**
     * Ends at the item's end date and time and begins at a fixed time on the start date, since no
     * start time is known.
     */
    private fun onlyTillCase() {
        Timber.logMessage("fuluood", "onlyTillCase")
        val startD = calendarItem!!.startDatum
        val endD = calendarItem!!.endeDatum
        val endU = calendarItem!!.endeUhrzeit
        val wall1 = java.lang.Long.valueOf(startD)
        val startDateTime = Calendar.getInstance()
        startDateTime.timeInMillis = wall1 * 1000L
        // The begin time is fixed to 07:59:59.999 local time on the start date.
        startDateTime.set(Calendar.HOUR_OF_DAY, 7)
        startDateTime.set(Calendar.MINUTE, 59)
        startDateTime.set(Calendar.SECOND, 59)
        startDateTime.set(Calendar.MILLISECOND, 999)
        val endUTime = helper.getOnly24HTimeNew(endU)
        // The end time is built from endeDatum and the formatted end time; !! throws if that
        // formatting returned null.
        val endCor = helper.getDateCorrectEventNew(endD, endUTime!!)
        val calIntent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateTime.timeInMillis)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCor)
            .putExtra(CalendarContract.Events.TITLE, mainTitleIn)
            .putExtra(CalendarContract.Events.DESCRIPTION, mainTitleIn)
            .putExtra(CalendarContract.Events.EVENT_LOCATION, locationString + " " + calendarItem!!.strasse +
                    " " + calendarItem!!.hausnummer + " " + calendarItem!!.plz + " " +
                    calendarItem!!.ort
            )
        // startActivity throws ActivityNotFoundException if no installed app handles the calendar
        // insert intent, and each case method here makes this call without a try.
        startActivity(calIntent)
    }
}
