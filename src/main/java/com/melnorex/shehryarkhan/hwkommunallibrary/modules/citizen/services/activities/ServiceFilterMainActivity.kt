/*
 * Runs a full-screen filter screen for a services list. The user types a free-text query and may
 * tick an online-only checkbox. On finish, back or keyboard submit, those two inputs become a
 * query suffix appended to a URL derived from the base URL passed in the intent. The result
 * reaches other screens only as a NotificationCenter post of type ServiceFilterUrlPass carrying
 * the URL and an active flag. Query text and checkbox state are written to SharedPreference in
 * onPause and read back in onCreate after initView, so an earlier filter reappears on reopening;
 * reset posts the unfiltered URL at once without closing the screen.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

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

import java.util.HashMap

class ServiceFilterMainActivity : BaseActivityOrientation() {
    /**
     * The first two keys name SharedPreference entries kept between visits; the last two are keys
     * in the map posted with each ServiceFilterUrlPass notification.
     */
    companion object {
        const val SERVICE_SEARCH_TEXT = "SERVICE_SEARCH_TEXT"
        const val SERVICE_FILTER_CHECKBOX = "SERVICE_FILTER_CHECKBOX"
        const val SERVICE_FILTER_ACTIVE_STATE = "SERVICE_FILTER_ACTIVE_STATE"
        const val SERVICE_FILTER_URL_PASS = "SERVICE_FILTER_URL_PASS"
    }

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    private lateinit var mainCoordinatorLayout : CoordinatorLayout
    private lateinit var finishToolBarTextView : Button
    private lateinit var resetToolBarTextView : Button
    private lateinit var titleToolBarTextView : TextView
    private lateinit var searchBarView : SearchView
    private lateinit var searchTitleTextView : TextView
    private lateinit var searchBottomTextView : TextView

    private lateinit var onlineCheckBox : CheckBox
    private lateinit var dashboardItem : DashboardEntity

    private var setQueryCalled = false
    private lateinit var sharedPreference: SharedPreference
    /**
     * Mirror of the SearchView text, updated by onQueryTextChange and cleared by reset; the filter
     * logic treats "" and a single space as no text, but two spaces count as text.
     */
    private var searchBarTextString = ""
    private var combinedSearchText = ""
    /**
     * Starts as serviceItemsUrl(baseUrl) and is extended in place by jsonUrlPrepare, so after a
     * finish it holds the full filtered URL; clearElements rebuilds it from baseUrl.
     */
    private var filterUrl = ""
    private var baseUrl = ""
    /**
     * Query fragment for the checkbox, "&option1=1" when ticked; finishedPressed reads it only
     * while the box is checked.
     */
    private var checkedParam = ""
    /**
     * Stored as the checkbox preference and turned back into a boolean with toBoolean in onCreate.
     */
    private val trueText = "true"
    private val falseText = "false"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.service_filter_main_activity)
        initView()

        // Created after initView; the listeners installed there use it only when fired by user
        // taps, which come after onCreate.
        sharedPreference = SharedPreference(this)

//Code to save and restore searchbar text
        val savedSearchText = sharedPreference.getValueString(SERVICE_SEARCH_TEXT)
        if (savedSearchText != null) {
            Timber.logMessage("sharedPreferenceI", "sharedNotAmNull")
            val restoredText = sharedPreference.getValueString(SERVICE_SEARCH_TEXT)

            // setQuery with submit false still fires onQueryTextChange, which copies the restored
            // text into searchBarTextString, so the emptiness check below sees it.
            searchBarView.setQuery(restoredText!!, false)
        } else (Timber.logMessage("sharedPreferenceI","errrorfNullll"))

