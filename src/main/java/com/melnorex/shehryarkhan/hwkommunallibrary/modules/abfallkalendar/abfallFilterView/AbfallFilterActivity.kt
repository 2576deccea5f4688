/*
 * Lets the user narrow a calendar list by type items, district items and a from/till date range,
 * then reports the resulting query URL to the rest of the app. The two item lists and the base URL
 * arrive as intent extras. Earlier selections come back from preferences: checked items as Gson
 * JSON in the default SharedPreferences, dates as epoch-second strings through the
 * SharedPreference wrapper. Each row toggle, date pick or cross tap updates the counts, the date
 * labels and the query fragments, and these decide whether the reset button shows. Finishing,
 * going back or clearing posts an AbfallFilterUrlPass notification whose map holds the URL and an
 * active-state flag of "true" or "false".
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Screen state lives in the fields below and is kept in step by the click handlers. The "--" date
 * labels and the two checked counts together decide whether a filter is active.
 */
class AbfallFilterActivity : BaseActivityOrientation() {

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Collects one "kategories[]=<id>" entry per checked type item, which finishedPressed joins
     * with "&" into combinedIdsString.
     */
    private var selectedIdsInString = ArrayList<String>()
    private var combinedIdsString = ""

    /**
     * District counterpart of selectedIdsInString; its entries use the "kategories2[]=" key.
     */
    private var selectedIdsInStringDistrict = ArrayList<String>()
    private var combinedIdsStringDistrict = ""

    /**
     * Date part of the query, "date_from=<seconds>&date_to=<seconds>", or empty when no date
     * filter applies.
     */
    private var combinedTimestampString = ""
    /**
     * Epoch seconds, not milliseconds; 0 means unset, which preAssignDefaultDateTimestamp tests
     * before the first pick.
     */
    private var selectedTimestampFrom = 0L
    private var selectedTimestampTill = 0L
    /**
     * A non-empty string tells onPause that the matching timestamp should be stored.
     */
    private var selectedFromDateString = ""
    private var selectedTillDateString = ""
    /**
     * Mirrors the size of each adapter's checkedItems; with the two date labels it decides reset
     * visibility and the early exit in finishedPressed.
     */
    private var checkedItemsFromViewCount = 0
    private var checkedItemsFromViewCountDistrict = 0

    /**
     * Label text that means "no date chosen". Several checks compare against the literal "--"
     * instead, so the two must stay equal.
     */
    private var emptyBracketsDateValue = "--"

    /**
     * The FromPicker limits bound the "from" dialog, the TillPicker ones the "till" dialog, in ms. The
     * from dialog runs from today up to the till date, or the far limit if none is set. The till
     * dialog runs from the from date, or today, up to the far limit.
     */
    private var minDateMilliSecondsFromPicker = 0L
    private var maxDateMilliSecondsFromPicker = 0L
    private var minDateMilliSecondsTillPicker = 0L
    private var maxDateMilliSecondsTillPicker = 0L

    /**
     * Selections restored from the default SharedPreferences in initView; they seed each adapter's
     * checkedItems.
     */
    private var retrieveAbfallTypeSelectedItems: MutableList<AbfallTypeFilterSelectedDataModel?> = mutableListOf()
    private var retrieveAbfallDistrictSelectedItems: MutableList<AbfallDistrictFilterSelectedDataModel?> = mutableListOf()

    private lateinit var abfallTypeFilterItemsAdapter: AbfallTypeFilterItemsListAdapter
    private lateinit var abfallDistrictFilterItemsAdapter: AbfallDistrictFilterItemsListAdapter
    private lateinit var sharedPreference : SharedPreference
    /**
     * Full item lists from the intent; their isSelected flags drive the rows and are changed in
     * place by initView and resetPressed.
     */
    private var abfallTypeFilterItems: MutableList<AbfallTypeFilterSelectedDataModel?> = mutableListOf()
    private var abfallDistrictFilterItems: MutableList<AbfallDistrictFilterSelectedDataModel?> = mutableListOf()
    private lateinit var dashboardItem : DashboardEntity
    private lateinit var finishToolBarTextView : Button
    private lateinit var resetToolBarTextView : Button
    private lateinit var titleToolBarTextView : TextView
    private lateinit var mainCoordinatorLayout : CoordinatorLayout

    private lateinit var filterItemsRecyclerViewType : RecyclerView
    private lateinit var filterItemsRecyclerViewDistrict : RecyclerView
    private lateinit var recyclerViewTypeTitleTextView : TextView

    private lateinit var fromDateCrossImageView : ImageView
    private lateinit var tillDateCrossImageView : ImageView
    private lateinit var dateTitleTextView : TextView

    private lateinit var fromDateTitleTextView : TextView
    private lateinit var fromDateValueTextView : TextView
    private lateinit var tillDateTitleTextView : TextView
    private lateinit var tillDateValueTextView : TextView

    private lateinit var fromDateRelativeLayout : RelativeLayout
    private lateinit var tillDateRelativeLayout : RelativeLayout

