/*
 * Converts Unix timestamps in seconds to and from formatted date strings, Calendar values and
 * epoch milliseconds, mostly in the device's default zone and locale. It also holds a few
 * unrelated helpers: map distances, dp and pixel conversion, bottom navigation colors and an MD5
 * hex digest. The class keeps no state, and each call builds its own formatter or Calendar, so the
 * methods can be called in any order. Most string formatters return the exception text on failure,
 * so callers get a String either way. isYesterday relies on getStringToTimestampFormat,
 * getDistanceBetween relies on round, and getNumberOfDaysBetDate relies on the Date.toString
 * extension.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Location
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

class HelperDate {

    /**
     * Formats the seconds as two-digit day and month with a four-digit year, in the default zone
     * and locale.
     */
    fun getDateTime(timestamp: Long): String? {
        try {
            val sdf = SimpleDateFormat("dd.MM.yyyy")
            // Timestamps arrive in seconds, but Date takes milliseconds, hence the factor 1000
            // used throughout the class.
            val netDate = Date(timestamp * 1000)
            Timber.logMessage(
                "TimberOut",
                "Locale.getDefault()   " + Locale.getDefault()
            )
            return sdf.format(netDate)
        } catch (e: java.lang.Exception) {
            // Any failure comes back as the exception text rather than null, so callers cannot
            // tell it apart from a date by type alone.
            return e.toString()
        }
    }

    /**
     * Builds "d. MMM yyyy", splits it on spaces and removes every dot from the month token, so a
     * month abbreviation like "Jan." becomes "Jan" and the day keeps its dot, as in "5. Jan"
     * followed by the year.
     */
    fun getDateTimeSpellWithoutLeadingZero(timestamp: Long): String? {
        try {
            val sdf =
                SimpleDateFormat("d. MMM yyyy", Locale.getDefault())
            // MMM  for short name of month
            val netDate = Date(timestamp * 1000)
            Timber.logMessage("TimberOut", "getDateTimeSpell   " + sdf.format(netDate))
            Timber.logMessage(
                "TimberOut",
                "Locale.getDefault()   " + Locale.getDefault()
            )
            // The pattern puts only a space after the month, so a doubled dot appears only if the
            // month text itself contains one.
            var checkDotsWithDate: String = sdf.format(netDate)   // to check if .. is there inside text
            if (checkDotsWithDate.contains("..")) {
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                checkDotsWithDate = checkDotsWithDate.replace("..", ".")
            }
            else
                checkDotsWithDate = sdf.format(netDate)
            // The code expects exactly the tokens day, month and year; a month abbreviation
            // containing a space would shift the year to index 3. Too few tokens throws, and the
            // catch below returns that exception text.
            val trimDate = checkDotsWithDate.split(" ").toTypedArray()
            Timber.logMessage("trimDate", trimDate[0].toString())
            val trimDateAfter = trimDate[1].replace(".", "")

            Timber.logMessage(
                "trimDateAfter",
                "$trimDateAfter ${trimDate[2]}"
            )
            Timber.logMessage("TimberOut", "getDateTimeSpell new  $checkDotsWithDate")
            return "${trimDate[0]} ${trimDateAfter} ${trimDate[2]}"
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }

    /**
     * Same as getDateTimeSpellWithoutLeadingZero, but it keeps the month abbreviation's own dot
     * and returns the whole formatted text.
     */
    fun getDateTimeSpell(timestamp: Long): String? {
        try {
            val sdf =
                SimpleDateFormat("d. MMM yyyy", Locale.getDefault())
            // MMM  for short name of month
            val netDate = Date(timestamp * 1000)
            Timber.logMessage("TimberOut", "getDateTimeSpell   " + sdf.format(netDate))
            Timber.logMessage(
                "TimberOut",
                "Locale.getDefault()   " + Locale.getDefault()
            )
            var checkDotsWithDate: String = sdf.format(netDate)   // to check if .. is there inside text
            if (checkDotsWithDate.contains("..")) {
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                checkDotsWithDate = checkDotsWithDate.replace("..", ".")
            }
            else
                checkDotsWithDate = sdf.format(netDate)

            Timber.logMessage("TimberOut", "getDateTimeSpell new  $checkDotsWithDate")
            return checkDotsWithDate
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }

    /**
     * Returns the full weekday name in the default locale and zone, for example "Monday" under an
     * English locale.
     */
    fun getOnlyDaySpell(timestamp: Long): String? {
        try {
            val sdf =
                SimpleDateFormat("EEEE", Locale.getDefault())
            val netDate = Date(timestamp * 1000)
            Timber.logMessage("TimberOut", "getOnlyDaySpell   $netDate")
            return sdf.format(netDate)
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }

    /**
     * The hour has no leading zero but the minutes do, so 9:05 stays "9:05" and 14:30 stays
     * "14:30", in the default zone.
     */
    fun getOnly24HTime(timestamp: Long): String? {
        try {
            val sdf = SimpleDateFormat("H:mm", Locale.getDefault())  // HH:mm for 24 h format
            val netDate = Date(timestamp * 1000)
            Timber.logMessage("TimberOut", "getOnly24HTime   $netDate")
            return sdf.format(netDate)
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }

    /**
     * Takes the local calendar day of dateTimestamp, sets its hour and minute from the time
     * string, subtracts one hour, and returns that wall-clock time read as UTC milliseconds.
     * Seconds and nanoseconds from dateTimestamp are kept, because only the hour and minute are
     * replaced. Nothing is caught here, so bad input throws to the caller.
     */
    fun getDateCorrectEvent(dateTimestamp: Long, timeTimestamp: String): Long {

        // "9:30" has length 4 and becomes "09:30"; strings of length 5 or more pass unchanged.
        val padded = if (timeTimestamp.length < 5) "0$timeTimestamp" else timeTimestamp

        val date: Instant = Instant.ofEpochSecond(dateTimestamp)
        val timeFromString: List<String> =
            padded.split(":")

        // A missing colon makes index 1 throw, and non-digits make toInt throw, both before
        // LocalTime.parse gets to check the format.
        val hour = timeFromString[0].toInt()
        val minute = timeFromString[1].toInt()

        // rejects times that are not in HH:mm form
        LocalTime.parse(padded)
        val dateCorrectRemote =
            LocalDateTime.ofInstant(date, ZoneId.systemDefault()).withHour(hour)
                .withMinute(minute)
        val oneHourEarlier = dateCorrectRemote.minusHours(1)

        // ZoneOffset.UTC ignores the system zone's offset. For example, 08:30 local time in a
        // UTC+2 zone becomes the instant 08:30Z, not 06:30Z.
        return oneHourEarlier.toInstant(ZoneOffset.UTC).toEpochMilli()
    }

    /**
     * Like getOnly24HTime, but formatted in UTC, so 3600 seconds gives "1:00" whatever zone the
     * device is in.
     */
    fun getOnly24HTimeNew(timestamp: Long): String? {
        try {
            /**     Getting time in UTC       **/
            val tz = TimeZone.getTimeZone("UTC")
            val sdf = SimpleDateFormat("H:mm", Locale.getDefault())  // HH:mm for 24 h format
            sdf.timeZone = tz
            val netDate = Date(timestamp * 1000)
            Timber.logMessage("getOnly24HTimeN", "$netDate")
            return sdf.format(netDate)
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }

    /**
     * Combines the day and the time string the same way as getDateCorrectEvent. The value returned
     * is dateCorrectRemote itself, read as UTC milliseconds.
     */
    fun getDateCorrectEventNew(dateTimestamp: Long, timeTimestamp: String): Long {

        val padded = if (timeTimestamp.length < 5) "0$timeTimestamp" else timeTimestamp

        val date: Instant = Instant.ofEpochSecond(dateTimestamp)
        val timeFromString: List<String> =
            padded.split(":")

        val hour = timeFromString[0].toInt()
        val minute = timeFromString[1].toInt()

        // rejects times that are not in HH:mm form
        LocalTime.parse(padded)
        val dateCorrectRemote =
            LocalDateTime.ofInstant(date, ZoneId.systemDefault()).withHour(hour)
                .withMinute(minute)
        dateCorrectRemote.minusHours(1)

        return dateCorrectRemote.toInstant(ZoneOffset.UTC).toEpochMilli()
    }

    /**
     * Gives the date plus a zero-padded 24-hour time, for example "05.01.<year> 09:05", in the
     * default zone.
     */
    fun getDate24HTime(timestamp: Long): String? {
        try {
            val sdf =
                SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())  // HH:mm for 24 h format
            val netDate = Date(timestamp * 1000)
            Timber.logMessage("TimberOut", "getOnly24HTime   $netDate")
            return sdf.format(netDate)
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }

    /**
     * Returns true for any moment before today's local midnight, so every earlier day counts, not
     * only the previous one.
     */
    fun isYesterday(timestamp: Long): Boolean {
        val date = Date(timestamp * 1000L)

        val c = Calendar.getInstance()
        // Formatting today as MM/dd/yyyy and parsing it back drops the time of day, which leaves
        // today's midnight in the default zone.
        val currentTimeAndDate = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(c.time)
        val dateToStamp = getStringToTimestampFormat(currentTimeAndDate)
        Timber.logMessage("TimberOut", "today only date   $dateToStamp")
        // getStringToTimestampFormat returns a non-null Long on every path, including 12 when
        // parsing fails.
        val today = Date(dateToStamp!! * 1000L)

        return date.before(today)
    }

    /**
     * Gives the same output as getDate24HTime but goes through java.time. It has no try block, so
     * seconds outside Instant's range throw DateTimeException.
     */
    fun convertTimestampToDateTime(timestamp: Long): String {
        val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
            .withZone(ZoneId.systemDefault())
        return formatter.format(Instant.ofEpochSecond(timestamp))
    }

    /**
     * Gives the weekday name, a comma and the dd.MM.yyyy date in the default locale, all in upper
     * case.
     */
    fun todayDateWithDay(): String {
        val sdf = SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault())
        val currentDate = Calendar.getInstance().time
        return sdf.format(currentDate).uppercase(Locale.getDefault())
    }

    /**
     * Takes a Date in milliseconds, not seconds. Moving it back one day and asking
     * DateUtils.isToday tells whether it falls on the next calendar day relative to now.
     */
    fun isTomorrow(d: Date): Boolean {
        return DateUtils.isToday(d.time - DateUtils.DAY_IN_MILLIS)
    }

    /**
     * Returns the two-digit day of month in the default zone, for example "05".
     */
    fun getDatePrefix(timestamp: Long): String? {
        return try {
            val sdf = SimpleDateFormat("dd")
            val netDate = Date(timestamp * 1000)
            sdf.format(netDate)
        } catch (e: java.lang.Exception) {
            e.toString()
        }
    }

    /**
     * Returns the short month name with every dot removed and in upper case, so "Jan." becomes
     * "JAN".
     */
    fun getMonthPrefix(timestamp: Long): String? {
        return try {
            val monthIn =
                SimpleDateFormat("MMM", Locale.getDefault()).format(Date(timestamp * 1000))
            val checkDotsWithDate = if (monthIn.contains(".")) {
                Timber.logMessage("TimberOut", "monthIn.contains")
                monthIn.replace(".", "")
            } else {
                monthIn
            }
            Timber.logMessage("TimberOut", "monthIn.not contains  $monthIn")
            Timber.logMessage("TimberOut", "monthIn.not new  $checkDotsWithDate")
            checkDotsWithDate.uppercase(Locale.getDefault())
        } catch (e: java.lang.Exception) {
            e.toString()
        }
    }


    /**
     * Picks timeTimestamp when it is non-zero and dateTimestamp otherwise, and returns it in
     * milliseconds. Setting Calendar.time fixes the instant, and changing the time zone alters
     * only the field view, so the result is the chosen seconds times 1000.
     */
    fun getCalendarStartDateTime(dateTimestamp: Long, timeTimestamp: Long): Long? {
        // dateTimestamp = day timestamp, timeTimestamp = time timestamp (0 when only the day is used)

        Timber.logMessage("TimberOut", "dateTimestamp   $dateTimestamp")
        Timber.logMessage("TimberOut", "timeTimestamp   $timeTimestamp")

        val calendar: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))   // actual UTC timezone

        return try {
            // toInt keeps only the low 32 bits of the Long, so the zero check runs on that
            // shortened value.
            val activityTimeInt = timeTimestamp.toInt()
            if (activityTimeInt == 0) {
                val sdfYear = SimpleDateFormat("yyyy")
                val sdfMonth = SimpleDateFormat("MM")
                val sdfDate = SimpleDateFormat("dd")
                val dateIn: Date = Date((dateTimestamp * 1000))

                Timber.logMessage("TimberOut", "dateIn   $dateIn")
                Timber.logMessage("TimberOut", "sdfYear   ${sdfYear.format(dateIn)}")
                Timber.logMessage("TimberOut", "sdfMonth   ${sdfMonth.format(dateIn)}")
                Timber.logMessage("TimberOut", "sdfDate   ${sdfDate.format(dateIn)}")

                calendar.timeZone = TimeZone.getTimeZone("UTC")
                calendar.set(
                    sdfYear.format(dateIn).toInt(),
                    sdfMonth.format(dateIn).toInt(),
                    sdfDate.format(dateIn).toInt(),
                    0,
                    0,
                    0
                )

                calendar.time = dateIn

                return calendar.timeInMillis
            } else {
                val timeIn: Date = Date((timeTimestamp * 1000))
                calendar.time = timeIn
                calendar.timeZone = TimeZone.getTimeZone("UTC")
                Timber.logMessage("TimberOut", "timeIn   $timeIn${calendar.timeInMillis}")

                return calendar.timeInMillis
            }
        } catch (e: Exception) {
            Timber.logMessage("TimberOut", "e.toString() $e")
            e.toString().toLong()
        }
    }

    /**
     * Makes the same choice between timeTimestamp and dateTimestamp as getCalendarStartDateTime,
     * using the default zone. Here too the millisecond result is the chosen seconds times 1000.
     */
    fun getCalendarStartDateTimeWithOutUTC(dateTimestamp: Long, timeTimestamp: Long): Long? {
        // dateTimestamp = day timestamp, timeTimestamp = time timestamp (0 when only the day is used)

        Timber.logMessage("TimberOut", "dateTimestamp   $dateTimestamp")
        Timber.logMessage("TimberOut", "timeTimestamp   $timeTimestamp")

        val calendar: Calendar =
            Calendar.getInstance()   // actual timezone

        return try {
            val activityTimeInt = timeTimestamp.toInt()
            if (activityTimeInt == 0) {
                val dateIn: Date = Date((dateTimestamp * 1000))

                Timber.logMessage("TimberOut", "dateIn   $dateIn")

                calendar.timeZone = TimeZone.getDefault()
                calendar.time = dateIn

                return calendar.timeInMillis
            } else {
                val timeIn: Date = Date((timeTimestamp * 1000))
                calendar.timeZone = TimeZone.getDefault()
                calendar.time = timeIn

                Timber.logMessage("TimberOut", "timeIn   $timeIn${calendar.timeInMillis}")

                return calendar.timeInMillis
            }
        } catch (e: Exception) {
            Timber.logMessage("TimberOut", "e.toString() $e")
            e.toString().toLong()
        }
    }

    /**
     * Adds one calendar day in the default zone and keeps the local time of day. Across a daylight
     * saving change this moves the result by 23 or 25 hours, not 24.
     */
    fun getCalendarAddOneDay(dateTimestamp: Long): Long? {
        val calendar: Calendar =
            Calendar.getInstance()

        return try {

            val timeIn: Date = Date((dateTimestamp * 1000))
            Timber.logMessage("TimberOut", "dateIn   $timeIn")

            calendar.time = timeIn
            calendar.add(Calendar.DATE, 1)
            return calendar.timeInMillis
        } catch (e: Exception) {
            Timber.logMessage("TimberOut", "e.toString() $e")
            e.toString().toLong()
        }
    }


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default zone into whole seconds and returns 12 when
     * parsing fails.
     */
    fun getStringToTimestamp(dateString: String): Long? {

        var timestamp: Long = 12
        try {
            val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // parse(String) may stop before the end of the text, so trailing text is ignored. The
            // default lenient mode rolls out-of-range fields over, so month 13 becomes January of
            // the next year.
            val d: Date? = f.parse(dateString)
            val seconds: Long = d!!.time / 1000
            Timber.logMessage("TimberOut", "TimeStamp is $seconds")
            timestamp = seconds


        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return timestamp

    }

    /**
     * Parses "MM/dd/yyyy" as local midnight in seconds, or returns 12 on a parse failure;
     * isYesterday uses it to get today's midnight.
     */
    fun getStringToTimestampFormat(dateString: String): Long? {

        var timestamp: Long = 12
        try {
            val f = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
            val d: Date? = f.parse(dateString)
            val seconds: Long = d!!.time / 1000
            Timber.logMessage("TimberOut", "TimeStamp is $seconds")
            timestamp = seconds


        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return timestamp

    }


    /*
    how to convert timestamp to string in format for specific locale.
    This method will help you convert your timestamp to string with requested format and a specific locale.
     */

    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        // This extension is declared inside the class, so it is only in scope within HelperDate or
        // a scope whose receiver is a HelperDate instance.
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    /* get current date time  */
    fun getCurrentDateTime(): Date {
        return Calendar.getInstance().time
    }

    /**
     * Returns the whole number of days from today to dateString as text, for example "2" or "-1",
     * or "" when dateString cannot be parsed.
     */
    fun getNumberOfDaysBetDate(dateString: String): String {
        // Formatting now and parsing it back gives today's local midnight, so the time of day does
        // not affect the count.
        val today = getCurrentDateTime().toString("yyyy-MM-dd")

        try {
            val date =
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString)
            Timber.logMessage("TimberOut", "dateString: $dateString")
            Timber.logMessage("TimberOut", "today.toString:$today")
            val todayShort =
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(today)
            // 86400000 is the number of milliseconds in a day. Both dates are local midnights, so
            // a day two days ahead gives "2" and yesterday gives "-1"; the quotient is rounded, so
            // a 23- or 25-hour day across a daylight saving change still counts as one day.
            val daysBetween = Math.round((date.time - todayShort.time) / 86400000.0)

            Timber.logMessage("TimberOut", "localTime: $date")
            Timber.logMessage("TimberOut", "localTime.time: ${date.time}")
            Timber.logMessage("TimberOut", "todayShort: $todayShort")
            Timber.logMessage("TimberOut", "todayShort.time: ${todayShort.time}")

            Timber.logMessage("TimberOut", "todayTime $today")
            Timber.logMessage("TimberOut", "daysBetween: $daysBetween")
            return daysBetween.toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Goes through a default-zone Calendar, but the result equals the seconds times 1000.
     */
    fun getDateMilliSeconds(dateTimestamp: Long): Long? {
        val calendar: Calendar =
            Calendar.getInstance()
        calendar.time = Date((dateTimestamp * 1000))
        Timber.logMessage("TimberOut", "getDateMilliSecondseee")
        return calendar.timeInMillis
    }

    /**
     * Integer division drops the milliseconds, so the current time is truncated to whole seconds.
     */
    fun todayDateDefaultTimestamp(): Long {
        val calendar: Calendar =
            Calendar.getInstance()   // actual timezone
        val today = calendar.time
        val timestamp = today.time / 1000
        Timber.logMessage("TimberOut", "today  $timestamp")
        return timestamp
    }

    /**
     * Returns now plus five calendar years in seconds; a 29 February start clamps to 28 February.
     */
    fun tillMaxDateTimestampDatePicker(): Long {
        val calendar: Calendar =
            Calendar.getInstance()   // actual timezone
        calendar.add(Calendar.YEAR, 5)
        val today = calendar.time
        val timestamp = today.time / 1000
        Timber.logMessage("TimberOut", "next year  $timestamp")
        return timestamp
    }

    /**
     * Returns fixed day abbreviations whatever the locale; the else branch covers Saturday, the
     * only remaining DAY_OF_WEEK value.
     */
    fun getDayOfWeek(timestamp: Long): String? {
        try {
            val calendar: Calendar =
                Calendar.getInstance(TimeZone.getDefault())   // getDefault
            calendar.time = Date(timestamp * 1000)
            when (calendar[Calendar.DAY_OF_WEEK]) {
                Calendar.SUNDAY -> {
                    return "So."

                }
                Calendar.MONDAY -> {
                    return "Mo."

                }
                Calendar.TUESDAY -> {
                    return "Di."

                }
                Calendar.WEDNESDAY -> {
                    return "Mi."

                }
                Calendar.THURSDAY -> {
                    return "Do."

                }
                Calendar.FRIDAY -> {
                    return "Fr."

                }
                else -> {
                    return "Sa."

                }
            }
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }

    /**
     * The literal dot after MMM doubles the dot when the locale's abbreviation already ends in
     * one, so "Jan." plus "." becomes "Jan.." and is collapsed to "Jan.". A month abbreviation
     * without its own dot keeps the single literal dot.
     */
    fun getDateOnlyDatePicker(timestamp: Long): String? {
        try {
            val sdf =
                SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault())
            val netDate = Date(timestamp * 1000)
            Timber.logMessage(
                "TimberOut",
                "Locale.getDefault()   " + Locale.getDefault()
            )
            var checkDotsWithDate: String = sdf.format(netDate)   // to check if .. is there inside text
            if (checkDotsWithDate.contains("..")) {
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                checkDotsWithDate = checkDotsWithDate.replace("..", ".")
            }
            return checkDotsWithDate
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }

    /**
     * Returns a zero-padded 24-hour time in the default zone, so 9:05 becomes "09:05".
     */
    fun getTimeOnly(timestamp: Long): String? {
        try {
            val sdf =
                SimpleDateFormat("HH:mm", Locale.getDefault())
            val netDate = Date(timestamp * 1000)
            Timber.logMessage(
                "TimberOut",
                "Locale.getDefault()   " + Locale.getDefault()
            )

            return sdf.format(netDate)
        } catch (e: java.lang.Exception) {
            return e.toString()
        }
    }


    /**
     * Returns null unless both points are given. Location.distanceBetween writes the distance in
     * metres into result[0], and the number is shown with a decimal comma.
     */
    fun getDistanceBetween(latLon1: LatLng?, latLon2: LatLng?): String? {
        return if (latLon1 != null && latLon2 != null) {
            val result = FloatArray(1)
            Location.distanceBetween(
                latLon1.latitude,
                latLon1.longitude,
                latLon2.latitude,
                latLon2.longitude,
                result
            )
            Timber.logMessage("TimberOut", "distance result[0]  ${result[0]}")
            // Distances above 1000 m become kilometres with two decimals, so 1234.5 m gives
            // 1.2345, rounds to 1.23 and shows as "1,23 km". Exactly 1000 m takes the metre branch
            // and shows as "1000,0 m". Double.toString drops trailing zeros, so 1500 m shows as
            // "1,5 km".
            if (result[0].toDouble() > 1000) {
                (round(result[0] * 0.001, 2).toString() + " km").replace(".", ",")
            } else {
                (round(result[0].toDouble(), 1).toString() + " m").replace(".", ",")
            }

        } else
            null

    }

    /**
     * Returns the same metre distance as getDistanceBetween, as an unformatted Double, or null if
     * either point is missing.
     */
    fun getDistanceBetweenReDouble(latLon1: LatLng?, latLon2: LatLng?): Double? {
        return if (latLon1 != null && latLon2 != null) {
            val result = FloatArray(1)
            Location.distanceBetween(
                latLon1.latitude,
                latLon1.longitude,
                latLon2.latitude,
                latLon2.longitude,
                result
            )
            Timber.logMessage("TimberOut", "distance result[0]  ${result[0]}")
            result[0].toDouble()
        } else
            null

    }

    /**
     * Divides by densityDpi / 160 and rounds; for example, 300 px at 480 dpi gives 300 / 3 = 100
     * dp.
     */
    fun pixelsToDps(context: Context, pixels: Int): Int {
        val density: Float = context.resources.displayMetrics.densityDpi.toFloat()
        return Math.round(pixels / (density / DisplayMetrics.DENSITY_DEFAULT))
    }


    /**
     * Math.round rounds halves up, so round(1.2345, 2) gives 123.45, then 123, then 1.23. The Int
     * scale holds only for a precision from 0 to 9.
     */
    fun round(value: Double, precision: Int): Double {
        val scale = Math.pow(10.0, precision.toDouble()).toInt()
        return Math.round(value * scale) / scale.toDouble()
    }

    /**
     * Returns every number that contains a dot, in the order found, with its minus sign, so
     * "-12.5" yields "-12.5"; whole numbers without a dot are skipped.
     */
    fun userLocationReturn(location: String): List<String> {
        // A trailing dot with no digits, as in "12.", still matches, because the fraction part may
        // be empty. For example, "(1.5,-2.25)" yields ["1.5", "-2.25"].
        var allMatches=mutableListOf<String>()
        val m = Pattern.compile("-?\\d+\\.\\d*").matcher(location)
        while (m.find()) {
            Timber.logMessage("TimberOut", m.group(0))
            allMatches.add(m.group(0))
        }
        return allMatches
    }

    /**
     * Multiplies by the display density and truncates with toInt, so 10 dp at density 2.625 gives
     * 26.25 and then 26. pixelsToDps rounds instead.
     */
    fun dpsToPixels(activity: Activity, dps: Int): Int {
        val r = activity.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps.toFloat(),r.displayMetrics).toInt()
    }

    /**
     * Gives checked items the given color and other items the gray from MainConfig, for both text
     * and icons, then sets a white background. Color.parseColor throws IllegalArgumentException if
     * that gray string is not a valid color.
     */
    fun setNavMenuItemThemeColors(color: Int, navigation: BottomNavigationView) {
        //Setting default colors for menu item Text and Icon
        val defaultNavigationViewItemTextColor =
            Color.parseColor(MainConfig().defaultGrayColor)
        val defaultNavigationViewItemIconColor = Color.parseColor(MainConfig().defaultGrayColor)

        // ColorStateList uses the first row whose states match, so checked must come first; any
        // enabled item that is not checked then gets gray.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_pressed)
        )
        val colors = intArrayOf(
            color,
            defaultNavigationViewItemTextColor,
            defaultNavigationViewItemTextColor,
            defaultNavigationViewItemTextColor,
            defaultNavigationViewItemTextColor
        )

        val navigationViewItemTextState = ColorStateList(states, colors)

        //Setting the BottomNavigationView ITem Icons
        val iconStates = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_pressed)
        )
        val iconColors = intArrayOf(
            color,
            defaultNavigationViewItemIconColor,
            defaultNavigationViewItemIconColor,
            defaultNavigationViewItemIconColor,
            defaultNavigationViewItemIconColor
        )

        val navigationViewItemIconsState = ColorStateList(iconStates, iconColors)

        //Setting the BottomNavigationView ITem Text
        navigation.itemTextColor = navigationViewItemTextState

        //Setting the BottomNavigationView ITem Icons
        navigation.itemIconTintList = navigationViewItemIconsState
        navigation.setBackgroundColor(Color.WHITE)

    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters. It returns "" only if the MD5
     * algorithm is unavailable.
     */
    fun md5(s: String): String? {
        try {
            // Create MD5 Hash
            val digest = MessageDigest
                .getInstance("MD5")
            // The trim removes spaces and control characters at both ends, so " abc " and "abc"
            // give the same hash.
            val messageDigest = digest.digest(s.trim { it <= ' ' }.toByteArray(charset("UTF-8")))
            val hexString = StringBuffer()

            for (byte in messageDigest) {
                val tempStr = Integer.toHexString(0xFF and byte.toInt())
                if (tempStr.length == 1) hexString.append('0')
                hexString.append(tempStr)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

}
