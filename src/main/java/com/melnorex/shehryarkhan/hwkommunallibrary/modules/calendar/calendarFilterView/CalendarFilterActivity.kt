/*
 * Shows a filter screen for calendar entries with a full-text search field, a checkable category
 * list and a from/till date range, and turns the choices into query parameters appended to the
 * calendar URL. The result leaves the screen only as a NotificationCenter post of type
 * CalendarFilterUrlPass, carrying the URL and an active-state flag of "true" or "false"; resetting
 * or emptying every criterion posts the bare URL with "false" at once. onCreate runs initView,
 * which reads the intent extras and restores checked items from the default shared preferences. It
 * then runs checkSharedPreferences, which restores the search text and dates into views that
 * initView must already have bound. Choices are written back in onPause, and the "--" text of the
 * two date views serves throughout as the marker for an empty date.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView

import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Chosen dates are held as Unix seconds, while the picker bounds below are the millisecond values
 * DatePicker expects; helper.getDateMilliSeconds produces each bound from a second timestamp.
 */
class CalendarFilterActivity : BaseActivityOrientation() {

    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var calendarFilterItemsAdapter: CalendarFilterItemsListAdapter
    private lateinit var searchBarView: SearchView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var titleToolBarTextView: TextView
    private lateinit var dashboardItem: DashboardEntity
    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView: TextView
    private lateinit var fromDateCrossImageView: ImageView
    private lateinit var tillDateCrossImageView: ImageView
    private lateinit var dateTitleTextView: TextView
    private lateinit var fromDateTitleTextView: TextView
    private lateinit var fromDateValueTextView: TextView
    private lateinit var tillDateTitleTextView: TextView
    private lateinit var tillDateValueTextView: TextView
    private lateinit var fromDateRelativeLayout: RelativeLayout
    private lateinit var tillDateRelativeLayout: RelativeLayout
    private lateinit var sharedPreference: SharedPreference


    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Number of checked categories. It is seeded from the restored list size and re-read from
     * adapter.checkedItems on each item callback. Zero, together with empty search text and two
     * "--" dates, is the all-empty state that hides Reset.
     */
    private var checkedItemsFromViewCount = 0
    /**
     * Mirror of the SearchView text, updated on each query change; finishedPressed, onPause and
     * the Reset checks read it instead of the view.
     */
    private var searchBarTextString = ""
    /**
     * Gains one "kategories[]=<id>" entry per checked item each time finishedPressed runs; only
     * clearElements empties it.
     */
    private val selectedIdsInString = ArrayList<String>()
    private var combinedIdsString = ""
    private var combinedSearchText = ""
    /**
     * Either empty or "date_from=<from>&date_to=<till>" in Unix seconds; it is rebuilt whenever
     * either date changes, so both halves stay in step.
     */
    private var combinedTimestampString = ""
    /**
     * Zero means no date has been chosen since the last clear; preAssignDefaultDateTimestamp
     * relies on that to fill in today and today plus one year before the first pick.
     */
    private var selectedTimestampFrom: Long = 0
    private var selectedTimestampTill: Long = 0
    /**
     * Display strings of the chosen dates; onPause persists a timestamp only when its string is
     * non-empty.
     */
    private var selectedFromDateString = ""
    private var selectedTillDateString = ""
    /**
     * Millisecond bounds of the from picker. Each date change narrows the other picker, so from
     * cannot pass till and till cannot precede from.
     */
    private var minDateMilliSecondsFromPicker: Long = 0
    private var maxDateMilliSecondsFromPicker: Long = 0
    private var minDateMilliSecondsTillPicker: Long = 0
    private var maxDateMilliSecondsTillPicker: Long = 0
    /**
     * Checked items restored from the JSON stored under CALENDAR_FILTER_MODEL_ITEMS; getArrayList
     * also returns this list as its fallback when nothing is stored.
     */
    private var retrieveCalendarSelectedItems: MutableList<CalendarFilterSelectedDataModel?> = ArrayList()
    /**
     * Starts as the calendar URL for baseUrl; jsonUrlPrepare appends to it in place and
     * clearElements rebuilds it.
     */
    private var filterUrl = ""
    private var baseUrl = ""
    /**
     * All selectable categories passed in the intent; their isSelected flags are set from the
     * restored list and cleared by resetPressed.
     */
    private var calendarFilterItems: MutableList<CalendarFilterSelectedDataModel?> = ArrayList()


