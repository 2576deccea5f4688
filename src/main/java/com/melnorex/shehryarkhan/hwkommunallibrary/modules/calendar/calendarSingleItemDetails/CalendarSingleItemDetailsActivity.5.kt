/*
 * Builds the detail screen's timing line and image-slider data from one calendar entry held in
 * calendarItem. timingTextViewIn copies the entry's all-day flag and its four Int timestamps into
 * fields, then picks a German sentence by comparing start and end date, then start and end time,
 * then the all-day flag or a zero end time. It writes that sentence into timingTextView and
 * adjusts padding and visibility of timingMainLinearLayout. removeDotAfterMMM edits the formatted
 * dates used in the multi-day text. The two image methods copy each picture's URL and title, in
 * order, into parallel lists for the slider.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.glide.slider.library.SliderTypes.BaseSliderView
import com.glide.slider.library.Tricks.ViewPagerEx
import com.google.android.gms.maps.OnMapReadyCallback
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.MapViewTypeCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.Bilder
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarItems

class CalendarSingleItemDetailsActivity : BaseActivityOrientation(), OnMapReadyCallback, MapViewTypeCustomDialog.OnMapViewTypeDialogFragmentClickListener, GeneralDialogFragment.OnDialogFragmentClickListener, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    /**
     * Nullable, but every method below dereferences it with !!, so it must be assigned before any
     * of them runs or a NullPointerException is thrown.
     */
    private var calendarItem: CalendarItems? = null

    private fun timingTextViewIn() {

        // These fields are written only here, so they reflect the last entry passed through this
        // method.
        fullDay = calendarItem!!.isGanztag
        startDateTimestamp = calendarItem!!.startDatum
        endDateTimestamp = calendarItem!!.endeDatum
        startTimeTimestamp = calendarItem!!.startUhrzeit
        endTimeTimestamp = calendarItem!!.endeUhrzeit
        Timber.logMessage("FULL-DAY", "$fullDay")

        // Equal date timestamps mean a single-day entry; the time comparison below then chooses
        // between "Ganztägig", an empty hidden row, a from–to range or an open "Ab" start.
        if (startDateTimestamp == endDateTimestamp) { // SINGLE-DAY-EVENT
            Timber.logMessage("CASE-RT", "startDateEQUALSendDate")

                // Equal start and end times carry no range, so only the all-day flag decides
                // whether anything is shown.
                if (startTimeTimestamp == endTimeTimestamp) {
                    Timber.logMessage("CASE-RT-A", "startTimeEQUALSendTime")
                    if (fullDay) {
                        Timber.logMessage("CASE-RT-B", "FULL-Day")
                        timingTextView.text = "Ganztägig"
                        timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                        timingMainLinearLayout.requestLayout()
                        timingMainLinearLayout.visibility = View.VISIBLE
                    } else {
                        Timber.logMessage("CASE-RT-B", "Nothing")
                        timingTextView.text = ""
                        // The empty case also drops the padding and sets INVISIBLE; the other
                        // branches never set visibility, so they keep whatever visibility the
                        // layout already has.
                        timingMainLinearLayout.layoutParams.height = -15
                        timingMainLinearLayout.setPadding(0, 0, 0, 0)
                        timingMainLinearLayout.requestLayout()
                        timingMainLinearLayout.visibility = View.INVISIBLE
                    }
                } else {
                    Timber.logMessage("CASE-RT-C", "startTimeNOT-EQUAlSendTime")
                    // An end time of zero is treated as no end, giving "Ab <start> Uhr " instead
                    // of a range.
                    if (endTimeTimestamp != 0) {
                        Timber.logMessage("CASE-RT-CZ", "endTimeNOT-ZERO")

                        val startTime: String = helper.getOnly24HTime(startTimeTimestamp)
                        val endTime: String = helper.getOnly24HTime(endTimeTimestamp)

                        val startZEndTimeCompundString: String = "Von " + startTime + " Uhr bis " + endTime + " Uhr "
                        // Both branches build the same text, so fullDay does not change the result
                        // here. Example: start formats to "9:00" and end to "11:30", giving "Von
                        // 9:00 Uhr bis 11:30 Uhr ".
                        val fullStartZEndTimeCompundString: String = if (fullDay) {
                            "Von " + startTime + " Uhr bis " + endTime + " Uhr "
                        }  else {
                            "Von " + startTime + " Uhr bis " + endTime + " Uhr "
                        }
                        timingTextView.text = fullStartZEndTimeCompundString
                        timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                        timingMainLinearLayout.requestLayout()
                    } else {
                        Timber.logMessage("CASE-RT-CY", "endTime-ZERO")

                        val startTime: String = helper.getOnly24HTime(startTimeTimestamp)

                        val startZEndTimeCompundString: String = "Ab " + startTime + " Uhr "
                        val fullStartZEndTimeCompundString: String = if (fullDay) {
                            "Ab " + startTime + " Uhr "
                        } else {
                            "Ab " + startTime + " Uhr "
                        }
                        timingTextView.text = fullStartZEndTimeCompundString
                        timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                        timingMainLinearLayout.requestLayout()
                    }
                }
            } else {

            Timber.logMessage("CASE-PT", "startDateNOT-EQUALSendDate")
            // The !! throws if getDateTimeSpell returns null, so a multi-day entry needs both date
            // timestamps to be formattable.
            val formattedStartDate: String = helper.getDateTimeSpell(startDateTimestamp)!!
            val toFormattedStartDate: String = removeDotAfterMMM(formattedStartDate)
            val formattedEndDate: String = helper.getDateTimeSpell(endDateTimestamp)!!
            val toFormattedEndDate: String = removeDotAfterMMM(formattedEndDate)
            val startTime: String = helper.getOnly24HTime(startTimeTimestamp) // To calculate with 1 Uhr, 0 Uhr problem

            if (startTimeTimestamp == endTimeTimestamp) {
                Timber.logMessage("CASE-PT-A", "startTimeEQUALSendTime")

                val startZEndDateCompundString: String = "Von " + toFormattedStartDate + " " + startTime + " Uhr " + toFormattedEndDate
                // With equal times, an all-day entry reads "Von <start> bis <end> Ganztägig ";
                // otherwise the start time is placed after the start date and the end date follows
                // with no "bis".
                val fullStartZEndDateCompundString: String = if (fullDay) {
                    "Von " + toFormattedStartDate + " bis " + toFormattedEndDate + " Ganztägig "
                } else {
                    "Von " + toFormattedStartDate + " " + startTime + " Uhr " + toFormattedEndDate + " "
                }
                timingTextView.text = fullStartZEndDateCompundString
                timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                timingMainLinearLayout.requestLayout()
            } else {
                Timber.logMessage("CASE-PT-B", "startTimeNOT-EQUALSendTime")

                // Formats both dates again under new names, shadowing the values computed just
                // above for this branch.
                val toFormattedStartDate: String = helper.getDateTimeSpell(startDateTimestamp)!!
                val toFormattedStartDateFinal: String = removeDotAfterMMM(toFormattedStartDate)
                val toFormattedEndDate: String = helper.getDateTimeSpell(endDateTimestamp)!!
                val toFormattedEndDateFinal: String = removeDotAfterMMM(toFormattedEndDate)
                val startTime: String = helper.getOnly24HTime(startTimeTimestamp) // To calculate with 1 Uhr, 0 Uhr problem
                val endTime: String = helper.getOnly24HTime(endTimeTimestamp) // To calculate with 1 Uhr, 0 Uhr problem

                // A start formatted as "1:00" with an end of "0:00" is shown as all-day whatever
                // fullDay says, because both branches below produce the "Ganztägig" text.
                if ((startTime == "1:00") && (endTime == "0:00")) {
                    Timber.logMessage("CASE-PT-C", "stCOmpÖexpW")
                    val startZEndTimeCompundString: String = "Von " + toFormattedStartDateFinal + " bis " + toFormattedEndDateFinal + " " + endTime + " Uhr "
                    val fullStartZEndTimeCompundString: String = if (fullDay) {
                        "Von " + toFormattedStartDateFinal + " bis " + toFormattedEndDateFinal + " Ganztägig "
                    } else {
                        "Von " + toFormattedStartDateFinal + " bis " + toFormattedEndDateFinal + " Ganztägig "
                    }
                    timingTextView.text = fullStartZEndTimeCompundString
                    timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    timingMainLinearLayout.requestLayout()
                } else {
                    Timber.logMessage("CASE-PT-D", "stCOmpQTWOexpW")
                    val startZEndTimeCompundString: String = "Von " + toFormattedStartDateFinal + " " + startTime + " Uhr bis " + toFormattedEndDateFinal + " " + endTime + " Uhr "
                    // Only in this branch does fullDay change the outcome: all-day drops both
                    // times, otherwise each date is followed by its time.
                    val fullStartZEndTimeCompundString: String = if (fullDay) {
                        "Von " + toFormattedStartDateFinal + " bis " + toFormattedEndDateFinal + " Ganztägig"
                    } else {
                        "Von " + toFormattedStartDateFinal + " " + startTime + " Uhr bis " + toFormattedEndDateFinal + " " + endTime + " Uhr "
                    }
                    timingTextView.text = fullStartZEndTimeCompundString
                    timingMainLinearLayout.setPadding(0, helper.dpsToPixels(this, 10), 0, 0)
                    timingMainLinearLayout.requestLayout()
                }
            }
        }
    }

    private var fullDay: Boolean = false
    private var startDateTimestamp: Int = 0
    private var endDateTimestamp: Int = 0
    private var startTimeTimestamp: Int = 0
    private var endTimeTimestamp: Int = 0

    private val helper: HelperDate = HelperDate()

    /**
     * Public, so it can also be called from outside timingTextViewIn.
     */
    fun removeDotAfterMMM(input: String): String {
        // Regular expression to match a three-letter month abbreviation followed by a dot
        val regex: Regex = """(\b\w{3})\.""".toRegex()

        // The lambda keeps the captured three characters and re-appends the dot unless the
        // captured text equals an element of the array. If anything throws, the catch logs it and
        // the input comes back unchanged.
        return try {
            regex.replace(input) { matchResult ->
                val monthName: String = matchResult.groupValues[1]
                // Months found in this list are returned unchanged, all others get their dot back
                val monthsButNotWanted: Array<String> = arrayOf("Jan.", "Feb.", "Mär.", "Apr.", "Mai.", "Jun.", "Jul.", "Aug.", "Sep.", "Okt.", "Nov.", "Dez.")
                if (monthsButNotWanted.contains(monthName)) monthName else "$monthName."
            }
        } catch (e: Exception) {
            Timber.logMessage("TimberOut", "Error removing dot after MMM: ${e.message}")
            input // Return the original input if an error occurs
        }
    }

    /**
     * The lateinit views must be bound before timingTextViewIn or imagesTitlesFetchForSlider runs,
     * or reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var imagesTitleTextView: TextView
    /**
     * listImagesUrl and listImageTitles are filled from the same bilder list in the same order, so
     * index i in one pairs with index i in the other. They are only appended to, so a second fetch
     * call adds every entry again.
     */
    private var listImagesUrl: ArrayList<String> = arrayListOf()
    private var listImageTitles: ArrayList<String> = arrayListOf()
    private lateinit var timingTextView: TextView
    private lateinit var timingMainLinearLayout: LinearLayout

    /**
     * Appends each picture's URL in list order. An empty bilder list leaves listImagesUrl
     * unchanged.
     */
    private fun imagesUrlsFetchForSlider() {
        val bilder: List<Bilder> = calendarItem!!.bilder
        val imagesSize: Int = bilder.size
        var imagesUrl: String // To fetch url

        for (i in 0 until imagesSize) {
            imagesUrl = bilder[i].url
            listImagesUrl.add(imagesUrl) // Stored
        }
    }

    /**
     * Same loop as the URL fetch but over bezeichnung, and it also shows the first title as the
     * initial caption.
     */
    private fun imagesTitlesFetchForSlider() {
        val bilder: List<Bilder> = calendarItem!!.bilder
        val imagesSize: Int = bilder.size
        var imagesTitle: String // To fetch title

        for (i in 0 until imagesSize) {
            imagesTitle = bilder[i].bezeichnung
            listImageTitles.add(imagesTitle) // Stored
        }

        // With no pictures the caption view keeps its existing text, and reading index 0 of an
        // empty list is avoided.
        if (listImageTitles.isNotEmpty()) { // Set 1st title
            imagesTitleTextView.text = listImageTitles[0]
        }
    }

}