//Code to save and restore checkbox state
        val savedCheckbox = sharedPreference.getValueString(SERVICE_FILTER_CHECKBOX)
        // Setting isChecked in code does not fire the OnClickListener from initView, so
        // checkedParam and the reset button are set here by hand.
        if (savedCheckbox != null) {
            Timber.logMessage("sharedCheckbox", "CheckNotAmNull")
            val checkboxString = sharedPreference.getValueString(SERVICE_FILTER_CHECKBOX)
            // Only the stored text "true", in any letter case, parses as checked.
            val parseBool = checkboxString.toBoolean()
            onlineCheckBox.isChecked = parseBool
            if (parseBool) {
                checkedParam = "&option1=1"
                resetToolBarTextView.visibility = View.VISIBLE
            } else {
                checkedParam = ""
                Timber.logMessage("cheMeSearchTex", searchBarTextString)
                if (searchBarTextString == "" || searchBarTextString == " ") {
                    if (!onlineCheckBox.isChecked) {
                        resetToolBarTextView.visibility = View.GONE
                        // Leaves onCreate early with the reset button hidden; no steps follow, so
                        // the effect equals falling through.
                        return
                    }
                }
                resetToolBarTextView.visibility = View.VISIBLE
            }
        } else {
            checkedParam = ""
            Timber.logMessage("sharedXchekd","errrorfNullll")}
    }

    private fun initView(){
        val toolbar = this.findViewById<Toolbar>(R.id.service_filter_toolbar)
        finishToolBarTextView = this.findViewById(R.id.service_toolbar_finish_textView)
        resetToolBarTextView = this.findViewById(R.id.service_toolbar_reset_textView)
        titleToolBarTextView = this.findViewById(R.id.service_toolbar_title_textView)
        searchBarView = this.findViewById(R.id.service_filter_searchView)
        mainCoordinatorLayout = this.findViewById(R.id.service_filter_coordinator_layout)
        searchTitleTextView = this.findViewById(R.id.service_filter_search_view_title_textView)
        searchBottomTextView = this.findViewById(R.id.service_filter_recycler_view_footer_textView)
        onlineCheckBox = this.findViewById(R.id.service_filter_online_checkBox)

        // The caller must put the dashboard item and base URL into the extras under these keys;
        // the item is only logged here.
        dashboardItem = intent.extras?.get("SERVICE_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("dashboardItemURLServiceFi", "${dashboardItem.url}")
        baseUrl = intent.extras?.get("SERVICE_FILTER_BASE_URL") as String
        // The unfiltered list URL; finishedPressed posts it unchanged when no filter is set.
        filterUrl = AppConfig().serviceItemsUrl(baseUrl)

        Timber.logMessage("fffvServiceFilte", baseUrl)
        Timber.logMessage("fffvSfilterUrl", filterUrl)

        // Expands the SearchView and focuses it so typing can start at once.
        searchBarView.isIconified = false
        searchBarView.requestFocus()

        // Returning true consumes touches that reach the layout itself; the listener does nothing
        // but log.
        mainCoordinatorLayout.setOnTouchListener { _, _ ->
            Timber.logMessage("TimberOut","hbvurebeiufc")
            true
        }

        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener{
            onBackPressed()
        }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            actionBar.title = ""
        }

        finishToolBarTextView.setTextSize(17f)
        resetToolBarTextView.setTextSize(17f)
        titleToolBarTextView.setTextSize(18f)

        // Hidden until restored state or a listener shows that some filter is set.
        resetToolBarTextView.visibility = View.GONE

        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.servicesTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.servicesTintColor))

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val drawable = toolbar.navigationIcon
        drawable?.setColorFilter(Color.parseColor(GlobalApplication.servicesTintColor),
            PorterDuff.Mode.SRC_ATOP)

        onlineCheckBox.buttonTintList = ColorStateList.valueOf(Color.parseColor(GlobalApplication.servicesTintColor))
        // A click listener rather than a check-change listener, so only user taps run it; it saves
        // the new state at once, on top of the save in onPause.
        onlineCheckBox.setOnClickListener { v ->
            val checked = (v as CompoundButton).isChecked

            if (checked) {
                Timber.logMessage("filter","Checked")
                checkedParam = "&option1=1"
                sharedPreference.save(SERVICE_FILTER_CHECKBOX, trueText)
            } else {
                Timber.logMessage("filter","UnChecked")
                sharedPreference.save(SERVICE_FILTER_CHECKBOX, falseText)
                checkedParam = "&option1=0"
            }

            Timber.logMessage("cheMe", searchBarTextString)
            // Shows reset when there is text other than "" or one space, or the box is ticked; for
            // example, text "" with the box just unticked hides it.
            if (searchBarTextString != "" && searchBarTextString != " " || v.isChecked) {
                resetToolBarTextView.visibility = View.VISIBLE
            } else {
                Timber.logMessage("resetTool","Visib\u00f6eGone")
                resetToolBarTextView.visibility = View.GONE
            }
        }

        // The platform SearchView's plate, close button and text field are found by their android:
        // resource names; each may be null, and the ?. calls then skip that styling.
        val searchPlate = searchBarView.findViewById<View>(
            searchBarView.context.resources
                .getIdentifier("android:id/search_plate", null, null)
        )
        searchPlate?.setBackgroundColor(Color.TRANSPARENT)
        val closeButton = searchBarView.findViewById<View>(
            searchBarView.context.resources
                .getIdentifier("android:id/search_close_btn", null, null)
        ) as ImageView?
        closeButton?.setColorFilter(Color.parseColor(GlobalApplication.servicesTintColor))
        val searchText = searchBarView.findViewById<View>(
            searchBarView.context.resources
                .getIdentifier("android:id/search_src_text", null, null)
        ) as TextView?
        searchText?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }

        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }

        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBottomTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBarView.setOnQueryTextListener(object:SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut","onQueryTextSubmit")

                // Submitting runs the same path as the finish button; returning false leaves the
                // SearchView's default handling in place.
                finishedPressed()
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut","onQueryTextChange"+ "   "+ newText)
                // Updated on every keystroke; this is the only place typed text reaches the
                // filter.
                searchBarTextString = newText
                if (newText == "" || newText == " ") {
                    if (!onlineCheckBox.isChecked) {
                        resetToolBarTextView.visibility = View.GONE
                        return false
                    }
                }
                resetToolBarTextView.visibility = View.VISIBLE
                return false
            }
        })
    }

    /**
     * Runs the default back handling and then finishedPressed, so leaving this way also posts the
     * current filter.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber.logMessage("back","pressed")
        finishedPressed()
    }

    /**
     * Posts either the unfiltered URL with active "false", when the text is "" or one space and
     * the box is unticked, or the URL from jsonUrlPrepare with active "true", then closes the
     * screen.
     */
    private fun finishedPressed() {
        val myData = HashMap<String, String>()
        if (searchBarTextString == "" || searchBarTextString == " ") {
            if (!onlineCheckBox.isChecked) {
                Timber.logMessage("NothingXhanged", "NothingXhanged")
                myData[SERVICE_FILTER_URL_PASS] = filterUrl
                myData[SERVICE_FILTER_ACTIVE_STATE] = "false"
                NotificationCenter.postNotification(this, NotificationType.ServiceFilterUrlPass, myData)
                finish()
                return
            }
        }

        // A single-space query with the box checked still lands here, giving "volltext=%20
        // &option1=1".
        if (onlineCheckBox.isChecked && searchBarTextString.isNotEmpty()) {
            // Uri.encode escapes the text, so "bus stop" with the box ticked gives
            // "volltext=bus%20stop&option1=1".
            combinedSearchText = "volltext=${Uri.encode(searchBarTextString)}$checkedParam"
            Timber.logMessage("CheckOnlineTextInside", "bothActive")
        } else if (onlineCheckBox.isChecked) {
            Timber.logMessage("CheckOnlineTextEmpty", "CheckActiveOnly")
            // Box ticked and text "" gives just checkedParam, which jsonUrlPrepare appends after
            // its own "&".
            combinedSearchText = checkedParam
        } else if (!onlineCheckBox.isChecked && searchBarTextString.isNotEmpty()) {
            Timber.logMessage("TextNtEmpy", "TextSearchOnly")
            // Text only: "park" with the box unticked gives "volltext=park".
            combinedSearchText = "volltext=${Uri.encode(searchBarTextString)}"
        } else {
            Timber.logMessage("CaseNot", "Defined")
        }

        // jsonUrlPrepare appends to filterUrl in place, so a second call without clearElements in
        // between would add the suffix again.
        myData[SERVICE_FILTER_URL_PASS] = jsonUrlPrepare()
        myData[SERVICE_FILTER_ACTIVE_STATE] = "true"
        NotificationCenter.postNotification(this, NotificationType.ServiceFilterUrlPass, myData)

        finish()
    }

    /**
     * Clears text, checkbox and fragment, then posts the unfiltered URL through clearElements
     * while the screen stays open.
     */
    private fun resetPressed() {

        // SearchView submits only a non-empty query, so this clears the text and fires
        // onQueryTextChange("") without reaching finishedPressed; if the box is still ticked at
        // that moment, that callback leaves reset visible.
        searchBarView.setQuery("",true)
        searchBarTextString = ""
        checkedParam = ""
        // Setting isChecked in code skips the click listener, so the checkbox preference is not
        // rewritten here; onPause later stores false.
        onlineCheckBox.isChecked = false

        // The delayed task hides reset 400 ms later on this thread's looper, covering the case
        // where onQueryTextChange kept it shown.
        val handler = Handler()
        val runnable = Runnable {
            resetToolBarTextView.visibility = View.GONE
        }
        handler.postDelayed(runnable, 400)

        clearElements()
    }

    /**
     * Rebuilds filterUrl from baseUrl, undoing any suffix jsonUrlPrepare added, and tells
     * listeners the filter is inactive; it then refocuses the search field.
     */
    private fun clearElements(){
        combinedSearchText = ""
        filterUrl = config.serviceItemsUrl(baseUrl)
        Timber.logMessage("filterUrlclearElements", filterUrl)

        val myData = HashMap<String, String>()
        myData[SERVICE_FILTER_URL_PASS] = filterUrl
        myData[SERVICE_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(this, NotificationType.ServiceFilterUrlPass,myData)
        searchBarView.isIconified = false
        searchBarView.requestFocus()
    }

    /**
     * Appends "&" plus the fragment, so base "U" with fragment "volltext=park" gives
     * "U&volltext=park"; an empty fragment leaves filterUrl as it is.
     */
    private fun jsonUrlPrepare(): String{
        if(combinedSearchText.isNotEmpty()) {
            filterUrl = "$filterUrl&$combinedSearchText"
        }
        return filterUrl
    }

    /**
     * Hides the soft keyboard using the coordinator layout's window token; tapping the title or
     * footer calls this after clearing search focus.
     */
    private fun hideKeyboard(){
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken,0)
    }

    /**
     * Saves the current text and checkbox state on every pause, including after a reset, so
     * onCreate restores what was last shown.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut","onPause")
        sharedPreference.save(SERVICE_SEARCH_TEXT, searchBarTextString)
        val checkboxState = onlineCheckBox.isChecked.toString()
        Timber.logMessage("stateSaveChec",checkboxState)
        sharedPreference.save(SERVICE_FILTER_CHECKBOX,checkboxState)
    }

    /**
     * Every activity started from here slides up while this one stays in place.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Every finish, including the ones in finishedPressed, applies the stay/slide_down transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only when destruction is not a configuration change such as rotation.
        if (!isChangingConfigurations) {
            this.finish()
        }
        Timber.logMessage("TimberOut","on destroy")
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut","on onResume")
    }
}