    /**
     * initView must run before checkSharedPreferences, which writes into the views it binds;
     * sharedPreference is created in between because the restore reads from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calendar_filter_activity)
        initView()
        sharedPreference = SharedPreference(this)
        checkSharedPreferences()
    }


    /**
     * Binds the views, reads the three intent extras, marks restored items as selected, styles the
     * toolbar and search field, and wires every listener before the adapter is attached.
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.calendar_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.calendar_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.calendar_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.calendar_toolbar_title_textView)
        searchBarView = findViewById(R.id.calendar_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.calendar_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.calendar_filter_recyclerView)
        searchTitleTextView = findViewById(R.id.calendar_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.calendar_filter_list_view_title_textView)
        fromDateCrossImageView = findViewById(R.id.calendar_filter_from_date_cross_imageView)
        tillDateCrossImageView = findViewById(R.id.calendar_filter_till_date_cross_imageView)
        dateTitleTextView = findViewById(R.id.calendar_filter_date_picker_view_title_textView)
        fromDateTitleTextView = findViewById(R.id.calendar_filter_from_date_title_TextView)
        fromDateValueTextView = findViewById(R.id.calendar_filter_from_date_value_TextView)
        tillDateTitleTextView = findViewById(R.id.calendar_filter_till_date_title_TextView)
        tillDateValueTextView = findViewById(R.id.calendar_filter_till_date_value_TextView)
        fromDateRelativeLayout = findViewById(R.id.calendar_filter_from_main_relativeLayout)
        tillDateRelativeLayout = findViewById(R.id.calendar_filter_till_main_relativeLayout)

        // Each extra is cast to a non-null type, so the starting screen must supply all three keys
        // or the cast throws.
        calendarFilterItems = intent.extras?.get("CALENDAR_FILTER_ITEMS") as MutableList<CalendarFilterSelectedDataModel?>
        dashboardItem = intent.extras?.get("CALENDAR_FILTER_DASHBOARD_ITEM") as DashboardEntity
        baseUrl = intent.extras?.get("CALENDAR_FILTER_BASE_URL") as String
        filterUrl = AppConfig().calendarUrl(baseUrl)

        // Tapping the titles or the date rows first drops search focus and hides the keyboard, so
        // a pending text edit ends before a picker opens.
        dateTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
            Timber.logMessage("TimberOut", "dateTitleTextView   ")
        }

        fromDateRelativeLayout.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
            Timber.logMessage("TimberOut", "fromDateRelativeLayout   ")
            showDatePickerDialogFrom()
        }

        tillDateRelativeLayout.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
            Timber.logMessage("TimberOut", "tillDateRelativeLayout   ")
            showDatePickerDialogTill()
        }

        // Both cross icons take the shared tint colour; they are shown and hidden by width through
        // widthCrossShow and widthCrossHide.
        fromDateCrossImageView.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor))
        fromDateCrossImageView.setOnClickListener {
            Timber.logMessage("super", "fromCross")
            fromCrossPressed()
        }
        tillDateCrossImageView.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor))
        tillDateCrossImageView.setOnClickListener {
            Timber.logMessage("super", "tillCross")
            tillCrossPressed()
        }

        Timber.logMessage("TimberOut", "fffvv calendarFilterItems" + getArrayList("CALENDAR_FILTER_MODEL_ITEMS"))

        // Restores the last saved checked list; its size becomes the starting count, so the Reset
        // rules see earlier selections.
        retrieveCalendarSelectedItems = getArrayList("CALENDAR_FILTER_MODEL_ITEMS")
        checkedItemsFromViewCount = retrieveCalendarSelectedItems.size

        // Matches each restored item to the current list by id and sets isSelected on the match;
        // find returns the first match, and a restored id missing from the list is skipped by the
        // safe call.
        for (i in retrieveCalendarSelectedItems.indices) {
            Timber.logMessage("TimberOut", "retrieve       " + retrieveCalendarSelectedItems[i]?.isSelected + retrieveCalendarSelectedItems[i]!!.title)

            val matchedItem = calendarFilterItems.find { retrieveCalendarSelectedItems[i] != null && it!!.id == retrieveCalendarSelectedItems[i]!!.id }
            matchedItem?.isSelected = true

        }
        for (i in calendarFilterItems.indices) {
            Timber.logMessage("TimberOut", "config.calendarFilterItemseeee" + (calendarFilterItems[i]?.title ?: "uijjjjj"))

        }


        searchBarView.clearFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)


        // Returning true marks every touch that reaches the coordinator layout itself as handled.
        findViewById<CoordinatorLayout>(R.id.calendar_filter_coordinator_layout).setOnTouchListener(View.OnTouchListener { _, _ ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")
            true
        })


        // The toolbar becomes the action bar with an empty title, so only the custom title view
        // shows, and its navigation arrow routes to onBackPressed.
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)

            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            ab.title = ""
        }

        //region give Textsizes to ToolBar texts
        finishToolBarTextView.textSize = 17F
        resetToolBarTextView.textSize = 17F
        titleToolBarTextView.textSize = 18F
        //endregion

        resetToolBarTextView.visibility = View.GONE
        // Reset starts hidden; the text, item and date handlers show it whenever any criterion is
        // set.
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.calendarTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.calendarTintColor))


        toolbar.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        // Tints the navigation arrow; the drawable may be null when the toolbar has no navigation
        // icon.
        val backArrowIcon = toolbar.navigationIcon
        backArrowIcon?.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor), PorterDuff.Mode.SRC_ATOP)

        // The SearchView internals are looked up by framework id name, and any lookup may find no
        // view; that is why the casts are nullable and the calls are safe calls.
        val searchEditFrame = (searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null))
        val searchEditPlate = searchBarView.findViewById(searchEditFrame) as View?
        searchEditPlate?.setBackgroundColor(Color.TRANSPARENT)

        val searchClose = (searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null))
        val clearSearchImage = searchBarView.findViewById(searchClose) as ImageView?
        clearSearchImage?.setColorFilter(Color.parseColor(GlobalApplication.calendarTintColor))

        val searchText = (searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null))
        val textView = searchBarView.findViewById(searchText) as TextView?
        textView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))


        finishToolBarTextView.setOnClickListener(View.OnClickListener {
            finishedPressed()
        })

        resetToolBarTextView.setOnClickListener(View.OnClickListener {
            resetPressed()
        })

        searchTitleTextView.setOnClickListener(View.OnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        })

        recyclerViewTitleTextView.setOnClickListener(View.OnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        })

        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Shows Reset whenever text, a checked item or a date is present, and hides it only
            // when all are empty; returning false leaves the default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextChange   $newText")
                searchBarTextString = newText
                if (checkedItemsFromViewCount == 0 && newText == "") {
                    if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
                        resetToolBarTextView.visibility = View.GONE
                        return false
                    }
                }
                resetToolBarTextView.visibility = View.VISIBLE
                return false
            }

            // Submitting only drops focus, and returning true marks the submit as handled; the
            // filter itself is applied only by Finish or Back.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                searchBarView.clearFocus()
                return true
            }
        })

        // Called by the adapter after an item toggle; the count is re-read from
        // adapter.checkedItems rather than tracked here.
        calendarFilterItemsAdapter = CalendarFilterItemsListAdapter(this, calendarFilterItems, dashboardItem) { item ->
            Timber.logMessage("TimberOut", "listenerjjjj" + item.title)

            searchBarView.clearFocus()
            hideKeyboard()

            checkedItemsFromViewCount = calendarFilterItemsAdapter.checkedItems.size
            Timber.logMessage("TimberOut", "checkedItemsFromViewCount" + checkedItemsFromViewCount)

            // When the last criterion goes away, clearElements also posts the unfiltered URL right
            // away, before Finish is pressed.
            if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
                    resetToolBarTextView.visibility = View.GONE
                    clearElements()
                    return@CalendarFilterItemsListAdapter
                }
            }
            resetToolBarTextView.visibility = View.VISIBLE
        }

        // Seeds the adapter's checked list with the restored items, so finishedPressed includes
        // them even when the user touches nothing.
        for (i in retrieveCalendarSelectedItems.indices) {
            Timber.logMessage("TimberOut", "retrieve checkedItems      " + retrieveCalendarSelectedItems[i]?.isSelected + retrieveCalendarSelectedItems[i]!!.title)
            calendarFilterItemsAdapter.checkedItems.add(retrieveCalendarSelectedItems[i])
        }

        calendarFilterItemsAdapter.setItemClickListener(CalendarFilterItemClickHandler())

        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = calendarFilterItemsAdapter
        todayDateDefaultTimestamp()
    }

    /**
     * Back first lets the base class finish the activity and then applies the filter as Finish
     * does, so leaving by either route posts a result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }

    /**
     * Builds the final URL from the current state, posts it with active state "true" and closes;
     * the all-empty case posts the base URL with "false" instead.
     */
    private fun finishedPressed() {
        val objSearch: MutableMap<String?, String?> = HashMap()
        // With no text, no checked items and both dates showing "--", the unfiltered base URL is
        // posted with active state "false".
        if (searchBarTextString == "") {
            if (checkedItemsFromViewCount == 0) {
                if (fromDateValueTextView.text == "--") {
                    if (tillDateValueTextView.text == "--") {
                        objSearch["CALENDAR_FILTER_URL_PASS"] = filterUrl
                        objSearch["CALENDAR_FILTER_ACTIVE_STATE"] = "false"
                        NotificationCenter.postNotification(this, NotificationType.CalendarFilterUrlPass, objSearch)
                        finish()
                        return
                    }
                }
            }
        }

        // URLEncoder turns spaces into "+" and escapes reserved characters. With empty text this
        // still yields "volltext=", since reaching this line means some other criterion is set.
        combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")

        // Example: checked ids 3 and 7 give "kategories[]=3&kategories[]=7" after the join below.
        for (i in 0 until calendarFilterItemsAdapter.checkedItems.size) {
            selectedIdsInString.add("kategories[]=" + calendarFilterItemsAdapter.checkedItems[i]!!.id)
            Timber.logMessage("TimberOut", "selectedIdsInString" + selectedIdsInString)
        }
        combinedIdsString = selectedIdsInString.joinToString("&")
        Timber.logMessage("TimberOut", "combinedIdsString" + combinedIdsString)

        // jsonUrlPrepare appends ids, dates and text in that order, e.g. base +
        // "&kategories[]=3&date_from=…&date_to=…&volltext=a+b".
        objSearch["CALENDAR_FILTER_URL_PASS"] = jsonUrlPrepare()
        objSearch["CALENDAR_FILTER_ACTIVE_STATE"] = "true"
        NotificationCenter.postNotification(this, NotificationType.CalendarFilterUrlPass, objSearch)
        finish()
    }

