/*
 * Lets the user narrow appointments by type, by district and by an optional from/till date window,
 * fetches the matching appointments as JSON and hands them to a calendar app as an iCalendar file.
 * onCreate takes the filter lists, dashboard item and base URL from the intent extras, and
 * initView builds the two list adapters; the date pickers keep their bounds in four millisecond
 * fields so the till date cannot precede the from date. Pressing export turns the adapters'
 * checked items and the chosen timestamps into query parameters through jsonUrlPrepare, and
 * fetchJsonForFilter fills abfallItems on an OkHttp worker thread. A non-empty result goes through
 * getCalendarPermission, and once calendar permissions are granted addEventLatestDefaultCalendar
 * writes the file, opens it through a FileProvider URI and resets the filters. The "--" text in
 * the date fields and the two checked-item counters together decide whether the reset button shows
 * and whether export is allowed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.Manifest
import android.accounts.AccountManager
import android.app.DatePickerDialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.CalendarContract
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallDistrictFilterItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallDistrictFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallTypeFilterItemsListAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallTypeFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity

import io.github.rupinderjeet.kprogresshud.KProgressHUD

import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Activity whose fields hold one export in progress: selections mirrored from the two adapters,
 * chosen dates as labels and Unix seconds, date-picker bounds in milliseconds, and the fetched
 * abfallItems. Most methods read and write these shared fields on the main thread. The OkHttp
 * callback and the ioScope coroutine touch abfallItems from background threads.
 */
class AbfallExportAppointmentActivity : BaseActivityOrientation() {
    /**
     * Root view found in initView; it anchors the calendar-permission Snackbar.
     */
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout

    private val mainConfig = MainConfig()
    private lateinit var exportTerminBtnRelativeLayout: RelativeLayout
    private lateinit var exportTerminBtnTextTitle: TextView
    private lateinit var exportTerminBtnSmallIconImageView: ImageView
    private lateinit var dateTitleTextView: TextView
    private lateinit var fromDateTitleTextView: TextView
    private lateinit var tillDateTitleTextView: TextView
    private lateinit var fromDateValueTextView: TextView
    private lateinit var tillDateValueTextView: TextView
    private lateinit var fromDateRelativeLayout: RelativeLayout
    private lateinit var tillDateRelativeLayout: RelativeLayout
    private lateinit var fromDateCrossImageView: ImageView
    private lateinit var tillDateCrossImageView: ImageView


    /**
     * config builds the base query URL in jsonUrlPrepare and clearElements and shows the
     * server-error dialog; helper converts between Unix seconds, milliseconds, date strings and
     * pixels for the pickers and cross icons.
     */
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Rebuilt on each export from the type adapter's checked items as "kategories[]=<id>" pairs
     * and joined with "&" into combinedIdsString. For ids 4 and 7 the result is
     * "kategories[]=4&kategories[]=7". An empty string means no type filter, and jsonUrlPrepare
     * then leaves it out.
     */
    private var selectedIdsInString = ArrayList<String>()
    private var combinedIdsString = ""

    /**
     * District counterpart using the "kategories2[]=" key. combinedTimestampString holds
     * "date_from=<seconds>&date_to=<seconds>" once a date is chosen and is empty when no date
     * window applies.
     */
    private var selectedIdsInStringDistrict = ArrayList<String>()
    private var combinedIdsStringDistrict = ""
    private var combinedTimestampString = ""

    /**
     * Formatted labels of the chosen dates; clearElements and the cross handlers set them back to
     * empty.
     */
    private var selectedFromDateString = ""
    private var selectedTillDateString = ""
    /**
     * Sentinel label meaning no date is chosen. The reset-button and export checks compare the
     * date TextViews with this value, while the cross handlers and checkValuesForResetBtnOnlyDate
     * compare with a literal "--", so the two must stay identical.
     */
    private var emptyBracketsDateValue = "--"

    /**
     * Sizes of the adapters' checkedItems lists. The row callbacks refresh them and clearElements
     * zeroes them. With both at zero and both dates at "--", the screen counts as having no
     * filter.
     */
    private  var checkedItemsFromViewCount = 0
    private  var checkedItemsFromViewCountDistrict = 0
    /**
     * Chosen window bounds in Unix seconds. Zero on the from side means nothing has been chosen
     * since the last clear, which makes preAssignDefaultDateTimestamp fill both bounds with now
     * and one year ahead.
     */
    private var selectedTimestampFrom = 0.toLong()
    private var selectedTimestampTill = 0.toLong()

    /**
     * Selections carried in from an earlier session. initView uses them to mark matching filter
     * items and to seed each adapter's checkedItems, and clearElements empties them so a reset is
     * not undone.
     */
    private var retrieveAbfallTypeSelectedItems = mutableListOf<AbfallTypeFilterSelectedDataModel?>()
    private var retrieveAbfallDistrictSelectedItems = mutableListOf<AbfallDistrictFilterSelectedDataModel?>()
    /**
     * Bounds for the From picker and the Till picker, in epoch milliseconds. Choosing or clearing
     * one date moves the other picker's bound so the from date cannot fall after the till date.
     * For example, picking 10 March as from sets minDateMilliSecondsTillPicker to 10 March.
     */
    private var minDateMilliSecondsFromPicker = 0.toLong()
    private var maxDateMilliSecondsFromPicker = 0.toLong()
    private var minDateMilliSecondsTillPicker = 0.toLong()
    private var maxDateMilliSecondsTillPicker = 0.toLong()

    private lateinit var filterItemsRecyclerViewType: RecyclerView
    private lateinit var filterItemsRecyclerViewDistrict: RecyclerView
    private lateinit var abfallTypeFilterItemsAdapter: AbfallTypeFilterItemsListAdapter
    private lateinit var abfallDistrictFilterItemsAdapter: AbfallDistrictFilterItemsListAdapter
    /**
     * Scope for addEventToDefaultCalendar's inserts; its coroutines run on the IO dispatcher, off
     * the main thread.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Full filter lists from the intent extras. The adapters display these same list objects, so
     * setting isSelected here shows in the rows after notifyDataSetChanged.
     */
    private var abfallTypeFilterItems = mutableListOf<AbfallTypeFilterSelectedDataModel?>()
    private var abfallDistrictFilterItems = mutableListOf<AbfallDistrictFilterSelectedDataModel?>()
    /**
     * Collects the ContentValues each createEvent call returns, one entry per item and calendar in
     * addEventWorkForDirectCalendar.
     */
    private var eventsPrepareArray = mutableListOf<ContentValues>()
    private lateinit var recyclerViewTypeTitleTextView: TextView
    private lateinit var resetToolBarTextView: Button
    private lateinit var dashboardItem: DashboardEntity
    /**
     * filterUrl is the query URL built last. baseUrl comes from the intent and is the only input
     * to config.abfallkalenderUrl, so the URL can be rebuilt from scratch at any time.
     */
    private var filterUrl = ""
    private var baseUrl = ""
    private var navigationTitle = ""

    /**
     * Appointments from the latest fetch. fetchJsonForFilter clears and refills it, and the
     * iCalendar builders and the direct calendar inserts read it. A reset of the filters leaves it
     * untouched.
     */
    var abfallItems = mutableListOf<AbfallItemsEntity?>()

    /**
     * Progress indicator created by progressLoadingView before a fetch. The response, failure,
     * dialog and export paths dismiss it through hud?. calls, which do nothing while it is null.
     */
    private var hud: KProgressHUD? = null

    companion object {
        /**
         * Request code passed to requestPermissions in getCalendarPermission and matched in
         * onRequestPermissionsResult; the two must agree for the result to be handled.
         */
        private const val PERMISSIONS_REQUEST_WRITE_CALENDAR = 123
        private const val READ_CALENDAR = Manifest.permission.READ_CALENDAR
        private const val WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR
    }

    /**
     * mCalendarPermissionsGranted records the last permission result. goToSettingsFlagForCalendar
     * is set when the user opens the app settings from the Snackbar, so onResume knows to recheck
     * the permissions and continue the export.
     */
    private var mCalendarPermissionsGranted: Boolean = false
    private var goToSettingsFlagForCalendar: Boolean = false


    /**
     * Shared HTTP client with 10 s connect and write timeouts, a 30 s read timeout and retry on
     * connection failure. The interceptor sets X-App-Version on every request. header() replaces a
     * value already present, so the header added in fetchJsonForFilter is sent once.
     */
    private val client = OkHttpClient.Builder().apply {
        connectTimeout(10, TimeUnit.SECONDS)
        retryOnConnectionFailure(true)
        writeTimeout(10, TimeUnit.SECONDS)
        readTimeout(30, TimeUnit.SECONDS)
        addInterceptor { chain ->
            val request = chain.request().newBuilder()
            request.header("X-App-Version", MainConfig().appFrameVersion)
            chain.proceed(request.build())
        }
    }.build()
    /**
     * The steps run in a fixed order. The layout must be set before any findViewById, and the
     * intent extras must be read before initView, because the adapters are built from
     * abfallTypeFilterItems, abfallDistrictFilterItems and dashboardItem. The four extras are
     * required: an absent or differently typed extra makes its cast throw, and the activity fails
     * to start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContentView(R.layout.abfall_export_appointment_activity)
        // Edge-to-edge draws behind the system bars, so below API 34 the root is padded by the
        // system-bar insets. The insets are returned unconsumed so that children still receive
        // them.
        if (Build.VERSION.SDK_INT < 34){
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.abfall_export_termin_coordinator_layout)) { v, insets ->
                val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom)
                insets
            }
        }
        abfallTypeFilterItems = intent.extras?.get("ABFALL_TYPE_FILTER_ITEMS") as MutableList<AbfallTypeFilterSelectedDataModel?>
        abfallDistrictFilterItems = intent.extras?.get("ABFALL_DISTRICT_FILTER_ITEMS") as MutableList<AbfallDistrictFilterSelectedDataModel?>
        dashboardItem = intent.extras?.get("ABFALL_FILTER_DASHBOARD_ITEM") as DashboardEntity
        baseUrl = intent.extras?.get("ABFALL_FILTER_BASE_URL") as String
        // Starting URL without filter parameters; jsonUrlPrepare and clearElements rebuild it the
        // same way.
        filterUrl = AppConfig().abfallkalenderUrl(baseUrl)

        initView()
        // Runs after initView because it writes into the date TextViews and cross icons that
        // initView looks up.
        preSetTheDates()
    }
    /**
     * Puts both date fields into the unset state: cross icons collapsed, "--" shown, and both
     * pickers limited to the window from today to helper.tillMaxDateTimestampDatePicker(). The
     * timestamps are Unix seconds that helper.getDateMilliSeconds turns into the milliseconds
     * DatePicker expects. The !! makes a null conversion throw.
     */
    private fun preSetTheDates() {

        Timber.logMessage("TimberOut", "errrorf nullll")
        widthCrossHide(fromDateCrossImageView)
        fromDateValueTextView.text = emptyBracketsDateValue
        minDateMilliSecondsFromPicker =
            helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker =
            helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!


        Timber.logMessage("TimberOut", "errrorf nullll")
        tillDateValueTextView.text = emptyBracketsDateValue
        widthCrossHide(tillDateCrossImageView)
        minDateMilliSecondsTillPicker =
            helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsTillPicker =
            helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
    }