    /**
     * Starts as the base calendar URL and gets query fragments appended by jsonUrlPrepare;
     * clearElements rebuilds it from baseUrl.
     */
    private var filterUrl = ""
    private var baseUrl = ""


    /**
     * Keys shared by the notification map (URL and active state), the Gson JSON in default
     * preferences (the two item lists) and the SharedPreference wrapper (the two dates).
     */
    companion object{
        const val ABFALL_FILTER_URL_PASS = "ABFALL_FILTER_URL_PASS"
        const val ABFALL_FILTER_MODEL_ITEMS = "ABFALL_FILTER_MODEL_ITEMS"
        const val ABFALL_FILTER_MODEL_ITEMS_DISTRICT = "ABFALL_FILTER_MODEL_ITEMS_DISTRICT"
        const val ABFALL_FILTER_FROM_DATE = "ABFALL_FILTER_FROM_DATE"
        const val ABFALL_FILTER_TILL_DATE = "ABFALL_FILTER_TILL_DATE"
        const val ABFALL_FILTER_ACTIVE_STATE = "ABFALL_FILTER_ACTIVE_STATE"
    }


    /**
     * Order matters here: extras must be read before initView builds the adapters from them, and
     * sharedPreference must exist before checkSharedPreferences reads the stored dates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.abfall_filter_activity)

        // Unchecked casts: a missing or differently typed extra throws a ClassCastException or
        // NullPointerException here instead of yielding an empty list.
        abfallTypeFilterItems = intent.extras?.get("ABFALL_TYPE_FILTER_ITEMS") as MutableList<AbfallTypeFilterSelectedDataModel?>
        abfallDistrictFilterItems = intent.extras?.get("ABFALL_DISTRICT_FILTER_ITEMS") as MutableList<AbfallDistrictFilterSelectedDataModel?>
        dashboardItem = intent.extras?.get("ABFALL_FILTER_DASHBOARD_ITEM") as DashboardEntity
        baseUrl = intent.extras?.get("ABFALL_FILTER_BASE_URL") as String
        filterUrl = AppConfig().abfallkalenderUrl(baseUrl)


        initView()

        sharedPreference = SharedPreference(this)
        checkSharedPreferences()
    }


    /**
     * Binds the views, restores checked items from stored JSON, marks them in the full lists,
     * wires the toolbar, cross and date-row click handlers, and builds both adapters with
     * callbacks that keep the reset button and counts current.
     */
    @SuppressLint("SetTextI18n")
    private fun initView(){
        val filterToolbar = findViewById<Toolbar>(R.id.abfall_filter_toolbar)

        finishToolBarTextView = findViewById<Button>(R.id.abfall_toolbar_finish_textView)
        resetToolBarTextView = findViewById<Button>(R.id.abfall_toolbar_reset_textView)
        titleToolBarTextView = findViewById<TextView>(R.id.abfall_toolbar_title_textView)
        mainCoordinatorLayout  = findViewById<CoordinatorLayout>(R.id.abfall_filter_coordinator_layout)
        filterItemsRecyclerViewType = findViewById<RecyclerView>(R.id.abfall_type_filter_recyclerView)
        filterItemsRecyclerViewDistrict = findViewById<RecyclerView>(R.id.abfall_district_filter_recyclerView)
        recyclerViewTypeTitleTextView = findViewById<TextView>(R.id.abfall_filter_list_view_title_textView)

        fromDateCrossImageView = findViewById<ImageView>(R.id.abfall_filter_from_date_cross_imageView)
        tillDateCrossImageView = findViewById<ImageView>(R.id.abfall_filter_till_date_cross_imageView)
        dateTitleTextView = findViewById<TextView>(R.id.abfall_filter_date_picker_view_title_textView)


        fromDateTitleTextView = findViewById<TextView>(R.id.abfall_filter_from_date_title_TextView)
        fromDateValueTextView = findViewById<TextView>(R.id.abfall_filter_from_date_value_TextView)
        tillDateTitleTextView = findViewById<TextView>(R.id.abfall_filter_till_date_title_TextView)
        tillDateValueTextView = findViewById<TextView>(R.id.abfall_filter_till_date_value_TextView)

        fromDateRelativeLayout = findViewById<RelativeLayout>(R.id.abfall_filter_from_main_relativeLayout)
        tillDateRelativeLayout = findViewById<RelativeLayout>(R.id.abfall_filter_till_main_relativeLayout)


        dateTitleTextView.setOnClickListener {
            Timber.logMessage("TimberOut", "dateTitleTextView   " )
        }

        fromDateRelativeLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "fromDateRelativeLayout   " )
            showDatePickerDialogFrom()
        }
        tillDateRelativeLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "tillDateRelativeLayout   " )
            showDatePickerDialogTill()
        }


        // Every tinted element parses GlobalApplication.abfallTintColor, so a value
        // Color.parseColor cannot read throws when the screen opens.
        fromDateCrossImageView.setColorFilter(Color.parseColor(GlobalApplication.abfallTintColor))
        fromDateCrossImageView.setOnClickListener {
            Timber.logMessage("super", "fromCross" )
            fromCrossPressed()
        }

        tillDateCrossImageView.setColorFilter(Color.parseColor(GlobalApplication.abfallTintColor))
        tillDateCrossImageView.setOnClickListener {
            Timber.logMessage("super", "tillCross" )
            tillCrossPressed()
        }

        Timber.logMessage("TimberOut", "fffvv abfallTypeFilterItems" + getArrayList(ABFALL_FILTER_MODEL_ITEMS) )
        // The restored counts count as checked before any row is touched, so finishing at once
        // still sends these ids.
        retrieveAbfallTypeSelectedItems = getArrayList(ABFALL_FILTER_MODEL_ITEMS)
        checkedItemsFromViewCount = retrieveAbfallTypeSelectedItems.count()

        Timber.logMessage("TimberOut", "fffvv getArrayListDistrict" + getArrayListDistrict(ABFALL_FILTER_MODEL_ITEMS_DISTRICT)  )
        retrieveAbfallDistrictSelectedItems = getArrayListDistrict(ABFALL_FILTER_MODEL_ITEMS_DISTRICT)
        checkedItemsFromViewCountDistrict = retrieveAbfallDistrictSelectedItems.count()

        // Mark the stored selections as selected in the full item lists
        for(i in 0 until retrieveAbfallTypeSelectedItems.size){
            Timber.logMessage("TimberOut", "retrieve       " + retrieveAbfallTypeSelectedItems!![i]?.isSelected  + retrieveAbfallTypeSelectedItems!![i]!!.title)
            // Matching is by id only; a stored item whose id is no longer in the incoming list is
            // skipped silently.
            abfallTypeFilterItems.find { it?.id == retrieveAbfallTypeSelectedItems!![i]?.id }?.apply {isSelected = true}
        }
        for(i in 0 until retrieveAbfallDistrictSelectedItems.size){
            Timber.logMessage("TimberOut", "retrieve District     " + retrieveAbfallDistrictSelectedItems!![i]?.isSelected  + retrieveAbfallDistrictSelectedItems!![i]!!.title)
            abfallDistrictFilterItems.find { it?.id == retrieveAbfallDistrictSelectedItems!![i]?.id }?.apply {isSelected = true}
        }
        for(i in 0 until abfallDistrictFilterItems.size){
            Timber.logMessage("TimberOut", "config.abfallDistrictFilterItems" + (abfallDistrictFilterItems?.get(i)?.title ?: "uijjjjj") )
        }
        for(i in 0 until abfallTypeFilterItems.size){
            Timber.logMessage("TimberOut", "config.abfallFilterItemseeee" + (abfallTypeFilterItems?.get(i)?.title ?: "uijjjjj") )
        }

        // The toolbar replaces the action bar; the empty title leaves titleToolBarTextView as the
        // only visible heading.
        setSupportActionBar(filterToolbar)
        if (supportActionBar != null) {
            setSupportActionBar(filterToolbar)
        }
        filterToolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(filterToolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(filterToolbar)
            filterToolbar.setTitleTextColor(Color.BLACK)
            filterToolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = ""
        }
        finishToolBarTextView.textSize = 17f
        resetToolBarTextView.textSize = 17f
        titleToolBarTextView.textSize = 18f
        // Starts hidden; checkSharedPreferences, which runs after this method, shows it if
        // restored data makes the filter active.
        resetToolBarTextView.visibility = View.GONE


        filterToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The navigation icon may be null, hence the safe call; SRC_ATOP recolours the arrow with
        // the tint colour.
        val drawerArrow = filterToolbar.navigationIcon
        drawerArrow?.setColorFilter(
            Color.parseColor(GlobalApplication.abfallTintColor),
            PorterDuff.Mode.SRC_ATOP
        )

        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.abfallTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.abfallTintColor))

        finishToolBarTextView.setOnClickListener{
            finishedPressed()
        }
        resetToolBarTextView.setOnClickListener{
            resetPressed()
        }

        // Runs after each type row toggle. It re-reads the adapter's checkedItems size. If no type
        // or district item is checked and both date labels read "--", it hides reset and calls
        // clearElements, which posts an inactive filter at once.
        abfallTypeFilterItemsAdapter = AbfallTypeFilterItemsListAdapter(this, abfallTypeFilterItems, dashboardItem){ data ->
            Timber.logMessage("TimberOut", "listenerjjjj"  + data.title)
            checkedItemsFromViewCount = abfallTypeFilterItemsAdapter.checkedItems.count()
            Timber.logMessage("TimberOut", "checkedItemsFromViewCount" + checkedItemsFromViewCount)
            if(checkedItemsFromViewCount != 0 || checkedItemsFromViewCountDistrict != 0 || fromDateValueTextView.text != emptyBracketsDateValue || tillDateValueTextView.text != emptyBracketsDateValue){
                resetToolBarTextView.visibility = View.VISIBLE
            }else{
                resetToolBarTextView.visibility = View.GONE
                clearElements()
            }
        }

        // Same logic for district rows, keeping checkedItemsFromViewCountDistrict in step.
        abfallDistrictFilterItemsAdapter = AbfallDistrictFilterItemsListAdapter(this, abfallDistrictFilterItems, dashboardItem){ data ->
            Timber.logMessage("TimberOut", "listenerjjjj"  + data.title)
            checkedItemsFromViewCountDistrict = abfallDistrictFilterItemsAdapter.checkedItems.count()
            Timber.logMessage("TimberOut", "checkedItemsFromViewCountDistrict" + checkedItemsFromViewCountDistrict)
            if(checkedItemsFromViewCount != 0 || checkedItemsFromViewCountDistrict != 0 || fromDateValueTextView.text != emptyBracketsDateValue || tillDateValueTextView.text != emptyBracketsDateValue){
                resetToolBarTextView.visibility = View.VISIBLE
            }else{
                resetToolBarTextView.visibility = View.GONE
                clearElements()
            }
        }

        for(i in 0 until retrieveAbfallTypeSelectedItems.size){
            Timber.logMessage("TimberOut", "retrieve checkedItems      " + retrieveAbfallTypeSelectedItems!![i]?.isSelected  + retrieveAbfallTypeSelectedItems!![i]!!.title)
            // These are the objects Gson rebuilt, not the entries of abfallTypeFilterItems;
            // finishedPressed only reads their ids.
            abfallTypeFilterItemsAdapter.checkedItems?.add(retrieveAbfallTypeSelectedItems!![i])
        }
        abfallTypeFilterItemsAdapter.setItemClickListener(AbfallTypeFilterRowClickListener())

        for(i in 0 until retrieveAbfallDistrictSelectedItems.size){
            Timber.logMessage("TimberOut", "retrieve checkedItems  District   " + retrieveAbfallDistrictSelectedItems!![i]?.isSelected  + retrieveAbfallDistrictSelectedItems!![i]!!.title)
            abfallDistrictFilterItemsAdapter.checkedItems?.add(retrieveAbfallDistrictSelectedItems!![i])
        }
        abfallDistrictFilterItemsAdapter.setItemClickListener(AbfallDistrictFilterRowClickListener())


        filterItemsRecyclerViewType.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerViewType.adapter = abfallTypeFilterItemsAdapter

        filterItemsRecyclerViewDistrict.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerViewDistrict.adapter = abfallDistrictFilterItemsAdapter

        todayDateDefaultTimestamp()
    }

    /**
     * super.onBackPressed finishes the activity first; finishedPressed then still posts the
     * current filter URL, so backing out applies the selection just as the finish button does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }

    /**
     * Builds and posts the filter result, then closes the screen. With items checked or a date
     * shown, it turns each checked id into a query pair. For example, types 3 and 7 with district
     * 2 give "kategories[]=3&kategories[]=7" and "kategories2[]=2", and jsonUrlPrepare appends
     * them and the date part to filterUrl.
     */
    private fun finishedPressed() {
        val map : HashMap<String, String> = HashMap()

        // With nothing selected and both dates empty, the base URL is posted with the active state
        // "false" and no query is built.
        if(checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict == 0){
            if(fromDateValueTextView.text == emptyBracketsDateValue){
                if(tillDateValueTextView.text == emptyBracketsDateValue){
                    map[ABFALL_FILTER_URL_PASS] = filterUrl
                    map[ABFALL_FILTER_ACTIVE_STATE] = "false"
                    NotificationCenter.postNotification(this, NotificationType.AbfallFilterUrlPass, map = map)
                    finish()
                    return
                }
            }
        }

        for(i in 0 until abfallTypeFilterItemsAdapter.checkedItems.size){
            val data = abfallTypeFilterItemsAdapter.checkedItems[i]
            selectedIdsInString.add("kategories[]=" + data!!.id)
            Timber.logMessage("TimberOut", "selectedIdsInString" + selectedIdsInString)
        }
        combinedIdsString = selectedIdsInString.joinToString(separator = "&")
        Timber.logMessage("TimberOut", "combinedIdsString" + combinedIdsString)

        for(i in 0 until abfallDistrictFilterItemsAdapter.checkedItems.size){
            val data = abfallDistrictFilterItemsAdapter.checkedItems[i]
            selectedIdsInStringDistrict.add("kategories2[]=" + data!!.id)
            Timber.logMessage("TimberOut", "selectedIdsInStringDistrict" + selectedIdsInStringDistrict)
        }
        combinedIdsStringDistrict = selectedIdsInStringDistrict.joinToString(separator = "&")
        Timber.logMessage("TimberOut", "combinedIdsStringDistrict" + combinedIdsStringDistrict)


        // Active state "true" marks this as a real filter; the empty case above sends "false" with
        // the bare base URL.
        map[ABFALL_FILTER_URL_PASS] = jsonUrlPrepare()
        map[ABFALL_FILTER_ACTIVE_STATE] = "true"

        NotificationCenter.postNotification(this, NotificationType.AbfallFilterUrlPass, map = map)
        finish()
    }

    /**
     * Clears every isSelected flag in both full lists so the rows redraw unchecked, then clears
     * counts, stored keys, date labels and picker limits through clearElements and
     * resetThedatePickerLimits.
     */
    private fun resetPressed() {
        for(i in 0 until abfallTypeFilterItems.size){
            abfallTypeFilterItems!![i]!!.isSelected = false
            Timber.logMessage("TimberOut", "isSelected" +  (abfallTypeFilterItems[i]?.isSelected ?: true))
        }
        abfallTypeFilterItemsAdapter.notifyDataSetChanged()

        for(i in 0 until abfallDistrictFilterItems.size){
            abfallDistrictFilterItems!![i]!!.isSelected = false
            Timber.logMessage("TimberOut", "isSelectedDistrict" +  (abfallDistrictFilterItems[i]?.isSelected ?: true))
        }
        abfallDistrictFilterItemsAdapter.notifyDataSetChanged()

        // The reset button is hidden 200 ms later by a Handler on the calling thread's looper.
        val runnable = Runnable { resetToolBarTextView.visibility = View.GONE }
        Handler().postDelayed(runnable, 200)
        clearElements()
        resetThedatePickerLimits()
    }

    /**
     * Restores the stored date range and sets the picker limits to match. Each branch either shows
     * the stored date with its cross or shows "--" with the cross collapsed. The from branch
     * builds combinedTimestampString with whatever till value is held then, which stays 0 when no
     * till date is stored; the till branch rebuilds it with both values.
     */
    private fun checkSharedPreferences(){
        if(sharedPreference.getValueString(ABFALL_FILTER_FROM_DATE) != null){
            Timber.logMessage("TimberOut", "sharedPreference" )
            // Stored values are epoch seconds as text; a non-numeric value throws
            // NumberFormatException here.
            val dateValue = sharedPreference.getValueString(ABFALL_FILTER_FROM_DATE)!!.toLong()
            selectedTimestampFrom = dateValue
            Timber.logMessage("TimberOut", "dateValue  " + dateValue )
            fromDateValueTextView.text = helper.getDateOnlyDatePicker(dateValue)
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill
            widthCrossShow(fromDateCrossImageView)

            // A stored from date becomes the earliest day the till dialog allows.
            minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(selectedTimestampFrom)!!
            maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        }else {
            Timber.logMessage("TimberOut", "errrorf nullll")
            widthCrossHide(fromDateCrossImageView)
            fromDateValueTextView.text = emptyBracketsDateValue
            // With no from date, both dialogs span from now up to the helper's far limit.
            minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
            minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        }

        if(sharedPreference.getValueString(ABFALL_FILTER_TILL_DATE) != null){
            Timber.logMessage("TimberOut", "sharedPreference" )
            val dateValue = sharedPreference.getValueString(ABFALL_FILTER_TILL_DATE)!!.toLong()
            selectedTimestampTill = dateValue
            Timber.logMessage("TimberOut", "dateValue till  " + dateValue )
            tillDateValueTextView.text = helper.getDateOnlyDatePicker(dateValue)
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill
            widthCrossShow(tillDateCrossImageView)

            // A stored till date becomes the latest day the from dialog allows, so a from date
            // can't be placed after it.
            minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(selectedTimestampTill)!!
        }else {
            Timber.logMessage("TimberOut", "errrorf nullll")
            tillDateValueTextView.text = emptyBracketsDateValue
            widthCrossHide(tillDateCrossImageView)
            minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        }
        // Runs after both dates are restored so reset visibility sees the final labels.
        checkValuesForResetBtn()
    }

    /**
     * Puts both dialogs back to the default span, from now up to
     * helper.tillMaxDateTimestampDatePicker().
     */
    private fun resetThedatePickerLimits(){
        minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
    }

    /**
     * The cross is shown or hidden by width, 24 dp or 0 dp, instead of visibility; requestLayout
     * makes the new width take effect.
     */
    private fun widthCrossShow(itemImage : ImageView){
        itemImage.layoutParams.width = helper.dpsToPixels(this, 24)
        itemImage.requestLayout()
    }

    private fun widthCrossHide(itemImage : ImageView){
        itemImage.layoutParams.width = helper.dpsToPixels(this, 0)
        itemImage.requestLayout()
    }

    /**
     * Clears the from date. The from dialog then spans today up to the till date, and the till
     * dialog may start today. selectedTimestampFrom becomes the current time rather than 0.
     */
    private fun fromCrossPressed(){
        widthCrossHide(fromDateCrossImageView)

        minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        minDateMilliSecondsTillPicker = minDateMilliSecondsFromPicker
        maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(selectedTimestampTill)!!

        selectedTimestampFrom = todayDateDefaultTimestamp()
        selectedFromDateString = ""
        fromDateValueTextView.text = "--"

        // Only when both labels show "--" are the stored dates and the date query part removed.
        // Otherwise the reset value is saved and the query is rebuilt.
        if(fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--"){
            Timber.logMessage("","zambeel")
            sharedPreference.removeValue(ABFALL_FILTER_FROM_DATE)
            sharedPreference.removeValue(ABFALL_FILTER_TILL_DATE)
            selectedTillDateString = ""
            combinedTimestampString = ""
            resetThedatePickerLimits()
        }else{
            Timber.logMessage("","qafeel")
            sharedPreference.save(ABFALL_FILTER_FROM_DATE, selectedTimestampFrom.toString())
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill
        }
        // If no items are checked and both labels read "--", this clears everything and posts an
        // inactive filter.
        checkValuesForResetBtnOnlyDate()
    }

    /**
     * Mirror of fromCrossPressed for the till date. The till dialog keeps the from date as its
     * earliest day and the far limit as its latest. selectedTimestampTill becomes one year from
     * now.
     */
    private fun tillCrossPressed(){
        widthCrossHide(tillDateCrossImageView)

        minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        maxDateMilliSecondsTillPicker = maxDateMilliSecondsFromPicker
        minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(selectedTimestampFrom)!!

        selectedTimestampTill = tillDateDefaultTimestamp()
        selectedTillDateString = ""
        tillDateValueTextView.text = "--"

        if(fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--"){
            Timber.logMessage("","zambeel")
            sharedPreference.removeValue(ABFALL_FILTER_TILL_DATE)
            sharedPreference.removeValue(ABFALL_FILTER_FROM_DATE)
            selectedFromDateString = ""
            combinedTimestampString = ""
            resetThedatePickerLimits()
        }else{
            Timber.logMessage("","qafeel")
            sharedPreference.save(ABFALL_FILTER_TILL_DATE, selectedTimestampTill.toString())
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill
        }
        checkValuesForResetBtnOnlyDate()
    }

    /**
     * Unlike checkValuesForResetBtn, it also calls clearElements when nothing remains, so clearing
     * the last date posts an inactive filter.
     */
    private fun checkValuesForResetBtnOnlyDate(){
        if(checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict == 0 && fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--"){
            resetToolBarTextView.visibility = View.GONE
            clearElements()
        }else{
            resetToolBarTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Opens a date dialog for the from date, preset to the current from date when one is shown and
     * bounded by the FromPicker limits.
     */
    private fun showDatePickerDialogFrom() {
        val myCalendar = Calendar.getInstance()

        // On a pick, myCalendar keeps the current time of day and only year, month and day change,
        // so the stored timestamp carries that time.
        val datePickerDialog = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // If nothing was picked yet (from still 0), this fills in defaults first: from today
            // and till one year ahead. Picking a from date therefore also sends date_to a year
            // from now, even while the till label still shows "--".
            preAssignDefaultDateTimestamp()
            val simpleDateFormat = SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault())
            // Where the locale's short month name already ends in a dot, the pattern's own dot
            // doubles it. For example "12. Okt.. 2024" is collapsed to "12. Okt. 2024".
            if(simpleDateFormat.format(myCalendar.time).contains("..")){
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                val checkDotsWithDate = simpleDateFormat.format(myCalendar.time).replace("..", ".")
                selectedFromDateString = checkDotsWithDate
                fromDateValueTextView.text = checkDotsWithDate
            }else{
                selectedFromDateString = simpleDateFormat.format(myCalendar.time)
                fromDateValueTextView.text = simpleDateFormat.format(myCalendar.time)
            }

            widthCrossShow(fromDateCrossImageView)

            // Date.time is milliseconds; dividing by 1000 gives the epoch seconds the query uses,
            // e.g. 1700000000123 ms becomes 1700000000.
            val time = myCalendar.time.time
            val timeSeconds = time / 1000
            Timber.logMessage("TimberOut", "FromTime  " + timeSeconds)
            selectedTimestampFrom = timeSeconds
            combinedTimestampString = "date_from=" + timeSeconds + "&date_to=" + selectedTimestampTill
            checkValuesForResetBtn()

            // The new from date becomes the earliest day the till dialog allows.
            minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(selectedTimestampFrom)!!
            maxDateMilliSecondsTillPicker = helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
        }
        var dialog : DatePickerDialog
        // The picker opens on the stored date. helper.getDateTime is parsed as dot-separated day,
        // month, year.
        if(fromDateValueTextView.text != emptyBracketsDateValue) {
            val correctedIn = helper.getDateTime(selectedTimestampFrom).toString()

            Timber.logMessage("TimberOut", "correctedIn  " + correctedIn )
            val splitIn = correctedIn.split(".")
            val day = splitIn[0]
            val month = splitIn[1]
            val year = splitIn[2]
            var checkedDay = day
            var checkedMonth = month
            // A leading zero is removed before toInt, so "05" becomes "5"; the test checks only
            // the first character, so "10" stays as it is.
            if (day.first().toString() == "0") {
                checkedDay = day.replace("0", "")
            }
            if (month.first().toString() == "0") {
                checkedMonth = month.replace("0", "")
            }
            Timber.logMessage("TimberOut", checkedDay + checkedMonth + year )

            // DatePickerDialog months are zero-based, so "05.03.2024" opens on year 2024, month
            // index 2, day 5.
            dialog = DatePickerDialog(this, R.style.DialogTheme, datePickerDialog, year.toInt(), checkedMonth.toInt()-1, checkedDay.toInt())

            dialog.datePicker.minDate = minDateMilliSecondsFromPicker
            dialog.datePicker.maxDate = maxDateMilliSecondsFromPicker

        }else{
            dialog = DatePickerDialog(this, R.style.DialogTheme, datePickerDialog, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH))

            dialog.datePicker.minDate = minDateMilliSecondsFromPicker
            dialog.datePicker.maxDate = maxDateMilliSecondsFromPicker
        }
        // The transparent drawable is replaced at once by the rounded-corner resource; window is
        // assumed non-null, as the dialog is built from this activity.
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        dialog.window!!.setBackgroundDrawable(colorDrawable)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)
        dialog.show()

    }

    /**
     * Till-date counterpart of showDatePickerDialogFrom, bounded by the TillPicker limits.
     */
    private fun showDatePickerDialogTill() {
        val myCalendar = Calendar.getInstance()

        val datePickerDialog = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // Picking a till date first also sets from to today, so the query sends date_from as
            // the current time.
            preAssignDefaultDateTimestamp()
            val simpleDateFormat = SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault())
            if(simpleDateFormat.format(myCalendar.time).contains("..")){
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                val checkDotsWithDate = simpleDateFormat.format(myCalendar.time).replace("..", ".")
                selectedTillDateString = checkDotsWithDate
                tillDateValueTextView.text = checkDotsWithDate
            }else{
                selectedTillDateString = simpleDateFormat.format(myCalendar.time)
                tillDateValueTextView.text = simpleDateFormat.format(myCalendar.time)
            }

            widthCrossShow(tillDateCrossImageView)

            val time = myCalendar.time.time
            val timeSeconds = time / 1000
            Timber.logMessage("TimberOut", "TillTime  " + timeSeconds)
            selectedTimestampTill = timeSeconds
            combinedTimestampString = "date_from=" + selectedTimestampFrom + "&date_to=" + timeSeconds
            checkValuesForResetBtn()

            // The picked till date becomes the latest day the from dialog allows; its earliest
            // stays today.
            minDateMilliSecondsFromPicker = helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(selectedTimestampTill)!!
        }
        var dialog : DatePickerDialog
        // Same dotted-date parsing and zero-based month handling as in the from dialog.
        if(tillDateValueTextView.text != emptyBracketsDateValue) {
            val correctedIn = helper.getDateTime(selectedTimestampTill).toString()

            Timber.logMessage("TimberOut", "correctedIn  " + correctedIn )
            val splitIn = correctedIn.split(".")
            val day = splitIn[0]
            val month = splitIn[1]
            val year = splitIn[2]
            var checkedDay = day
            var checkedMonth = month
            if (day.first().toString() == "0") {
                checkedDay = day.replace("0", "")
            }
            if (month.first().toString() == "0") {
                checkedMonth = month.replace("0", "")
            }
            Timber.logMessage("TimberOut", checkedDay + checkedMonth + year )

            dialog = DatePickerDialog(this, R.style.DialogTheme, datePickerDialog, year.toInt(), checkedMonth.toInt()-1, checkedDay.toInt())

            dialog.datePicker.minDate = minDateMilliSecondsTillPicker
            dialog.datePicker.maxDate = maxDateMilliSecondsTillPicker
        }else{
            dialog = DatePickerDialog(this, R.style.DialogTheme, datePickerDialog, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH))

            dialog.datePicker.minDate = minDateMilliSecondsTillPicker
            dialog.datePicker.maxDate = maxDateMilliSecondsTillPicker
        }
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        dialog.window!!.setBackgroundDrawable(colorDrawable)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only)
        dialog.show()
    }

    /**
     * Runs only while from is 0, i.e. before the first pick or after clearElements. It gives both
     * ends and their strings values, so the query and onPause have a full range.
     */
    private fun preAssignDefaultDateTimestamp(){
        if(selectedTimestampFrom == 0L){
            selectedTimestampFrom = todayDateDefaultTimestamp()
            selectedTimestampTill = tillDateDefaultTimestamp()
            selectedFromDateString = helper.getDateOnlyDatePicker(todayDateDefaultTimestamp()).toString()
            selectedTillDateString = helper.getDateOnlyDatePicker(tillDateDefaultTimestamp()).toString()
        }
    }

    /**
     * Current time in epoch seconds; used as "today" for picker minimums and defaults.
     */
    private fun todayDateDefaultTimestamp() : Long{
        val time = Calendar.getInstance().time.time
        val timeSeconds = time / 1000
        Timber.logMessage("TimberOut", "today  " + timeSeconds)
        return timeSeconds
    }

    /**
     * Calendar.add rolls the year, so the result is the same time one calendar year ahead in
     * seconds.
     */
    private fun tillDateDefaultTimestamp() : Long{
        val next = Calendar.getInstance()
        next.add(Calendar.YEAR, 1)
        val time = next.time.time
        val timeSeconds = time / 1000
        Timber.logMessage("TimberOut", "next year  " + timeSeconds)
        return timeSeconds
    }

    /**
     * Shows reset when any item is checked or a date label is not "--"; never clears state.
     */
    private fun checkValuesForResetBtn(){
        if(checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict == 0 && fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue){
            resetToolBarTextView.visibility = View.GONE
        }else{
            resetToolBarTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the screen to "no filter". It empties counts, id strings, both adapters' checked
     * sets, the restored lists, the stored keys, the date values and labels, then collapses both
     * crosses. It posts the base URL with active state "false", so listeners learn of the cleared
     * filter before the screen closes.
     */
    private fun clearElements(){
        selectedIdsInString.clear()
        combinedIdsString = ""
        checkedItemsFromViewCount = 0

        selectedIdsInStringDistrict.clear()
        combinedIdsStringDistrict = ""
        checkedItemsFromViewCountDistrict = 0

        // Rebuilt from baseUrl because jsonUrlPrepare appends to filterUrl in place.
        filterUrl = config.abfallkalenderUrl(baseUrl)

        abfallTypeFilterItemsAdapter.checkedItems.clear()
        abfallDistrictFilterItemsAdapter.checkedItems.clear()
        retrieveAbfallTypeSelectedItems!!.clear()
        retrieveAbfallDistrictSelectedItems!!.clear()
        sharedPreference.removeValue(ABFALL_FILTER_MODEL_ITEMS)
        sharedPreference.removeValue(ABFALL_FILTER_MODEL_ITEMS_DISTRICT)
        sharedPreference.removeValue(ABFALL_FILTER_FROM_DATE)
        sharedPreference.removeValue(ABFALL_FILTER_TILL_DATE)
        combinedTimestampString = ""
        selectedFromDateString = ""
        selectedTillDateString = ""
        selectedTimestampFrom = 0L
        selectedTimestampTill = 0L
        fromDateValueTextView.text = emptyBracketsDateValue
        tillDateValueTextView.text = emptyBracketsDateValue
        widthCrossHide(fromDateCrossImageView)
        widthCrossHide(tillDateCrossImageView)


        val map : HashMap<String, String> = HashMap()
        map[ABFALL_FILTER_URL_PASS] = filterUrl
        map[ABFALL_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(this, NotificationType.AbfallFilterUrlPass, map = map)
    }


    /**
     * Appends each non-empty fragment to filterUrl with a leading "&", in the order types,
     * districts, dates, and returns the grown field. With only a date it gives
     * "<base>&date_from=...&date_to=...".
     */
    private fun jsonUrlPrepare() : String{
        if(combinedIdsString.count() > 0)
            filterUrl += "&" + combinedIdsString
        if(combinedIdsStringDistrict.count() > 0)
            filterUrl += "&" + combinedIdsStringDistrict
        if(combinedTimestampString.count() > 0)
            filterUrl += "&" + combinedTimestampString
        return filterUrl
    }

    /**
     * Saves the current state each time the screen pauses, so reopening restores it through
     * checkSharedPreferences and getArrayList.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause" )
        // Dates are saved only once a string was set by a pick or by
        // preAssignDefaultDateTimestamp; otherwise the stored keys stay as they are.
        if(selectedFromDateString.count() > 0)
            sharedPreference.save(ABFALL_FILTER_FROM_DATE, selectedTimestampFrom.toString())
        if(selectedTillDateString.count() > 0)
            sharedPreference.save(ABFALL_FILTER_TILL_DATE, selectedTimestampTill.toString())

        // Checked items go to the default SharedPreferences as Gson JSON; apply() writes in the
        // background. An empty set is stored as "[]", which reads back as an empty list.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        val gson = Gson()
        val typeJson = gson.toJson(abfallTypeFilterItemsAdapter.checkedItems)
        editor.putString(ABFALL_FILTER_MODEL_ITEMS, typeJson)

        val districtJson = gson.toJson(abfallDistrictFilterItemsAdapter.checkedItems)
        editor.putString(ABFALL_FILTER_MODEL_ITEMS_DISTRICT, districtJson).apply()
    }

    /**
     * Every activity started from here slides up over the current one.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Closing slides this screen down while the screen beneath stays in place.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "abfall filter destroy"  )
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "abfall filter onResume"  )
    }

    /**
     * Reads the type selections from the default SharedPreferences as JSON. With no stored value
     * it returns the current retrieveAbfallTypeSelectedItems list itself, which starts empty.
     */
    private fun getArrayList(key: String?): MutableList<AbfallTypeFilterSelectedDataModel?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this@AbfallFilterActivity)
        val gson = Gson()
        val json = prefs.getString(key, null)
        return if (json != null) {
            Timber.logMessage("TimberOut", "json != null"  )
            val type = object : TypeToken<MutableList<AbfallTypeFilterSelectedDataModel?>>() {}.type
            gson.fromJson(json, type)
        } else {
            retrieveAbfallTypeSelectedItems
        }
    }

    /**
     * District counterpart of getArrayList, using its own key and element type.
     */
    private fun getArrayListDistrict(key: String?): MutableList<AbfallDistrictFilterSelectedDataModel?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this@AbfallFilterActivity)
        val gson = Gson()
        val json = prefs.getString(key, null)
        return if (json != null) {
            Timber.logMessage("TimberOut", "json != null"  )
            val type = object : TypeToken<MutableList<AbfallDistrictFilterSelectedDataModel?>>() {}.type
            gson.fromJson(json, type)
        } else {
            retrieveAbfallDistrictSelectedItems
        }
    }
}