    /**
     * Clears the text, unchecks every item and empties all date state. It posts the unfiltered URL
     * through clearElements and widens both pickers to their defaults.
     */
    private fun resetPressed() {
        Timber.logMessage("resetPressed", "eedeed")
        // Setting an empty query can fire onQueryTextChange, which shows Reset again while the
        // checked count is still non-zero.
        searchBarView.setQuery("", true)
        searchBarTextString = ""

        for (i in calendarFilterItems.indices) {
            calendarFilterItems[i]!!.isSelected = false
            Timber.logMessage("isSelected", (calendarFilterItems[i]?.isSelected ?: true).toString())
        }


        calendarFilterItemsAdapter.notifyDataSetChanged()
        // The hide runs 200 ms later, after the synchronous steps below and any text callback, so
        // Reset ends hidden.
        val runnable = Runnable { resetToolBarTextView.visibility = View.GONE }
        val handler = Handler()
        handler.postDelayed(runnable, 200)

        clearElements()

        resetThedatePickerLimits()
    }

    /**
     * Restores the search text and dates saved by onPause or the cross handlers, sets the picker
     * bounds to match, and then decides Reset visibility.
     */
    private fun checkSharedPreferences() {


        if (sharedPreference.getValueString("CALENDAR_SEARCH_TEXT") != null) {
            Timber.logMessage("TimberOut", "sharedPreference")
            val searchValueRetrieve = sharedPreference.getValueString("CALENDAR_SEARCH_TEXT")
            // setQuery with submit true feeds the stored text through the query listener, so
            // searchBarTextString and Reset follow it.
            searchBarView.setQuery(searchValueRetrieve!!, true)
        } else {
            Timber.logMessage("TimberOut", "errrorf nullll")
        }

        if (sharedPreference.getValueString("CALENDAR_FILTER_FROM_DATE") != null) {
            Timber.logMessage("TimberOut", "sharedPreference")
            val valueRetrieve = sharedPreference.getValueString("CALENDAR_FILTER_FROM_DATE")
            // Stored dates are Unix-second strings; a value that is not a number makes parseLong
            // throw.
            val dateValue = java.lang.Long.parseLong(valueRetrieve!!)
            selectedTimestampFrom = dateValue
            Timber.logMessage("TimberOut", "dateValue  $dateValue")
            fromDateValueTextView.text = helper.getDateOnlyDatePicker(selectedTimestampFrom)
            // The till timestamp is read only after this point, so the string is built again once
            // the till date is restored.
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill
            widthCrossShow(fromDateCrossImageView)

            // With a stored from date, the till picker cannot start before it.
            minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(selectedTimestampFrom)!!
            maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        } else {
            Timber.logMessage("TimberOut", "errrorf nullll")
            // No stored from date: its cross is collapsed and the from picker spans today to
            // helper.tillMaxDateTimestampDatePicker().
            widthCrossHide(fromDateCrossImageView)
            fromDateValueTextView.text = "--"
            minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!


        }


        if (sharedPreference.getValueString("CALENDAR_FILTER_TILL_DATE") != null) {
            Timber.logMessage("TimberOut", "sharedPreference")
            val valueRetrieve = sharedPreference.getValueString("CALENDAR_FILTER_TILL_DATE")
            val dateValue = java.lang.Long.parseLong(valueRetrieve!!)
            selectedTimestampTill = dateValue
            Timber.logMessage("TimberOut", "dateValue till  $dateValue")
            tillDateValueTextView.text = helper.getDateOnlyDatePicker(selectedTimestampTill)
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill
            widthCrossShow(tillDateCrossImageView)

            // A stored till date caps the from picker.
            minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(selectedTimestampTill)!!

        } else {
            Timber.logMessage("TimberOut", "errrorf nullll")
            tillDateValueTextView.text = "--"
            widthCrossHide(tillDateCrossImageView)

            minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        }
        checkValuesForResetBtn()
    }