    /**
     * Looks up every view, wires the click handlers, applies the tint colour, marks saved
     * selections, builds both adapters and their RecyclerViews, and attaches the export handler.
     * It reads ABFALL_NAVIGATION_TITLE from the extras, which must be present as a String.
     */
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.abfall_export_termin_toolbar)
        mainTopCoordinatorLayout = findViewById(R.id.abfall_export_termin_coordinator_layout)
        resetToolBarTextView = findViewById(R.id.abfall_export_termin_toolbar_reset_textView)

        filterItemsRecyclerViewType = findViewById(R.id.abfall_type_export_termin_recyclerView)
        filterItemsRecyclerViewDistrict = findViewById(R.id.abfall_district_export_termin_recyclerView)


        recyclerViewTypeTitleTextView = findViewById(R.id.abfall_export_termin_list_view_title_textView)
        fromDateCrossImageView = findViewById(R.id.abfall_export_termin_from_date_cross_imageView)
        tillDateCrossImageView = findViewById(R.id.abfall_export_termin_till_date_cross_imageView)
        dateTitleTextView = findViewById(R.id.abfall_export_termin_date_picker_view_title_textView)
        fromDateTitleTextView = findViewById(R.id.abfall_export_termin_from_date_title_TextView)
        fromDateValueTextView = findViewById(R.id.abfall_export_termin_from_date_value_TextView)
        tillDateTitleTextView = findViewById(R.id.abfall_export_termin_till_date_title_TextView)
        tillDateValueTextView = findViewById(R.id.abfall_export_termin_till_date_value_TextView)

        fromDateRelativeLayout = findViewById(R.id.abfall_export_termin_from_main_relativeLayout)
        tillDateRelativeLayout = findViewById(R.id.abfall_export_termin_till_main_relativeLayout)

        exportTerminBtnRelativeLayout = findViewById(R.id.abfall_export_termin_btn_relativeLayout)
        exportTerminBtnTextTitle = findViewById(R.id.abfall_export_termin_btn_textView)
        exportTerminBtnSmallIconImageView = findViewById(R.id.abfall_export_termin_icon_imageView)

        // GlobalApplication.abfallTintColor must be a colour string Color.parseColor accepts, or
        // parseColor throws IllegalArgumentException. The same colour also tints the crosses, the
        // back icon and the reset button.
        exportTerminBtnRelativeLayout.setBackgroundColor(Color.parseColor(GlobalApplication.abfallTintColor))

        navigationTitle = intent.extras?.get("ABFALL_NAVIGATION_TITLE") as String
        dateTitleTextView.setOnClickListener {
            Timber.logMessage("TimberOut", "dateTitleTextView   ")
        }
        // Tapping a date row opens its picker. Each picker reads its bounds when it opens, so
        // bounds changed by the other picker apply the next time it is opened.
        fromDateRelativeLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "fromDateRelativeLayout   ")
            showDatePickerDialogFrom()
        }
        tillDateRelativeLayout.setOnClickListener {
            Timber.logMessage("TimberOut", "tillDateRelativeLayout   ")
            showDatePickerDialogTill()
        }

        fromDateCrossImageView.setColorFilter(Color.parseColor(GlobalApplication.abfallTintColor))
        fromDateCrossImageView.setOnClickListener {
            Timber.logMessage("super", "fromCross")
            fromCrossPressed()
        }
        tillDateCrossImageView.setColorFilter(Color.parseColor(GlobalApplication.abfallTintColor))
        tillDateCrossImageView.setOnClickListener {
            Timber.logMessage("super", "tillCross")
            tillCrossPressed()
        }

        // The counters start from the carried-in selections so the reset button and export gating
        // agree with what the lists show.
        checkedItemsFromViewCount = retrieveAbfallTypeSelectedItems.size
        checkedItemsFromViewCountDistrict = retrieveAbfallDistrictSelectedItems.size
        // Each carried-in selection marks the filter item with the same id, so matching is by id,
        // not by object identity. For a carried-in id 5, the list entry whose id is 5 becomes
        // selected. Ids absent from the list change nothing, and a null entry in
        // abfallTypeFilterItems makes filterItem!! throw.
        for (i in 0 until retrieveAbfallTypeSelectedItems.size) {
            val isSelected: Boolean? = retrieveAbfallTypeSelectedItems[i]?.isSelected
            val displayName = retrieveAbfallTypeSelectedItems[i]!!.title
            Timber.logMessage("TimberOut", "retrieve       $isSelected$displayName")

            val model = abfallTypeFilterItems.firstOrNull { filterItem ->
                retrieveAbfallTypeSelectedItems[i]?.let { filterItem!!.id == it.id } ?: false
            }
            model?.isSelected = true

        }
        // Same id matching for districts, against abfallDistrictFilterItems.
        for (i in 0 until retrieveAbfallDistrictSelectedItems.size) {
            val isSelected: Boolean? = retrieveAbfallDistrictSelectedItems[i]?.isSelected
            val displayName = retrieveAbfallDistrictSelectedItems[i]!!.title
            Timber.logMessage("TimberOut", "retrieve District     $isSelected$displayName")

            val model = abfallDistrictFilterItems.firstOrNull { filterItem ->
                retrieveAbfallDistrictSelectedItems[i]?.let { filterItem!!.id == it.id } ?: false
            }
            model?.isSelected = true

        }

        for(i in 0 until abfallDistrictFilterItems.size){

            val configFilterItems = abfallDistrictFilterItems[i]?.title ?: "uijjjjj"
            Timber.logMessage("TimberOut", "config.abfallDistrictFilterItems"+configFilterItems)

        }

        for (i in 0 until abfallTypeFilterItems.size) {

            val configFilterItems = abfallTypeFilterItems[i]?.title ?: "uijjjjj"
            Timber.logMessage("TimberOut", "config.abfallFilterItemseeee"+configFilterItems)

        }

        // Installs the toolbar as the action bar with an up arrow, a black title and
        // navigationTitle as its text; the navigation icon runs onBackPressed.
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar

        if (actionBar != null) {
            setSupportActionBar(toolbar)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title=navigationTitle

        }

        // Reset starts hidden. The row callbacks and date handlers show it once any type, district
        // or date is chosen.
        resetToolBarTextView.textSize = 17F
        resetToolBarTextView.visibility = View.GONE

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.navigationIcon?.setColorFilter(
            Color.parseColor(GlobalApplication.abfallTintColor),
            PorterDuff.Mode.SRC_ATOP
        )
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.abfallTintColor))

        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }


        // The callback fires after a type row toggles and reads the count back from the adapter's
        // checkedItems. When that leaves no type, no district and both dates at "--",
        // clearElements also resets the URL and timestamps. For example, unchecking the only
        // checked type with no dates chosen hides reset and clears everything.
        this.abfallTypeFilterItemsAdapter = AbfallTypeFilterItemsListAdapter(
            this, abfallTypeFilterItems, dashboardItem,){ exportItem: AbfallTypeFilterSelectedDataModel ->
            Timber.logMessage("TimberOut", "listenerjjjj" + exportItem.title)
            checkedItemsFromViewCount = abfallTypeFilterItemsAdapter.checkedItems.size
            Timber.logMessage("TimberOut", "checkedItemsFromViewCount$checkedItemsFromViewCount")
            if(checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict == 0 && fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue){
                resetToolBarTextView.visibility = View.GONE
                clearElements()
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }

        // District twin of the type callback; it updates checkedItemsFromViewCountDistrict before
        // the same all-empty test.
        this.abfallDistrictFilterItemsAdapter = AbfallDistrictFilterItemsListAdapter(
            this, abfallDistrictFilterItems, dashboardItem,){ exportItem: AbfallDistrictFilterSelectedDataModel ->
            Timber.logMessage("TimberOut", "listenerjjjj" + exportItem.title)
            checkedItemsFromViewCountDistrict = abfallDistrictFilterItemsAdapter.checkedItems.size
            Timber.logMessage("TimberOut", "checkedItemsFromViewCountDistrict$checkedItemsFromViewCountDistrict")
            if(checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict == 0
                && fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue){
                resetToolBarTextView.visibility = View.GONE
                clearElements()
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }
        // Seeding checkedItems from the carried-in selections keeps the adapter's list, which the
        // export reads, in step with the isSelected flags set above.
        for (i in 0 until retrieveAbfallTypeSelectedItems.size) {
            val isSelected: Boolean? = retrieveAbfallTypeSelectedItems[i]?.isSelected
            val isAppear = retrieveAbfallTypeSelectedItems[i]!!.title
            Timber.logMessage("TimberOut", "retrieve checkedItems      $isSelected$isAppear")

            abfallTypeFilterItemsAdapter.checkedItems.add(retrieveAbfallTypeSelectedItems[i])
        }
        abfallTypeFilterItemsAdapter.setItemClickListener(ExportTypeFilterRowClickListener())
        for (i in 0 until retrieveAbfallDistrictSelectedItems.size) {
            val isSelected: Boolean? = retrieveAbfallDistrictSelectedItems[i]?.isSelected
            val isAppear = retrieveAbfallDistrictSelectedItems[i]!!.title
            Timber.logMessage("TimberOut", "retrieve checkedItems  District   $isSelected$isAppear")

            abfallDistrictFilterItemsAdapter.checkedItems.add(retrieveAbfallDistrictSelectedItems[i])
        }
        abfallDistrictFilterItemsAdapter.setItemClickListener(ExportDistrictFilterRowClickListener())

        // Both filter lists scroll vertically with their own adapters. The export reads checked
        // items from these adapters, not from the RecyclerViews.
        filterItemsRecyclerViewType.layoutManager =  LinearLayoutManager(this)
        filterItemsRecyclerViewType.adapter = abfallTypeFilterItemsAdapter

        filterItemsRecyclerViewDistrict.layoutManager =  LinearLayoutManager(this)
        filterItemsRecyclerViewDistrict.adapter = abfallDistrictFilterItemsAdapter
        todayDateDefaultTimestamp()
        exportTerminBtnRelativeLayout.setOnClickListener {
            exportTerminBtnPressed()
        }
    }

    /**
     * With nothing chosen, the export is refused and the empty-selection dialog appears. Otherwise
     * the id strings are rebuilt from both adapters, the URL is composed, and the fetch starts
     * with the progress indicator showing. Example: types 2 and 9, district 14 and both dates give
     * base&kategories[]=2&kategories[]=9&kategories2[]=14&date_from=…&date_to=….
     */
    private fun exportTerminBtnPressed() {
        val bundle = mutableMapOf<String, String>()

        if(checkedItemsFromViewCount == 0 &&  checkedItemsFromViewCountDistrict == 0
            && fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue){

            bundle["ABFALL_FILTER_URL_PASS"] = filterUrl
            bundle["ABFALL_FILTER_ACTIVE_STATE"] = "true"

            showNoAppointmentSelectDialog()
            Timber.logMessage("exportFilter", filterUrl)
        } else {
                // Clearing first means pressing export twice does not append the same ids twice.
                selectedIdsInString.clear()
                selectedIdsInStringDistrict.clear()
                for (i in 0 until abfallTypeFilterItemsAdapter.checkedItems.size) {
                    val selectedItems =
                        abfallTypeFilterItemsAdapter.checkedItems.get(i)

                    // checkedItems entries are taken as non-null; a null entry makes the !! throw.
                    selectedIdsInString.add("kategories[]=${selectedItems!!.id}")
                    Timber.logMessage("TimberOut", "selectedIdsInString" + selectedIdsInString)
                }

                combinedIdsString = selectedIdsInString.joinToString(separator = "&")

                Timber.logMessage("TimberOut", "combinedIdsString" + combinedIdsString)



                for (i in 0 until abfallDistrictFilterItemsAdapter.checkedItems.size) {
                    val selectedItems =
                        abfallDistrictFilterItemsAdapter.checkedItems.get(i)

                    selectedIdsInStringDistrict.add("kategories2[]=${selectedItems!!.id}")
                    Timber.logMessage(
                        "TimberOut",
                        "selectedIdsInStringDistrict" + selectedIdsInStringDistrict
                    )
                }

                combinedIdsStringDistrict =
                    selectedIdsInStringDistrict.joinToString(separator = "&")

                Timber.logMessage(
                    "TimberOut",
                    "combinedIdsStringDistrict" + combinedIdsStringDistrict
                )


                // jsonUrlPrepare restarts from the base URL on every call, so the three calls here
                // produce the same string and leave filterUrl at that value.
                bundle["ABFALL_FILTER_URL_PASS"] = jsonUrlPrepare()
                bundle["ABFALL_FILTER_ACTIVE_STATE"] = "true"

                Timber.logMessage("exportFilterjsonUrlPrepare", jsonUrlPrepare())

                // The indicator is shown before the request is queued, so it stays up while the
                // call runs on OkHttp's thread.
                progressLoadingView()
                fetchJsonForFilter(jsonUrlPrepare())

        }

    }

    /**
     * Shows a cancellable spinning indicator over a half-dimmed background and stores it in hud,
     * replacing any earlier reference.
     */
    private fun progressLoadingView() {
        hud = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(.5f)
            .show()
    }

    /**
     * Unchecks every filter item, redraws both lists, clears all selection and date state through
     * clearElements, and restores the default picker bounds. It also runs after a successful file
     * export. A null entry in either filter list makes the !! throw. The reset button is hidden
     * 200 ms later through a Handler rather than at once.
     */
    private fun resetPressed() {

        for(i in 0 until abfallTypeFilterItems.size){
            abfallTypeFilterItems[i]!!.isSelected =  false
            val isSelected = abfallTypeFilterItems[i]?.isSelected ?: true
            Timber.logMessage("TimberOut", "isSelected$isSelected")
        }
        abfallTypeFilterItemsAdapter.notifyDataSetChanged()
        for(i in 0 until abfallDistrictFilterItems.size){
            abfallDistrictFilterItems[i]!!.isSelected = false
            val isSelectedDistrict: Boolean = abfallDistrictFilterItems[i]?.isSelected ?: true
            Timber.logMessage("TimberOut", "isSelectedDistrict$isSelectedDistrict")
        }
        abfallDistrictFilterItemsAdapter.notifyDataSetChanged()
        Handler().postDelayed({
            resetToolBarTextView.visibility = View.GONE
        }, 200)
        clearElements()
        resetThedatePickerLimits()
    }

    /**
     * Restores both pickers to the window from today to helper.tillMaxDateTimestampDatePicker(),
     * the same bounds preSetTheDates sets.
     */
    private fun resetThedatePickerLimits() {
        minDateMilliSecondsFromPicker =
            helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker =
            helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        minDateMilliSecondsTillPicker =
            helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsTillPicker =
            helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!
    }

    /**
     * Shows the clear icon by giving it a 24 dp width; here width alone decides whether it takes
     * space. requestLayout is needed for the changed layout params to take effect.
     */
    private fun widthCrossShow(crossImageView: ImageView) {
        val params = crossImageView.getLayoutParams()
        params.width = helper.dpsToPixels(this, 24)
        crossImageView.requestLayout()
    }

    /**
     * Collapses the clear icon to zero width and keeps its tint and click listener in place.
     */
    private fun widthCrossHide(crossImageView: ImageView) {
        val params = crossImageView.getLayoutParams()
        params.width = helper.dpsToPixels(this, 0)
        crossImageView.requestLayout()
    }

    /**
     * Clears the from date. The From picker's lower bound and the Till picker's lower bound go
     * back to today. maxDateMilliSecondsFromPicker is assigned twice, and the later assignment
     * holds: the chosen till date. selectedTimestampFrom becomes now rather than zero, so
     * preAssignDefaultDateTimestamp will not overwrite a till date chosen later.
     */
    private fun fromCrossPressed() {

        widthCrossHide(fromDateCrossImageView)
        minDateMilliSecondsFromPicker =
            helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker =
            helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        minDateMilliSecondsTillPicker = minDateMilliSecondsFromPicker
        // With till chosen as, say, 20 April, a new from date can be at most 20 April.
        maxDateMilliSecondsFromPicker = helper.getDateMilliSeconds(selectedTimestampTill)!!


        selectedTimestampFrom = todayDateDefaultTimestamp()
        selectedFromDateString = ""
        fromDateValueTextView.text = "--"

        // When both dates are now unset, the date window is dropped entirely: the bounds return to
        // defaults and the method returns before rebuilding combinedTimestampString.
        if (fromDateValueTextView.text == "--") {
            if (tillDateValueTextView.text == "--") {
                Timber.logMessage("", "zambeel")
                resetThedatePickerLimits()
                checkValuesForResetBtnOnlyDate()
                return
            }
        }
        Timber.logMessage("", "qafeel")

        // Only the till date remains, so the window becomes now to till.
        combinedTimestampString =
            "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill
        checkValuesForResetBtnOnlyDate()
    }

    /**
     * Clears the till date, mirroring fromCrossPressed. The Till picker's lower bound becomes the
     * chosen from date, both upper bounds return to the helper maximum, and selectedTimestampTill
     * becomes one year from now. An open-ended window therefore runs from the chosen from date to
     * one year ahead.
     */
    private fun tillCrossPressed() {
        widthCrossHide(tillDateCrossImageView)

        minDateMilliSecondsTillPicker =
            helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
        maxDateMilliSecondsFromPicker =
            helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!

        // Both pickers share the same maximum after this. The first assignment to
        // minDateMilliSecondsTillPicker is replaced by the from-date bound below.
        maxDateMilliSecondsTillPicker = maxDateMilliSecondsFromPicker

        minDateMilliSecondsTillPicker = helper.getDateMilliSeconds(selectedTimestampFrom)!!


        selectedTimestampTill = tillDateDefaultTimestamp()
        selectedTillDateString = ""
        tillDateValueTextView.text = "--"

        if (fromDateValueTextView.text == "--") {
            if (tillDateValueTextView.text == "--") {
                Timber.logMessage("", "zambeel")
                resetThedatePickerLimits()
                checkValuesForResetBtnOnlyDate()
                return
            }
        }
        Timber.logMessage("", "qafeel")

        combinedTimestampString =
            "date_from=" + selectedTimestampFrom + "&date_to=" + selectedTimestampTill
        checkValuesForResetBtnOnlyDate()
    }

    /**
     * Like checkValuesForResetBtn, but used after a date is cleared: when nothing at all is
     * chosen, it also calls clearElements so the URL and timestamps return to their base state.
     */
    private fun checkValuesForResetBtnOnlyDate() {
        if(checkedItemsFromViewCount == 0 &&  checkedItemsFromViewCountDistrict == 0
            && fromDateValueTextView.text == "--" && tillDateValueTextView.text == "--"){
            resetToolBarTextView.visibility = View.GONE
            clearElements()
        } else {
            resetToolBarTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the From picker at today or at the current from date, limited by the From bounds.
     * Picking a date first lets preAssignDefaultDateTimestamp fill a missing till bound. It then
     * stores the label, the seconds and the date window, and narrows the Till picker so that it
     * cannot start before the new from date.
     */
    private fun showDatePickerDialogFrom() {
        val pickedDate = Calendar.getInstance()

        var fixValue = ""
        val dateFormatInsideCalender = SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault())
        // pickedDate was created when this method ran, so only year, month and day change; the
        // time of day stays at that moment.
        val date = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            pickedDate[Calendar.YEAR] = year
            pickedDate[Calendar.MONTH] = month
            pickedDate[Calendar.DAY_OF_MONTH] = day

            // Must run before the new from value is stored. On a first pick it sets both bounds to
            // defaults, and the lines below then replace only the from side. Example: if the first
            // pick is from 10 May, till stays at one year from now.
            preAssignDefaultDateTimestamp()
            val correctedIn = dateFormatInsideCalender.format(pickedDate.time)
            // When the locale's abbreviated month already ends in a period, the pattern's own "."
            // after MMM doubles it. Collapsing ".." keeps a single period, so "05. Jan.. 2025"
            // becomes "05. Jan. 2025".
            if (correctedIn.contains("..")) {
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                val checkDotsWithDate = correctedIn.replace("..", ".")
                fixValue = checkDotsWithDate
            } else {
                fixValue = correctedIn
            }
            selectedFromDateString = fixValue
            fromDateValueTextView.text = fixValue
            widthCrossShow(fromDateCrossImageView)
            // Milliseconds divided by 1000 give Unix seconds, including the time of day noted
            // above.
            val unixTimestamp = pickedDate.time.time / 1000
            Timber.logMessage("TimberOut", "FromTime  $unixTimestamp")
            selectedTimestampFrom = unixTimestamp


            combinedTimestampString =
                "date_from=" + unixTimestamp + "&date_to=" + selectedTimestampTill
            checkValuesForResetBtn()
            // A till date earlier than the new from date can no longer be picked, and the Till
            // maximum returns to the helper's limit.
            minDateMilliSecondsTillPicker =
                helper.getDateMilliSeconds(selectedTimestampFrom)!!
            maxDateMilliSecondsTillPicker =
                helper.getDateMilliSeconds(helper.tillMaxDateTimestampDatePicker())!!


        }

        val dpDialog: DatePickerDialog
        // An unset field opens the picker at today; a set field reopens it at the stored date.
        if (fromDateValueTextView.text == emptyBracketsDateValue) {
            dpDialog = DatePickerDialog(
                this,
                R.style.DialogTheme,
                date,
                pickedDate[Calendar.YEAR],
                pickedDate[Calendar.MONTH],
                pickedDate[Calendar.DAY_OF_MONTH]
            )
            dpDialog.datePicker.minDate = minDateMilliSecondsFromPicker
            dpDialog.datePicker.maxDate = maxDateMilliSecondsFromPicker
        } else {
            // helper.getDateTime must give day.month.year separated by periods with nothing after
            // the year; any other shape makes the split index or toInt fail. Example: "07.03.2025"
            // yields day 7, month 3 and year 2025. The picker receives month index 2 because
            // DatePickerDialog counts months from 0.
            val correctedIn = helper.getDateTime(selectedTimestampFrom).toString()
            Timber.logMessage("TimberOut", "correctedIn  $correctedIn")

            val numbersArray = correctedIn.split(".")
            var fixValueDayPick = numbersArray[0]
            var fixValueMonthPick = numbersArray[1]
            val fixValueYearPick = numbersArray[2]
            if (fixValueDayPick.first().toString() == "0") {
                fixValueDayPick = fixValueDayPick.replace("0", "")
            }
            if (fixValueMonthPick.first().toString() == "0") {
                fixValueMonthPick = fixValueMonthPick.replace("0", "")
            }
            Timber.logMessage(
                "TimberOut",
                "$fixValueDayPick$fixValueMonthPick$fixValueYearPick"
            )
            dpDialog = DatePickerDialog(
                this,
                R.style.DialogTheme,
                date,
                fixValueYearPick.toInt(),
                fixValueMonthPick.toInt() - 1,
                fixValueDayPick.toInt()
            )
            dpDialog.datePicker.minDate = minDateMilliSecondsFromPicker
            dpDialog.datePicker.maxDate = maxDateMilliSecondsFromPicker
        }
        // The transparent drawable is replaced by the rounded-corner resource on the next line,
        // which is the background that stays.
        dpDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dpDialog.getWindow()!!
            .setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only);

        dpDialog.show()
    }
    /**
     * Till counterpart of showDatePickerDialogFrom. On a pick it stores the till label and
     * seconds, rebuilds the window with the current from bound, and caps the From picker at the
     * chosen till date with its lower bound back at today.
     */
    private fun showDatePickerDialogTill() {
        val pickedDate = Calendar.getInstance()

        var fixValue = ""

        val dateFormatInsideCalender = SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault())
        val date = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            pickedDate[Calendar.YEAR] = year
            pickedDate[Calendar.MONTH] = month
            pickedDate[Calendar.DAY_OF_MONTH] = day

            preAssignDefaultDateTimestamp()
            val correctedIn = dateFormatInsideCalender.format(pickedDate.time)
            if (correctedIn.contains("..")) {
                Timber.logMessage("TimberOut", "checkDotsWithDate.contains")
                val checkDotsWithDate = correctedIn.replace("..", ".")
                fixValue = checkDotsWithDate
            } else {
                fixValue = correctedIn
            }
            selectedTillDateString = fixValue
            tillDateValueTextView.text = fixValue
            widthCrossShow(tillDateCrossImageView)

            val unixTimestamp = pickedDate.time.time / 1000
            Timber.logMessage("TimberOut", "TillTime  $unixTimestamp")
            selectedTimestampTill = unixTimestamp


            // If till is picked first, preAssignDefaultDateTimestamp has set from to now. Picking
            // 1 June first therefore yields date_from=<now>&date_to=<1 June at the current time of
            // day>.
            combinedTimestampString =
                "date_from=" + selectedTimestampFrom + "&date_to=" + unixTimestamp
            checkValuesForResetBtn()
            minDateMilliSecondsFromPicker =
                helper.getDateMilliSeconds(todayDateDefaultTimestamp())!!
            maxDateMilliSecondsFromPicker =
                helper.getDateMilliSeconds(selectedTimestampTill)!!


        }

        val dpDialog: DatePickerDialog
        if (tillDateValueTextView.text == emptyBracketsDateValue) {
            dpDialog = DatePickerDialog(
                this,
                R.style.DialogTheme,
                date,
                pickedDate[Calendar.YEAR],
                pickedDate[Calendar.MONTH],
                pickedDate[Calendar.DAY_OF_MONTH]
            )
            dpDialog.datePicker.minDate = minDateMilliSecondsTillPicker
            dpDialog.datePicker.maxDate = maxDateMilliSecondsTillPicker
        } else {
            val correctedIn = helper.getDateTime(selectedTimestampTill).toString()
            Timber.logMessage("TimberOut", "correctedIn  $correctedIn")

            val numbersArray = correctedIn.split(".")
            var fixValueDayPick = numbersArray[0]
            var fixValueMonthPick = numbersArray[1]
            val fixValueYearPick = numbersArray[2]
            if (fixValueDayPick.first().toString() == "0") {
                fixValueDayPick = fixValueDayPick.replace("0", "")
            }
            if (fixValueMonthPick.first().toString() == "0") {
                fixValueMonthPick = fixValueMonthPick.replace("0", "")
            }
            Timber.logMessage(
                "TimberOut",
                "$fixValueDayPick$fixValueMonthPick$fixValueYearPick"
            )
            dpDialog = DatePickerDialog(
                this,
                R.style.DialogTheme,
                date,
                fixValueYearPick.toInt(),
                fixValueMonthPick.toInt() - 1,
                fixValueDayPick.toInt()
            )
            dpDialog.datePicker.minDate = minDateMilliSecondsTillPicker
            dpDialog.datePicker.maxDate = maxDateMilliSecondsTillPicker
        }
        dpDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dpDialog.getWindow()!!
            .setBackgroundDrawableResource(R.drawable.layout_corner_bg_dialog_only);

        dpDialog.show()

    }

    /**
     * Fills in defaults only when selectedTimestampFrom is zero, which holds at start and after
     * clearElements: from becomes now and till one year ahead, with matching labels. Any non-zero
     * from value, including the now set by fromCrossPressed, leaves both bounds alone.
     */
    private fun preAssignDefaultDateTimestamp() {
        if (selectedTimestampFrom == 0.toLong()) {
            selectedTimestampFrom = todayDateDefaultTimestamp()
            selectedTimestampTill = tillDateDefaultTimestamp()

            selectedFromDateString = helper.getDateOnlyDatePicker(todayDateDefaultTimestamp()).toString()
            selectedTillDateString = helper.getDateOnlyDatePicker(tillDateDefaultTimestamp()).toString()

            return
        } else {
            return
        }
    }

    /**
     * Current moment in Unix seconds, not midnight. It is the default from bound and, through
     * getDateMilliSeconds, the pickers' minimum.
     */
    private fun todayDateDefaultTimestamp() : Long {
        val currentDate = Calendar.getInstance().time
        val timestamp = currentDate.time
        val todayTimestamp = timestamp / 1000
        Timber.logMessage("TimberOut", "today  $todayTimestamp")
        return todayTimestamp
    }
    /**
     * The same moment one year ahead, in Unix seconds. Calendar.add moves 29 February to 28
     * February in a non-leap year.
     */
    private fun tillDateDefaultTimestamp() : Long {
        val defaultPlusYear = Calendar.getInstance()
        defaultPlusYear.add(Calendar.YEAR, 1) // to get next year
        val timestamp = defaultPlusYear.time
        val milliSeconds = timestamp.time
        val nextYearTimestamp = milliSeconds / 1000
        Timber.logMessage("TimberOut", "next year  $nextYearTimestamp")
        return nextYearTimestamp
    }
    /**
     * Only toggles the reset button and clears no state; it runs right after a date is chosen, so
     * at least one date is set.
     */
    private fun checkValuesForResetBtn() {
        if (checkedItemsFromViewCount == 0 && checkedItemsFromViewCountDistrict == 0
            && fromDateValueTextView.text == emptyBracketsDateValue && tillDateValueTextView.text == emptyBracketsDateValue){
            resetToolBarTextView.visibility = View.GONE
        } else {
            resetToolBarTextView.visibility = View.VISIBLE
        }
    }
    /**
     * Returns all filter state to empty: id strings and counters, the adapters' checkedItems, the
     * carried-in lists, the date window, both timestamps and the date labels. The timestamps go to
     * zero, so the next pick gets defaults. filterUrl goes back to the base URL. The items'
     * isSelected flags stay as they are; resetPressed clears those before calling here.
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        checkedItemsFromViewCount = 0
        selectedIdsInStringDistrict.clear()
        combinedIdsStringDistrict = ""
        checkedItemsFromViewCountDistrict = 0

        filterUrl = config.abfallkalenderUrl(baseUrl)
        abfallTypeFilterItemsAdapter.checkedItems.clear()
        abfallDistrictFilterItemsAdapter.checkedItems.clear()
        retrieveAbfallTypeSelectedItems.clear()
        retrieveAbfallDistrictSelectedItems.clear()

        combinedTimestampString = ""
        selectedFromDateString = ""
        selectedTillDateString = ""

        selectedTimestampFrom = 0.toLong()
        selectedTimestampTill = 0.toLong()

        fromDateValueTextView.text = emptyBracketsDateValue
        tillDateValueTextView.text = emptyBracketsDateValue
        widthCrossHide(fromDateCrossImageView)
        widthCrossHide(tillDateCrossImageView)

        val bundle = mutableMapOf<String, String>()
        bundle["ABFALL_FILTER_URL_PASS"] = filterUrl
        bundle["ABFALL_FILTER_ACTIVE_STATE"] = "false"
    }

    /**
     * Builds the query URL from the base plus whichever parts are non-empty, each joined with "&"
     * in the order types, districts, dates. Example: combinedIdsString "kategories[]=3", no
     * districts and dates set give base&kategories[]=3&date_from=…&date_to=…. With all three
     * empty, the base URL comes back unchanged.
     */
    private fun jsonUrlPrepare(): String {

        filterUrl = config.abfallkalenderUrl(baseUrl)
        if (combinedIdsString.length > 0) {
            filterUrl = "$filterUrl&$combinedIdsString"
        }
        if (combinedIdsStringDistrict.length > 0) {
            filterUrl = "$filterUrl&$combinedIdsStringDistrict"
        }
        if (combinedTimestampString.length > 0) {
            filterUrl = "$filterUrl&$combinedTimestampString"
        }

        return filterUrl
    }


    /**
     * Only logs; nothing about the chosen dates is stored here.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        if (selectedFromDateString.length > 0) {
        }
        if (selectedTillDateString.length > 0) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.logMessage("TimberOut", "abfall filter destroy")
    }

    /**
     * Shown when export is pressed with nothing chosen. Both button handlers are empty, so the
     * dialog only informs.
     */
    private fun showNoAppointmentSelectDialog(){
        val dialogMessage = CustomAlertDialogFragment.newInstance(
                mainConfig.alertExportTerminEmptyTitle,
                mainConfig.alertExportTerminEmptyMessage,
                mainConfig.alertExportTerminEmptyActionTitleTwo,
                "",
                1
        )
        dialogMessage.show(supportFragmentManager, "yesNoAlert")
        dialogMessage.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
            }
            override fun onNoClicked() {
            }
        })
    }
    /**
     * Reports that the filters matched no appointments. It runs in place of the calendar step, so
     * it dismisses the progress indicator first.
     */
    private fun noEventFoundFromItemsDialog() {
        hud?.dismiss()
        val dialogMessage = CustomAlertDialogFragment.newInstance(
                mainConfig.alertNoEventFoundFilterTitle,
                mainConfig.alertNoEventFoundFilterMessage,
                mainConfig.alertNoEventFoundFilterActionTitleTwo,
                "",
                1
        )
        dialogMessage.show(supportFragmentManager, "yesNoAlert")

        dialogMessage.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")
                hud?.dismiss()
                return
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                hud?.dismiss()
                return
            }
        })
    }




    /**
     * Loads the appointments for url into abfallItems. The list is cleared on the calling thread,
     * and then the request is queued. The callbacks run on an OkHttp worker thread, so each UI
     * step goes through runOnUiThread. A non-empty result leads to getCalendarPermission, an empty
     * one to the no-event dialog, and a network failure to the internet error dialog.
     */
    private fun fetchJsonForFilter(url: String) {
        Timber.logMessage("urkzd", url)

        this.abfallItems.size

        abfallItems.clear()

        val networkUrl = url
        Logger.getLogger(AbfallExportAppointmentActivity::class.java.name).warning(networkUrl)

        val request = Request.Builder()
            .addHeader("X-App-Version", MainConfig().appFrameVersion)
            .url(networkUrl)
            .build()

        client.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {

                // Get the HTTP GET request response as a string
                var jsonString = response.body?.string()
                GsonBuilder().create()?.let { reader: Gson ->
                    try {
                        // A body starting with "<" is not JSON, so it is not parsed and the
                        // server-error dialog appears instead.
                        if (jsonString != null && jsonString.startsWith("<")) {
                            runOnUiThread {
                                hud?.dismiss()
                                config.showCustomDialogForServerError(this@AbfallExportAppointmentActivity)
                            }
                        } else {

                            // Gson returns null for a null or empty body; that case only dismisses
                            // the indicator and ends the callback.
                            val baseResponseAbfall = reader.fromJson(
                                jsonString,
                                AbfallDataModel::class.java
                            ) ?: run {
                                runOnUiThread { hud?.dismiss() }
                                return
                            }
                            // Items are appended on the worker thread and read on the main thread
                            // only after runOnUiThread below posts the next step.
                            for (document in 0 until baseResponseAbfall.itemsEntity.size) {

                                abfallItems.add(baseResponseAbfall.itemsEntity[document])

                                Timber.logMessage(
                                    "ExportItemsFetched",
                                    baseResponseAbfall.itemsEntity[document].toString()
                                )
                            }
                            runOnUiThread {
                                if (baseResponseAbfall.itemsEntity.isEmpty()){
                                    noEventFoundFromItemsDialog()
                                } else {
                                    getCalendarPermission()
                                }
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()

                    }
                    catch (e: IllegalStateException){
                        // Malformed or mismatched JSON from Gson arrives as JsonSyntaxException or
                        // IllegalStateException and brings up the internet error dialog; a
                        // JSONException is only printed.
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }
                    catch (e: JsonSyntaxException){
                        e.printStackTrace()
                        showInternetErrorDialog()
                    }
                }
            }

            // Called for connection errors, timeouts and cancellation. Showing a DialogFragment
            // after the state is saved throws, so the dialog is skipped when the activity is
            // finishing or has already saved its state. The indicator is dismissed in every case.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Timber.logMessage("TimberOut", "failed")
                runOnUiThread {
                    hud?.dismiss()
                    if (!isFinishing && !supportFragmentManager.isStateSaved) {
                        showInternetErrorDialog()
                    }
                }
            }
        })
    }

    /**
     * Writes every fetched appointment into event_abfall.ics in the app's files directory,
     * replacing the previous file, then hands the file to a calendar app. The indicator is
     * dismissed after 400 ms. After 800 ms the file is shared through the FileProvider, the
     * filters are reset and sync broadcasts are sent. Both delayed blocks run on the calling
     * thread's looper.
     */
    private fun addEventLatestDefaultCalendar() {
        Timber.logMessage("addcedce", "called")
        val file = File(filesDir, "event_abfall.ics")
        val icsContent = generateIcs()
        file.writeText(icsContent)
        // generateIcs runs a second time only for logging. It produces new UIDs and timestamps, so
        // the logged text can differ from the file.
        Timber.logMessage("printVcal", generateIcs().toString())


        Handler().postDelayed({
            hud?.dismiss()

            runOnUiThread {
                hud?.dismiss()
            }
        }, 400)


        Handler().postDelayed({
            val applicationContext = this@AbfallExportAppointmentActivity
            // The authority packageName + ".provider" must match the provider declared for this
            // app, and the files directory must be among its shared paths, or getUriForFile throws
            // IllegalArgumentException.
            val fileUri = FileProvider.getUriForFile(
                this@AbfallExportAppointmentActivity,
                application.packageName + ".provider",
                file
            )


            // ACTION_VIEW with the text/calendar type lets a calendar app import the file.
            // FLAG_GRANT_READ_URI_PERMISSION gives that app read access to this content URI.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(fileUri, "text/calendar")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Without an app for text/calendar, the error is only printed; the reset and syncs
            // below still run.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

            // Resetting clears filters and dates but not abfallItems, which stays until the next
            // fetch.
            resetPressed()
            syncGoogleCalendar(applicationContext)
            syncGoogleCalendarLocal(applicationContext)
        }, 800)

    }

    /**
     * Builds an iCalendar text like generateIcs, but with DTEND equal to DTSTART and without the
     * METHOD, SEQUENCE and STATUS lines. Each item uses the first entries of bezirkeEntity and
     * muelltypenEntity, so an item with either list empty throws IndexOutOfBoundsException. Title
     * and description are both the first muelltypenEntity bezeichnung.
     */
    private fun generateAllDayIcs(): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
        val icsContent = StringBuilder()
        icsContent.append("BEGIN:VCALENDAR\n")
        icsContent.append("VERSION:2.0\n")
        icsContent.append("PRODID:-//Google Inc//Google Calendar 70.9054//EN\n")
        icsContent.append("CALSCALE:GREGORIAN\n")

        for (i in 0 until abfallItems.size) {
            val document = abfallItems[i]!!
            val location = document.bezirkeEntity[0]
            val abfallTitle: String? = document.muelltypenEntity[0].bezeichnung
            val abfallDescription: String? = document.muelltypenEntity[0].bezeichnung
            val dateTimeToConvert = document.datum.date
            val convertedDate: String? = convertDateTimeFormat(dateTimeToConvert)
            val uid = generateUniqueUID()
            val startTimeInserting: String
            val endTimeInserting: String
            if (convertedDate != null) {
                startTimeInserting = convertedDate
                Timber.logMessage("logTaqqged", "Making $startTimeInserting")
                endTimeInserting = convertedDate
                Timber.logMessage("UID:", "uniqu $uid${document.id}")
            } else {
                Timber.logMessage("DateNotFound", "Making" + "null")
                startTimeInserting = ""
                endTimeInserting = ""
            }
            icsContent.append("BEGIN:VEVENT\n")
            icsContent.append("DTSTART;VALUE=DATE:${startTimeInserting}\n")
            icsContent.append("DTEND;VALUE=DATE:${endTimeInserting}\n")
            icsContent.append("DTSTAMP:${dateFormat.format(Date())}\n")
            icsContent.append("UID:$uid${document.id}\n")
            icsContent.append("SUMMARY:$abfallTitle\n")
            icsContent.append("DESCRIPTION:$abfallDescription\n")
            icsContent.append("LOCATION:${location.bezeichnung}\n")
            icsContent.append("END:VEVENT\n")
        }

        icsContent.append("END:VCALENDAR")
        return icsContent.toString()
    }
    /**
     * Builds the iCalendar document that addEventLatestDefaultCalendar writes: one all-day VEVENT
     * per item whose date parses, in list order. Items with an unparsable date are skipped by
     * continue, so the file can hold fewer events than abfallItems. As in generateAllDayIcs, the
     * first bezirkeEntity and muelltypenEntity entries must exist.
     */
    private fun generateIcs(): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
        val icsContent = StringBuilder()
        icsContent.append("BEGIN:VCALENDAR\n")
        icsContent.append("PRODID:-//Google Inc//Google Calendar 70.9054//EN\n")
        icsContent.append("VERSION:2.0\n")
        icsContent.append("CALSCALE:GREGORIAN\n")
        icsContent.append("METHOD:PUBLISH\n")

        for (i in 0 until abfallItems.size) {
            val document = abfallItems[i]!!
            val location = document.bezirkeEntity[0]
            val abfallTitle: String? = document.muelltypenEntity[0].bezeichnung
            val abfallDescription: String? = document.muelltypenEntity[0].bezeichnung
            val dateTimeToConvert = document.datum.date
            val convertedDate: String? = convertDateTimeFormat(dateTimeToConvert)
            val uid = generateUniqueUID()
            val startTimeInserting: String
            val endTimeInserting: String
            // isNullOrEmpty also catches the empty string convertDateTimeFormat returns when
            // parsing fails.
            if (!convertedDate.isNullOrEmpty()) {
                startTimeInserting = convertedDate
                Timber.logMessage("logTaqqged", "Making $startTimeInserting")
                // In iCalendar, an all-day event's DTEND is exclusive, so the end is the following
                // day. DTSTART 20250307 with DTEND 20250308 marks only 7 March.
                endTimeInserting = nextDayOf(startTimeInserting)
                Timber.logMessage("UID:", "uniqu $uid${document.id}")
                Timber.logMessage("DTSTAMP:", "stame ${dateFormat.format(Date())}")
            } else {
                Timber.logMessage("DateNotFound", "Making" + "null")
                startTimeInserting = ""
                endTimeInserting = ""
                continue
            }
            icsContent.append("BEGIN:VEVENT\n")
            icsContent.append("DTSTART;VALUE=DATE:${startTimeInserting}\n")
            icsContent.append("DTEND;VALUE=DATE:${endTimeInserting}\n")
            icsContent.append("DTSTAMP:${dateFormat.format(Date())}\n")
            // A random UUID followed by the item id. The UUID is new on every build, so exporting
            // the same appointment twice gives it two different UIDs.
            icsContent.append("UID:$uid${document.id}\n")
            icsContent.append("SUMMARY:$abfallTitle\n")
            icsContent.append("DESCRIPTION:$abfallDescription\n")
            icsContent.append("LOCATION:${location.bezeichnung}\n")
            icsContent.append("SEQUENCE:0\n")
            icsContent.append("STATUS:CONFIRMED\n")
            icsContent.append("END:VEVENT\n")
        }

        icsContent.append("END:VCALENDAR")
        return icsContent.toString()
    }

    private fun generateUniqueUID(): String = UUID.randomUUID().toString()
    /**
     * Parses a yyyyMMdd date, adds one calendar day and formats the result back, rolling over
     * months and years: "20251231" gives "20260101". The input must match the pattern, or parse
     * throws ParseException.
     */
    private fun nextDayOf(date: String): String {
        val format = SimpleDateFormat("yyyyMMdd")
        val calendar = Calendar.getInstance()
        calendar.time = format.parse(date)!!
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        return format.format(calendar.time)
    }
    /**
     * Converts the server timestamp format to the compact yyyyMMdd date used in iCalendar; for
     * example, "2025-03-07 00:00:00.000000" becomes "20250307". Any failure is printed and returns
     * an empty string rather than null.
     */
    fun convertDateTimeFormat(inputDateTime: String): String {

        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS")
        val outputFormat = SimpleDateFormat("yyyyMMdd")

        try {
            val date = inputFormat.parse(inputDateTime)
            return outputFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            return "" // Return an empty string in case of an error
        }
    }
    /**
     * Inserts every appointment directly into every calendar the provider lists, using 14:00 to
     * 16:00 on the item's date with ALL_DAY set in createEvent. getCalendarsAllTypes runs once per
     * item and marks each calendar synced and visible as a side effect. If an item's date cannot
     * be extracted, its times are empty and getMillisFromDateTime throws ParseException out of
     * this method. Follow-up steps run on the calling thread's looper: the dialog at 8 s, reset
     * and sync at 8.5 s, and a local sync at 9 s.
     */
    @Throws(ParseException::class)
    private fun addEventWorkForDirectCalendar() {
        Timber.logMessage("addEecwdecew", "called")

        val dateRegex = Regex("(\\d{4}-\\d{2}-\\d{2})")

        for (i in 0 until abfallItems.size) {

            val document = abfallItems[i]!!
            val location = document.bezirkeEntity[0]


            val dateTimeToConvert = document.datum.date
            val extractedDate = extractDateFromString(dateTimeToConvert)
            val startTimeInserting: String
            val endTimeInserting: String
            if (extractedDate != null) {
                // These are local wall-clock times for getMillisFromDateTime: "2025-03-07" becomes
                // "2025-03-07T14:00:00" and "2025-03-07T16:00:00".
                startTimeInserting = "${extractedDate}T14:00:00"
                Timber.logMessage("logTaqqged", "Making $startTimeInserting")
                endTimeInserting = "${extractedDate}T16:00:00"
            } else {
                Timber.logMessage("DateNotFound", "Making" + "null")
                endTimeInserting = ""
                startTimeInserting = ""
            }

            val locationName = location.bezeichnung
            val calendar = getCalendarsAllTypes()
            val calendarList = ArrayList<Long>()

            for (data in calendar) {
                Timber.logMessage("how123", "${data.accountName}")
                Timber.logMessage("how12zz3", "${data.calendarId}")

                calendarList.add(data.calendarId)

                val addEventResult = this.createEvent(
                    data.calendarId,
                    abfallItems[i]!!.muelltypenEntity[0].bezeichnung,
                    abfallItems[i]!!.muelltypenEntity[0].bezeichnung,
                    locationName,
                    startTimeInserting,
                    endTimeInserting

                )
                eventsPrepareArray.add(addEventResult
                )

            }

        }

        Handler().postDelayed({
            hud?.dismiss()

            runOnUiThread {
                hud?.dismiss()
                val itemSize = abfallItems.size
                // The dialog is given abfallItems.size as the exported count.
                successExportItemsDialog(itemSize)
            }
        }, 8000)
        Handler().postDelayed({
            resetPressed()
            val applicationContext = this@AbfallExportAppointmentActivity

            syncGoogleCalendar(applicationContext)
            syncGoogleCalendarLocal(applicationContext)
        }, 8500)
        Handler().postDelayed({
            syncGoogleCalendarLocal(this)
        }, 9000)
    }
    /**
     * Inserts one event row built from the arguments into calendarId, then asks for a manual sync
     * of the calendar authority for every account on the device. Both times go through
     * getMillisFromDateTime, so an unparsable string throws ParseException before anything is
     * inserted. Returns the ContentValues it inserted so the caller can keep them.
     */
    @Throws(ParseException::class)
    private fun createEvent(
        calendarId: Long,
        title: String?,
        description: String?,
        location: String?,
        startDateTime: String,
        endDateTime: String
    ): ContentValues {
        // startDateTime and endDateTime should be in the format "yyyy-MM-dd'T'HH:mm:ss"
        val values = ContentValues()

        Timber.logMessage("dec", "CALENDAR_ID: $calendarId")
        values.put(CalendarContract.Events.TITLE, title)
        values.put(CalendarContract.Events.DESCRIPTION, description)
        values.put(CalendarContract.Events.EVENT_LOCATION, location)
        values.put(CalendarContract.Events.DTSTART, getMillisFromDateTime(startDateTime))
        values.put(CalendarContract.Events.DTEND, getMillisFromDateTime(endDateTime))
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId)
        values.put(CalendarContract.Events.ALL_DAY, 1)
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)

        // The insert needs WRITE_CALENDAR; without it, the calendar provider throws
        // SecurityException.
        contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
        Timber.logMessage("addEventToCalendar", "ewgiuwgc")

        // AccountManager.accounts lists the accounts visible to this app. requestSync with
        // SYNC_EXTRAS_MANUAL asks for an immediate sync of each on the calendar authority.
        val accountManager = AccountManager.get(this)
        val accounts = accountManager.accounts
        Timber.logMessage("hows123", "Refreshing ${accounts.size} accounts")
        val authority = CalendarContract.Calendars.CONTENT_URI.authority
        for (account in accounts) {
            Timber.logMessage("hows123", "Refreshing calendars for: $account")
            val extras = Bundle()
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
            ContentResolver.requestSync(account, authority, extras)
        }
        return values

    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" in the device's default time zone and returns epoch
     * milliseconds; "2025-03-07T14:00:00" is 14:00 local time on that day. parse throws
     * ParseException on a mismatch, and the 0 fallback covers only a null result.
     */
    @Throws(ParseException::class)
    private fun getMillisFromDateTime(dateTime: String): Long {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val date = format.parse(dateTime)
        return date?.time ?: 0
    }

    /**
     * Keeps only the date part of the server timestamp: "2025-03-07 06:30:00.000000" becomes
     * "2025-03-07". Returns null when parsing fails, which addEventWorkForDirectCalendar turns
     * into empty times.
     */
    private fun extractDateFromString(inputString: String): String? {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSSS", Locale.getDefault())
            val date = sdf.parse(inputString)
            val sdfOutput = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            return sdfOutput.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Inserts ready-made values and requests the same per-account calendar sync as createEvent.
     */
    private fun addEventToCalendar(
        values: ContentValues
    ) {

        val contentResolver = this.contentResolver

        contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)
        Timber.logMessage("addEventToCalendar", "ewgiuwgc")

        val accountManager = AccountManager.get(this)
        val accounts = accountManager.accounts
        Timber.logMessage("hows123", "Refreshing ${accounts.size} accounts")
        val authority = CalendarContract.Calendars.CONTENT_URI.authority
        for (account in accounts) {
            Timber.logMessage("hows123", "Refreshing calendars for: $account")
            val extras = Bundle()
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
            ContentResolver.requestSync(account, authority, extras)
        }
    }


    /**
     * Sends a broadcast restricted to the package named in setPackage. If that app is not
     * installed, no receiver gets it and nothing happens.
     */
    private fun syncGoogleCalendarLocal(context: Context) {
        val intent = Intent("com.android.sync.SYNC_STATUS")
        intent.setPackage("com.google.android.calendar")
        context.sendBroadcast(intent)
        Timber.logMessage("syncGoogleCalendar", "ewgiuwgc")
    }
    /**
     * Sends the SYNC broadcast to the same package, but only when GoogleApiAvailability reports
     * Play services as SUCCESS; any other status skips it silently.
     */
    private fun syncGoogleCalendar(context: Context) {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val isGooglePlayServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(context)
        if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
            val intent = Intent("android.intent.action.SYNC")
            intent.setPackage("com.google.android.calendar")
            context.sendBroadcast(intent)
        }
    }
    /**
     * Returns the _ID of the first visible calendar in provider order, or null when none is
     * visible or the query yields no cursor. The return inside use is a non-local return from this
     * function, and use still closes the cursor on the way out.
     */
    fun getCalendarIdTest(context: Context): Long? {
        val contentResolver: ContentResolver = context.contentResolver

        // Define the projection to query only the calendar ID column
        val projection = arrayOf(CalendarContract.Calendars._ID)

        // Only visible calendars
        val selection = "${CalendarContract.Calendars.VISIBLE} = 1"

        val cursor: Cursor? = contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            selection,
            null,
            null
        )

        // Retrieve the calendar ID from the cursor
        return cursor?.use {
            if (it.moveToFirst()) {
                val idIndex = it.getColumnIndex(CalendarContract.Calendars._ID)
                return it.getLong(idIndex)
            }
            null
        }
    }
    /**
     * One calendar row as read by getCalendarsAllTypes; the three text columns may be null.
     */
    data class CalendarInfo(
        val calendarId: Long,
        val accountName: String?,
        val displayName: String?,
        val ownerAccount: String?
    )

    /**
     * Lists every calendar the provider returns, with no selection. As a side effect it updates
     * each row to SYNC_EVENTS = 1 and VISIBLE = 1, so hidden or unsynced calendars are switched
     * on; that update needs WRITE_CALENDAR. The list keeps cursor order and is empty when the
     * query returns no cursor.
     */
    fun getCalendarsAllTypes(): List<CalendarInfo> {
        val calendarList = mutableListOf<CalendarInfo>()

        // Define the projection columns to retrieve
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT
        )

        val selection = null

        val contentResolver: ContentResolver = this.contentResolver

        // Define the content URI for the Calendar table
        val calendarUri: Uri = CalendarContract.Calendars.CONTENT_URI

        // Query the content provider to get the calendar data
        val cursor: Cursor? = contentResolver.query(
            calendarUri,
            projection,
            selection,
            null,
            null
        )

        // Collect every calendar and make it synced and visible
        cursor?.use {
            while (it.moveToNext()) {
                val calendarId = it.getLong(it.getColumnIndex(CalendarContract.Calendars._ID))
                val accountName = it.getString(it.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME))
                val displayName = it.getString(it.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME))
                val ownerAccount = it.getString(it.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT))

                val calendarInfo = CalendarInfo(calendarId, accountName, displayName, ownerAccount)
                calendarList.add(calendarInfo)



                val values = ContentValues()
                values.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
                values.put(CalendarContract.Calendars.VISIBLE, 1)

                val updateUri = ContentUris.withAppendedId(calendarUri, calendarId)
                contentResolver.update(updateUri, values, null, null)

                Timber.logMessage("myCalendarInfo", calendarList.toString())

            }
        }
        return calendarList
    }
    /**
     * Looks up a calendar id and lists calendar names for logging. If there are appointments, it
     * inserts them through addEvent in a coroutine on ioScope. Build.VERSION.SDK is a numeric
     * string, and at 8 or above the com.android.calendar URI and calendar_displayName column are
     * used. Items are launched 500 ms apart, and after each pause the latest eventIDSave is
     * recorded unless it is -1.
     */
    private fun addEventToDefaultCalendar() {
        val calendarid = getCalendarId(this)
        Timber.logMessage("cwcwcdwe", "${calendarid}")
        val sdk = Build.VERSION.SDK
        val cursor: Cursor? = if (sdk.toInt() >= 8) {
            val Calendars_URI: Uri = Uri.parse("content://com.android.calendar/calendars")
            contentResolver.query(
                Calendars_URI,
                arrayOf("_id", "calendar_displayName"),
                null,
                null,
                null
            )
        } else {
            val Calendars_URI: Uri = Uri.parse("content://calendar/calendars")
            contentResolver.query(
                Calendars_URI,
                arrayOf("_id", "displayname"),
                null,
                null,
                null
            )
        }
        // The loop reads each row and then calls moveToNext, so calIDs and names line up with the
        // cursor rows.
        if (cursor != null && cursor.moveToFirst()) {
            val count = cursor.count
            val names: Array<String?> = arrayOfNulls(count)
            val calIDs: IntArray = IntArray(cursor.count)
            for (i in 0 until count) {
                calIDs[i] = cursor.getInt(0)
                names[i] = cursor.getString(1)
                cursor.moveToNext()
                Timber.logMessage("gwrrwedwer ${calIDs[i]}", "weewwe ${names[i]}")
            }
        }else{
            Timber.logMessage("gwrrr", "wcwbkcbwj" )
        }
        if (abfallItems.isNotEmpty()) {
            var eventIDSaveArray = ArrayList<Int>()
            var eventIDSave = 0

            Timber.logMessage("logTag", "-----Async network calls handling-----")
            ioScope.launch {
                val deferredList = ArrayList<Job>()
                Timber.logMessage("logTag", "Making " + abfallItems.size + " asynchronous network calls")
                val itemSize = abfallItems.size
                for (item in 0 until itemSize) {
                    val multipleEvents = launch {
                        eventIDSave = addEvent(abfallItems[item], item.toString(), "no")
                    }
                    deferredList.add(multipleEvents)
                    delay(500)
                    if (eventIDSave != -1){
                        eventIDSaveArray.add(eventIDSave)
                        Timber.logMessage("edwqdewq", "AAdded $eventIDSave  " + eventIDSaveArray.size)
                    } else {
                        Timber.logMessage("edwqdewq", "null $eventIDSave")
                    }
                }


                // joinAll suspends until every child launch has finished, and only then is the
                // number of recorded ids passed to successExportItemsDialog.
                deferredList.joinAll() //Wait on all calendar inserts to be completed
                Timber.logMessage("logTag", "All Networks calls have completed executing==Added " + eventIDSaveArray.toString())

                successExportItemsDialog(eventIDSaveArray.size)
                cursor?.close()
            }
        }
    }
    /**
     * Chooses a calendar id. It first tries the lowest-_id visible primary calendar; if that query
     * returns no rows, it takes the lowest-_id visible calendar of any kind. Returns null when
     * neither query yields a row or the first query returns no cursor. The id is read as a string
     * and converted with toLong.
     */
    private fun getCalendarId(context: Context): Long? {
        val calendarproj = arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME)
        // Prefer the first visible primary calendar
        var calendar: Cursor? = context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI, calendarproj,
            CalendarContract.Calendars.VISIBLE + " = 1 AND " + CalendarContract.Calendars.IS_PRIMARY + "=1", null, "_id ASC")

        if (calendar != null && calendar.count <= 0)
        {
            // Fall back to the first visible calendar
            calendar = context.contentResolver.query(
                CalendarContract.Calendars.CONTENT_URI,
                calendarproj, CalendarContract.Calendars.VISIBLE + " = 1", null, "_id ASC"
            );
        }

        if (calendar != null && calendar.moveToFirst()) {
            val displayName: String = calendar.getString(calendar.getColumnIndex(calendarproj[1]))
            val id: String = calendar.getString(calendar.getColumnIndex(calendarproj[0]))
            Timber.logMessage("Calendar name = " + displayName + " Calendar ID = " + id, "#######")
            calendar.close()
            return id.toLong()
        }
        return null
    }
    /**
     * Inserts one all-day row for item and returns the new event id, or -1 when the insert or the
     * id parsing fails. The date is the part of datum.date before the first ".", turned into Unix
     * seconds by helper.getStringToTimestamp. item must be non-null and have at least one
     * bezirkeEntity entry. name becomes the title, and the row carries calendar id 3 and the UTC
     * time zone.
     */
    fun addEvent(item: AbfallItemsEntity?, name: String?, description: String?): Int {

        val dateTime = item!!.datum.date

        // Split off the fractional seconds using "." as the separator
        val dateTimeParts = dateTime.split(".")

        // Extract the date part
        val dateOnly = dateTimeParts[0]

        Timber.logMessage("logTaqqg", "Making $dateOnly")


        val location = item.bezirkeEntity[0].bezeichnung

        // The year, month and day are formatted in UTC, but calendar.time is assigned afterwards,
        // so startDate is simply dateIn in milliseconds.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val yearFormat = SimpleDateFormat("yyyy")
        yearFormat.timeZone = TimeZone.getTimeZone("UTC")
        val monthFormat = SimpleDateFormat("MM")
        monthFormat.timeZone = TimeZone.getTimeZone("UTC")
        val dayFormat = SimpleDateFormat("dd")
        dayFormat.timeZone = TimeZone.getTimeZone("UTC")
        calendar.timeZone = TimeZone.getTimeZone("UTC")

        // The !! throws if the helper cannot turn dateOnly into seconds. That exception is outside
        // the try below and ends the call.
        val unixTimestampSeconds: Long = helper.getStringToTimestamp(dateOnly)!!
        val dateIn = Date(unixTimestampSeconds * 1000)
        val year = yearFormat.format(dateIn).toInt()
        val month = monthFormat.format(dateIn).toInt()
        val day = dayFormat.format(dateIn).toInt()
        calendar.set(year, month, day, 0, 0, 0)
        calendar.time = dateIn
        val startDate = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val endDate = calendar.timeInMillis

        val contentResolver = this.contentResolver
        val events = ContentValues()

        events.put(CalendarContract.Events.DTSTART, startDate)
        events.put(CalendarContract.Events.DTEND, startDate)
        events.put(CalendarContract.Events.TITLE, name)
        events.put(CalendarContract.Events.DESCRIPTION, description)
        events.put(CalendarContract.Events.EVENT_LOCATION, location)
        events.put(CalendarContract.Events.CALENDAR_ID, 3L)
        events.put(CalendarContract.Events.HAS_ALARM, 0)
        events.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, 1)
        events.put(CalendarContract.Events.ALL_DAY, true)
        events.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC")

        var insertedEventId = -1
        return try {

            val uri: Uri =
                contentResolver.insert(CalendarContract.Events.CONTENT_URI, events)!!
            Timber.logMessage("Params.LOG_APP", "" + uri)
            // The row id is the URI's last path segment. It is parsed again as an Int, and if that
            // fails insertedEventId stays -1.
            val eventID: Long = uri.lastPathSegment!!.toLong()
            Timber.logMessage("eventID", eventID.toString())
            try {
                Timber.logMessage("return<urievent", uri.lastPathSegment!!.toInt().toString())
                insertedEventId = uri.lastPathSegment!!.toInt()
            } catch (e: Exception) {
            }
            insertedEventId
        } catch (e: Throwable) {
            Timber.logMessage("Params.LOG_APPCrash", ":$e")
            -1
        }
    }

    /**
     * Shows the success dialog with a message built from the count; both button handlers are
     * empty.
     */
    private fun successExportItemsDialog(itemsSuccess: Int) {
        val dialogMessage = CustomAlertDialogFragment.newInstance(
            mainConfig.alertSuccessExportTerminTitle,
            mainConfig.alertSuccessExportTerminMessage(itemsSuccess),
            mainConfig.alertSuccessExportTerminActionTitleTwo,
            "",
            1
        )
        dialogMessage.show(supportFragmentManager, "yesNoAlert")
        dialogMessage.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
            }
            override fun onNoClicked() {
            }
        })
    }

    /**
     * Probes the legacy calendar authority first and the com.android.calendar authority second. It
     * returns the base URI string of the first one whose query returns a cursor, or null if
     * neither does. Exceptions from either query, such as an unknown authority or missing
     * permission, are swallowed and count as no cursor.
     */
    private fun getCalendarUriBase(): String? {
        var calendarUri: String? = null
        val calendarsUri = Uri.parse("content://calendar/calendars")
        var cur: Cursor? = null
        try {
            cur = contentResolver.query(calendarsUri, null, null, null, null)
        } catch (e: Exception) {
        }
        if (cur != null) {
            calendarUri = "content://calendar/"
        } else {
            val androidCalendarsUri = Uri.parse("content://com.android.calendar/calendars")
            try {
                cur = contentResolver.query(androidCalendarsUri, null, null, null, null)
            } catch (e: Exception) {
            }
            if (cur != null) {
                calendarUri = "content://com.android.calendar/"
            }
        }
        Timber.logMessage("Params.LOG_APP", "URI [" + calendarUri + "]")
        return calendarUri
    }

    /**
     * Offers two choices after a network or parse failure. Only the second button dismisses the
     * progress indicator, on the main thread.
     */
    private fun showInternetErrorDialog(){
        val dialogMessage = CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                mainConfig.internetBrokenServicesActionTitleOne,
                mainConfig.internetBrokenServicesActionTitleTwo,
                2
        )
        dialogMessage.show(supportFragmentManager, "yesNoAlert")

        dialogMessage.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                Timber.logMessage("TimberOut", "onYesClicked")

                return
            }
            override fun onNoClicked() {
                Timber.logMessage("TimberOut", "onNoClicked")
                this@AbfallExportAppointmentActivity.runOnUiThread {
                    hud?.dismiss()
                }
                return
            }
        })
    }
    /**
     * Entry to the calendar step after a non-empty fetch. With READ_CALENDAR and WRITE_CALENDAR
     * both granted, the export runs at once. Otherwise an explanatory dialog appears, and only its
     * first button requests both permissions; the outcome arrives in onRequestPermissionsResult.
     * Showing the dialog is wrapped in try because DialogFragment.show can throw after the state
     * is saved.
     */
    private fun getCalendarPermission() {

        Timber.logMessage("e", "getCalendarPermission")
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                applicationContext,
                WRITE_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Timber.logMessage("IAm", "reference to API level 26 (Above Android 8) onwards Android14")
            addEventLatestDefaultCalendar()
        } else {

            Timber.logMessage("TimberOut", "getLocationPermission: called 4")
            val dialogMessage = CustomAlertDialogFragment.newInstance(
                    mainConfig.alertEventServicesTitle,
                    mainConfig.alertEventServicesMessage,
                    mainConfig.eventServicesActionTitleOne,
                    mainConfig.eventServicesActionTitleTwo,
                    2
            )
            try {
                dialogMessage.show(supportFragmentManager, "yesNoAlert")
            } catch (e: Exception){
                e.printStackTrace()
                Timber.logMessage("e", Unit.toString())
            }


            dialogMessage.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
                override fun onYesClicked() {
                    Timber.logMessage("TimberOut", "onYesClicked")
                    val permissions = arrayOf(
                        READ_CALENDAR,
                        WRITE_CALENDAR
                    )

                    ActivityCompat.requestPermissions(
                        this@AbfallExportAppointmentActivity,
                        permissions,
                        PERMISSIONS_REQUEST_WRITE_CALENDAR
                    )
                    return
                }
                override fun onNoClicked() {
                    Timber.logMessage("TimberOut", "onNoClicked")
                    return
                }
            })

        }
    }
    /**
     * Handles only PERMISSIONS_REQUEST_WRITE_CALENDAR. The export continues when grantResults[0],
     * the READ_CALENDAR entry in request order, is granted. Otherwise each permission is
     * classified, and a permanent denial brings up a Snackbar that offers the app's settings page.
     * An empty grantResults, as when the request is interrupted, does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.logMessage("TimberOut", "onRequestPermissionsResult: called")
        when (requestCode) {
            PERMISSIONS_REQUEST_WRITE_CALENDAR -> {
                mCalendarPermissionsGranted = false
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission granted")
                        mCalendarPermissionsGranted = true
                        Timber.logMessage("IAm", "Android14")
                        addEventLatestDefaultCalendar()
                    } else {
                        Timber.logMessage("TimberOut", "onRequestPermissionsResult: permission not granted")
                        mCalendarPermissionsGranted = false
                        var somePermissionsForeverDenied = false


                        // shouldShowRequestPermissionRationale is true after a plain denial and
                        // false after a permanent one. The code therefore reads
                        // false-and-not-granted as "do not ask again".
                        for (permission in permissions) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                //denied
                                Timber.logMessage("TimberOut", "denied  $permission")
                            } else {
                                if (ActivityCompat.checkSelfPermission(this, permission)
                                        == PackageManager.PERMISSION_GRANTED
                                ) {
                                    //allowed
                                    Timber.logMessage("TimberOut", "allowed  $permission")
                                } else {
                                    //set to never ask again
                                    Timber.logMessage("TimberOut", "set to never ask again  $permission")
                                    somePermissionsForeverDenied = true
                                }
                            }
                        }

                        if (somePermissionsForeverDenied) {
                            Timber.logMessage("TimberOut", "somePermissionsForeverDenied")

                            val snackBar = Snackbar.make(
                                    mainTopCoordinatorLayout,
                                    mainConfig.snackbarCalendarMessage,
                                    Snackbar.LENGTH_LONG
                            ).setAction(mainConfig.snackbarCalendarBtnTitle) { view ->
                                goToSettingsFlagForCalendar = true
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                // A package:<name> URI opens this app's details page.
                                // FLAG_ACTIVITY_NEW_TASK starts it in its own task, and
                                // EXCLUDE_FROM_RECENTS keeps it out of the recent-apps list.
                                intent.data = Uri.parse("package:" + this.packageName)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                startActivity(intent)
                            }
                            val snackBarView = snackBar.view
                            val snackBarMessageTextView =
                                snackBarView.findViewById<View>(com.google.android.material.R.id.snackbar_text) as TextView

                            // Lets the message wrap to mainConfig.maxLinesSnackBar lines.
                            snackBarMessageTextView.maxLines = mainConfig.maxLinesSnackBar

                            // The dismissal callbacks only log; no dismissal type triggers any
                            // action.
                            snackBar.setCallback(object : Snackbar.Callback() {
                                override fun onDismissed(transientBottomBar: Snackbar?, dismissType: Int) {
                                    when (dismissType) {
                                        Snackbar.Callback.DISMISS_EVENT_TIMEOUT -> {
                                        }
                                        Snackbar.Callback.DISMISS_EVENT_SWIPE -> {
                                        }
                                        Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE -> {
                                        }
                                        else ->
                                            Timber.logMessage("TimberOut", "snackbar_dismiss_else_take_services_action")

                                    }
                                }

                                override fun onShown(sb: Snackbar?) {
                                    Timber.logMessage("TimberOut", "calendar_snackbar_onShown")
                                }
                            })
                            snackBar.show()
                        }
                    }
                }
            }
        }
    }
    /**
     * Continues an export interrupted by a trip to the settings screen. The flag is cleared first
     * so later resumes do not repeat this. Both calendar permissions are then checked again, and
     * the file export runs only if both are granted.
     */
    override fun onResume() {
        super.onResume()
        if (goToSettingsFlagForCalendar) {
            goToSettingsFlagForCalendar = false
            if (ContextCompat.checkSelfPermission(
                    applicationContext,
                    READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    applicationContext,
                    WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                Timber.logMessage("IAm", "Android14")
                addEventLatestDefaultCalendar()
            } else {
                Timber.logMessage("TimberOut", "nop permission")
            }
        }
    }
    /**
     * Reads a Gson-encoded list of type selections from the default SharedPreferences under key.
     * The TypeToken carries the element type that erasure would otherwise lose. A missing key
     * returns the retrieveAbfallTypeSelectedItems list object itself.
     */
    private fun getArrayList(key: String): List<AbfallTypeFilterSelectedDataModel?> {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val gson: Gson = Gson()
        val json: String? = prefs.getString(key, null)
        return if (json != null) {
            Timber.logMessage("TimberOut", "json != null")
            val type = object : TypeToken<ArrayList<AbfallTypeFilterSelectedDataModel?>>() {}.type
            gson.fromJson<List<AbfallTypeFilterSelectedDataModel?>>(json, type)
        } else {
            retrieveAbfallTypeSelectedItems
        }
    }
    /**
     * District version of getArrayList, with the same missing-key fallback to
     * retrieveAbfallDistrictSelectedItems.
     */
    private fun getArrayListDistrict(key: String): List<AbfallDistrictFilterSelectedDataModel?> {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val gson: Gson = Gson()
        val json: String? = prefs.getString(key, null)
        return if (json != null) {
            Timber.logMessage("TimberOut", "json != null")
            val type = object : TypeToken<ArrayList<AbfallDistrictFilterSelectedDataModel?>>() {}.type
            gson.fromJson<List<AbfallDistrictFilterSelectedDataModel?>>(json, type)
        } else {
            retrieveAbfallDistrictSelectedItems
        }
    }
}