    /**
     * Crosses are shown and hidden by width (24 dp or 0) rather than visibility; requestLayout
     * applies the changed layout params.
     */
    private fun widthCrossShow(imageView: ImageView) {
        imageView.layoutParams.width = helper.dpsToPixels(this, 24)
        imageView.requestLayout()
    }

    private fun widthCrossHide(imageView: ImageView) {
        imageView.layoutParams.width = helper.dpsToPixels(this, 0)
        imageView.requestLayout()
    }

    /**
     * Clears the from date: its cross collapses and the pickers get default bounds.
     * selectedTimestampFrom falls back to now rather than zero, so a kept till date pairs with a
     * start of now in combinedTimestampString.
     */
    private fun fromCrossPressed() {
        widthCrossHide(fromDateCrossImageView)

        minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        // The till picker may again start from today, while the from picker stays capped at the
        // till date still held.
        minDateMilliSecondsTillPicker = minDateMilliSecondsFromPicker
        maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(selectedTimestampTill)!!


        selectedTimestampFrom = todayDateDefaultTimestamp()
        selectedFromDateString = ""
        fromDateValueTextView.text = "--"

        // True only when the till date is also empty; then both stored dates and the date query
        // part are dropped. The else branch persists the fallback so it survives a restart.
        if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
            Timber.logMessage("", "zambeel")
            sharedPreference.removeValue("CALENDAR_FILTER_FROM_DATE")
            sharedPreference.removeValue("CALENDAR_FILTER_TILL_DATE")
            selectedTillDateString = ""
            combinedTimestampString = ""

            resetThedatePickerLimits()

            checkValuesForResetBtnOnlyDate()

        } else {
            Timber.logMessage("", "qafeel")
            sharedPreference.save("CALENDAR_FILTER_FROM_DATE", selectedTimestampFrom.toString())
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill

            checkValuesForResetBtnOnlyDate()
        }
    }

    /**
     * Clears the till date the same way. Its timestamp falls back to now plus one year, the from
     * picker regains the full range, and the till picker stays bounded below by the from date.
     */
    private fun tillCrossPressed() {
        widthCrossHide(tillDateCrossImageView)

        minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        maxDateMilliSecondsFromPicker = maxDateMilliSecondsTillPicker
        minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(selectedTimestampFrom)!!

        selectedTimestampTill = tillDateDefaultTimestamp()
        selectedTillDateString = ""
        tillDateValueTextView.text = "--"

        if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
            Timber.logMessage("", "zambeel")
            sharedPreference.removeValue("CALENDAR_FILTER_TILL_DATE")
            sharedPreference.removeValue("CALENDAR_FILTER_FROM_DATE")
            selectedFromDateString = ""
            combinedTimestampString = ""

            resetThedatePickerLimits()

            checkValuesForResetBtnOnlyDate()

        } else {
            Timber.logMessage("till", "qafeel-till")
            sharedPreference.save("CALENDAR_FILTER_TILL_DATE", selectedTimestampTill.toString())
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill

            checkValuesForResetBtnOnlyDate()
        }
    }

    /**
     * Both pickers span today up to helper.tillMaxDateTimestampDatePicker(), in milliseconds.
     */
    private fun resetThedatePickerLimits() {
        Timber.logMessage("caledr", "resetThedatePickerLimits")

        minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
    }

    /**
     * Same test as checkValuesForResetBtn, but the all-empty case also calls clearElements, which
     * posts the unfiltered URL; it runs after a date cross is tapped.
     */
    private fun checkValuesForResetBtnOnlyDate() {
        if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
            if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
                resetToolBarTextView.visibility = View.GONE
                clearElements()
                return
            }
        }
        resetToolBarTextView.visibility = View.VISIBLE
    }

    /**
     * Opens a picker for the from date within the current from bounds, starting at the chosen date
     * if one is shown and at today otherwise.
     */
    private fun showDatePickerDialogFrom() {
        val c = Calendar.getInstance()
        // The picked day keeps the current time of day from c, so the stored timestamp is not
        // midnight.
        val date: OnDateSetListener = OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            c[Calendar.YEAR] = year
            c[Calendar.MONTH] = monthOfYear
            c[Calendar.DAY_OF_MONTH] = dayOfMonth

            Timber.logMessage("CaseFrom-COO", "GroupFrom-COO-OKAY iS Pressed")

            // Before the first pick both timestamps are zero. This fills in today and one year
            // ahead, so the till half of the pair is not zero after a from pick.
            preAssignDefaultDateTimestamp()

            // A month abbreviation that already ends in a dot makes this pattern yield two dots,
            // which are collapsed to one.
            val dateFormat = SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault())
            var strDate = dateFormat.format(c.time)
            val checkDotsWithDate = strDate
            if (checkDotsWithDate.contains("..")) {
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                strDate = checkDotsWithDate.replace("..", ".")
            }
            selectedFromDateString = strDate
            fromDateValueTextView.text = strDate
            widthCrossShow(fromDateCrossImageView)

            val fromDate = c.time
            val millis = fromDate.time
            // Calendar time is in milliseconds; the filter uses whole seconds, e.g. 123,456 ms
            // after the epoch gives 123.
            val fromTime = millis / 1000L
            Timber.logMessage("TimberOut", "FromTime  $fromTime")

            selectedTimestampFrom = fromTime
            combinedTimestampString = "date_from=" + fromTime + "&date_to=" + selectedTimestampTill

            checkValuesForResetBtn()

            // The till picker may not start before the new from date.
            minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(selectedTimestampFrom)!!
            maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        }

        Timber.logMessage("CaseFrom-TTB", "GroupFrom-Released")

        // A shown date reopens the picker on that day. The day, month and year are parsed from the
        // helper.getDateTime text, split on ".".
        val dialog: DatePickerDialog = if (fromDateValueTextView.text != "--") {
            Timber.logMessage("CaseFrom-BB", "GroupFrom-BB")

            val timeDate = helper.getDateTime(selectedTimestampFrom).toString()
            Timber.logMessage("TimberOut", "correctedIn  $timeDate")

            val splitTimeArrayTimeDate = timeDate.split(".").toTypedArray()
            var day = splitTimeArrayTimeDate[0]
            var month = splitTimeArrayTimeDate[1]
            val year = splitTimeArrayTimeDate[2]

            // A leading zero is dropped, e.g. "07" becomes "7". The month then loses one because
            // DatePickerDialog counts months from zero, so "03" becomes index 2.
            if (day.first().toString() == "0") {
                day = day.replace("0", "")
            }
            if (month.first().toString() == "0") {
                month = month.replace("0", "")
            }
            Timber.logMessage("TimberOut", "$day$month$year")

            val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme, date, year.toInt(), month.toInt() - 1, day.toInt())
            datePickerDialog.datePicker.minDate = minDateMilliSecondsFromPicker
            datePickerDialog.datePicker.maxDate = maxDateMilliSecondsFromPicker
            datePickerDialog
        } else {
            Timber.logMessage("CaseFrom-A", "GroupFrom-A-FirstTimeCall")

            val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme, date, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
            datePickerDialog.datePicker.minDate = minDateMilliSecondsFromPicker
            datePickerDialog.datePicker.maxDate = maxDateMilliSecondsFromPicker
            datePickerDialog

        }

        // The window first gets a transparent drawable and then the rounded-corner background
        // resource.
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        dialog.window!!.setBackgroundDrawable(colorDrawable)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)
        dialog.show()
    }

    /**
     * Counterpart of showDatePickerDialogFrom for the till date, bounded by the till picker
     * limits; a pick replaces only the till half of combinedTimestampString.
     */
    private fun showDatePickerDialogTill() {
        val c = Calendar.getInstance()
        val date: OnDateSetListener = OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            c[Calendar.YEAR] = year
            c[Calendar.MONTH] = monthOfYear
            c[Calendar.DAY_OF_MONTH] = dayOfMonth

            Timber.logMessage("CaseTill-COO", "GroupTill-COO-OKAY iS Pressed")

            // Picking a till date first sets from to now, so the pair becomes
            // date_from=<now>&date_to=<picked>.
            preAssignDefaultDateTimestamp()

            val dateFormat = SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault())
            var strDate = dateFormat.format(c.time)
            val checkDotsWithDate = strDate
            if (checkDotsWithDate.contains("..")) {
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                strDate = checkDotsWithDate.replace("..", ".")
            }
            selectedTillDateString = strDate
            tillDateValueTextView.text = strDate
            widthCrossShow(tillDateCrossImageView)

            val tillDate = c.time
            val millis = tillDate.time
            val tillTime = millis / 1000L
            Timber.logMessage("TimberOut", "TillTime  $tillTime")
            selectedTimestampTill = tillTime
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + tillTime

            checkValuesForResetBtn()

            // The from picker may not go past the chosen till date.
            minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(selectedTimestampTill)!!

        }

        val dialog: DatePickerDialog

        // Same day, month and year parsing as the from picker, e.g. month "11" keeps both digits
        // and becomes index 10.
        dialog = if (tillDateValueTextView.text != "--") {
            Timber.logMessage("CaseTill-BB", "GroupTill-BB")

            val timeDate = helper.getDateTime(selectedTimestampTill).toString()
            Timber.logMessage("TimberOut", "correctedIn  $timeDate")

            val splitTimeArrayTimeDate = timeDate.split(".").toTypedArray()
            var day = splitTimeArrayTimeDate[0]
            var month = splitTimeArrayTimeDate[1]
            val year = splitTimeArrayTimeDate[2]

            if (day.first().toString() == "0") {
                day = day.replace("0", "")
            }
            if (month.first().toString() == "0") {
                month = month.replace("0", "")
            }
            Timber.logMessage("TimberOut", "$day$month$year")

            val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme, date, year.toInt(), month.toInt() - 1, day.toInt())
            datePickerDialog.datePicker.minDate = minDateMilliSecondsTillPicker
            datePickerDialog.datePicker.maxDate = maxDateMilliSecondsTillPicker

            datePickerDialog
        } else {
            Timber.logMessage("CaseTill-A", "GroupTill-A-FirstTimeCall")

            val datePickerDialog = DatePickerDialog(this, R.style.DialogTheme, date, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
            datePickerDialog.datePicker.minDate = minDateMilliSecondsTillPicker
            datePickerDialog.datePicker.maxDate = maxDateMilliSecondsTillPicker
            datePickerDialog
        }

        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        dialog.window!!.setBackgroundDrawable(colorDrawable)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)
        dialog.show()
    }

    /**
     * Runs only while selectedTimestampFrom is zero, as after clearElements. It overwrites both
     * timestamps and both display strings, and the picker callback then replaces its own half.
     */
    private fun preAssignDefaultDateTimestamp() {
        if (selectedTimestampFrom == 0L) {
            Timber.logMessage("TimberOut", "preAssignDefaultDateTimestamp")
            selectedTimestampFrom = todayDateDefaultTimestamp()
            selectedTimestampTill = tillDateDefaultTimestamp()

            selectedFromDateString = helper.getDateOnlyDatePicker(todayDateDefaultTimestamp()).toString()
            selectedTillDateString = helper.getDateOnlyDatePicker(tillDateDefaultTimestamp()).toString()

        }
    }

    /**
     * Current moment in Unix seconds, not the start of the day.
     */
    private fun todayDateDefaultTimestamp(): Long {
        val today = Calendar.getInstance().time
        val millis = today.time
        val todayTime = millis / 1000L
        Timber.logMessage("TimberOut", "today  $todayTime")
        return todayTime
    }

    /**
     * The same moment one calendar year later, in seconds; used as the default end of the range.
     */
    private fun tillDateDefaultTimestamp(): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, 1)
        val tillDate = calendar.time
        val millis = tillDate.time
        val tillTime = millis / 1000L
        Timber.logMessage("TimberOut", "next year  $tillTime")
        return tillTime
    }

    /**
     * Reset is hidden only when no item is checked, the text is empty and both dates show "--";
     * any one criterion shows it.
     */
    private fun checkValuesForResetBtn() {
        if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
            if (fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--") {
                resetToolBarTextView.visibility = View.GONE
                return
            }
        }
        resetToolBarTextView.visibility = View.VISIBLE
    }

    /**
     * Returns every criterion to empty: query parts, counts, checked lists, stored dates and
     * labels. Both timestamps go to zero, so the next pick starts from defaults.
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        // Rebuilt from baseUrl because jsonUrlPrepare appends to filterUrl in place.
        filterUrl = config.calendarUrl(baseUrl)

        calendarFilterItemsAdapter.checkedItems.clear()
        retrieveCalendarSelectedItems.clear()
        sharedPreference.removeValue("CALENDAR_FILTER_MODEL_ITEMS")

        sharedPreference.removeValue("CALENDAR_FILTER_FROM_DATE")
        sharedPreference.removeValue("CALENDAR_FILTER_TILL_DATE")
        combinedTimestampString = ""
        selectedFromDateString = ""
        selectedTillDateString = ""

        Timber.logMessage("selectedTimestampFromeed", "Zero")
        selectedTimestampFrom = 0
        selectedTimestampTill = 0

        fromDateValueTextView.text = "--"
        tillDateValueTextView.text = "--"

        widthCrossHide(fromDateCrossImageView)
        widthCrossHide(tillDateCrossImageView)

        // Posts the bare URL with active state "false" at once, so listeners drop the filter even
        // if the screen is then left without Finish.
        val objSearch: MutableMap<String?, String?> = HashMap()
        objSearch["CALENDAR_FILTER_URL_PASS"] = filterUrl
        objSearch["CALENDAR_FILTER_ACTIVE_STATE"] = "false"
        NotificationCenter.postNotification(this, NotificationType.CalendarFilterUrlPass, objSearch)
    }

    /**
     * Appends the non-empty parts to filterUrl in place and returns it; each call extends the
     * stored URL further, since only clearElements restores the base.
     */
    private fun jsonUrlPrepare(): String {
        if (combinedIdsString.isNotEmpty()) {
            filterUrl += "&" + combinedIdsString
        }
        if (combinedTimestampString.isNotEmpty()) {
            filterUrl += "&" + combinedTimestampString
        }

        if (combinedSearchText.isNotEmpty()) {
            filterUrl += "&" + combinedSearchText
        }
        return filterUrl
    }

    private fun hideKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    /**
     * Persists state for the next opening: the search text always, each date only when its display
     * string exists, and the checked items as Gson JSON in the default preferences that
     * getArrayList reads.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")

        sharedPreference.save("CALENDAR_SEARCH_TEXT", searchBarTextString)
        if (selectedFromDateString.isNotEmpty()) {
            sharedPreference.save("CALENDAR_FILTER_FROM_DATE", selectedTimestampFrom.toString())
        }
        if (selectedTillDateString.isNotEmpty()) {
            sharedPreference.save("CALENDAR_FILTER_TILL_DATE", selectedTimestampTill.toString())
        }

        val myPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = myPreferences.edit()
        val gson = Gson()
        val json = gson.toJson(calendarFilterItemsAdapter.checkedItems)
        editor.putString("CALENDAR_FILTER_MODEL_ITEMS", json)
        editor.apply()
    }

    /**
     * Pairs with finish: screens started from here slide up over this one, and closing this one
     * slides it down.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "on destroy")

    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "on onResume")

    }

    /**
     * Reads Gson JSON from the default preferences; with no stored value it returns
     * retrieveCalendarSelectedItems itself, the same list object rather than a copy.
     */
    private fun getArrayList(key: String?): MutableList<CalendarFilterSelectedDataModel?> {
        val myPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = myPreferences.getString(key, null)
        var array: MutableList<CalendarFilterSelectedDataModel?> = ArrayList()
        if (json != null) {
            Timber.logMessage("TimberOut", "json != null")
            val type = object : TypeToken<MutableList<CalendarFilterSelectedDataModel?>?>() {}.type
            array = gson.fromJson(json, type)
        } else array = retrieveCalendarSelectedItems
        return array
    }


    /**
     * The string literals used across this class carry the same values as these keys, so a renamed
     * key must change in both places.
     */
    companion object {
        const val CALENDAR_FILTER_ACTIVE_STATE = "CALENDAR_FILTER_ACTIVE_STATE"
        const val CALENDAR_FILTER_URL_PASS = "CALENDAR_FILTER_URL_PASS"
        const val CALENDAR_SEARCH_TEXT = "CALENDAR_SEARCH_TEXT"
        const val CALENDAR_FILTER_FROM_DATE = "CALENDAR_FILTER_FROM_DATE"
        const val CALENDAR_FILTER_TILL_DATE = "CALENDAR_FILTER_TILL_DATE"
        const val CALENDAR_FILTER_MODEL_ITEMS = "CALENDAR_FILTER_MODEL_ITEMS"
    }
}
