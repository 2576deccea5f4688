/*
 * Shows a single search field whose text becomes a filter URL that is broadcast through
 * NotificationCenter under MitarbeiterFilterUrlPass. onCreate calls initView, which reads the
 * dashboard item and base URL from the intent, derives filterUrl from AppConfig and wires the
 * toolbar and query listener. onCreate then restores the last saved search text from
 * SharedPreference. The listener keeps searchBarTextString in step with the field and shows the
 * reset button only when there is text. Submit, the Finish button and back go through
 * finishedPressed, and reset goes through clearElements; each posts a map with a URL and an
 * active-state string, and onPause saves the current text for the next opening.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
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

class EmployeesBavariaFilterMainActivity : BaseActivityOrientation() {

    private val mainConfig = MainConfig()
    /**
     * Used by clearElements to rebuild filterUrl, while initView builds its own AppConfig instance
     * for the first value.
     */
    private val config = AppConfig()
    private val helper = HelperDate()

    private var dashboardItem: DashboardEntity? = null

    /**
     * Holds the latest text from onQueryTextChange; finishedPressed reads it, and onPause persists
     * it.
     */
    private var searchBarTextString = ""
    /**
     * Holds the query fragment "volltext=<encoded text>" that jsonUrlPrepare appends;
     * clearElements empties it.
     */
    private var combinedSearchText = ""

    /**
     * Starts as AppConfig's filter URL for baseUrl; jsonUrlPrepare appends to this field in place
     * rather than to a copy.
     */
    private var filterUrl = ""
    private var baseUrl = ""

    private var setQueryCalled = false

    /**
     * Created in onCreate and dereferenced with !! in onPause, so onPause relies on onCreate
     * having run first.
     */
    private var sharedPreference: SharedPreference? = null

    private lateinit var titleToolBarTextView: TextView
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var searchBarView: SearchView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchTitleTextView: TextView
    private lateinit var searchBottomTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.employees_bavaria_filter_main_activity)

        // initView must come first because searchBarView is lateinit, and the query listener must
        // already be registered so the restored text reaches searchBarTextString and the reset
        // button.
        initView()

        sharedPreference = SharedPreference(this)

        // Only a null value skips the restore; an empty string saved by onPause still passes and
        // sets an empty query.
        if(sharedPreference!!.getValueString(EMPLOYEES_BAVARIA_SEARCH_TEXT) != null){
            Timber.logMessage("sharedPreferenceI", "sharedNotAmNull")
            val value = sharedPreference!!.getValueString(EMPLOYEES_BAVARIA_SEARCH_TEXT)!!
            searchBarView.setQuery(value,false)
        }else{
            Timber.logMessage("sharedPreferenceI", "errrorfNullll")
        }
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.employees_bavaria_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.employees_bavaria_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.employees_bavaria_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.employees_bavaria_toolbar_title_textView)
        searchBarView = findViewById(R.id.employees_bavaria_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.employees_bavaria_filter_coordinator_layout)
        searchTitleTextView = findViewById(R.id.employees_bavaria_filter_search_view_title_textView)
        searchBottomTextView = findViewById(R.id.employees_bavaria_filter_recycler_view_footer_textView)

        // A missing extra makes this non-null cast throw, so callers must supply both the
        // dashboard item and the base URL.
        dashboardItem = intent.extras?.get("EMPLOYEES_BAVARIA_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("dashboardItemURLcircumsFi", dashboardItem!!.url.toString())

        baseUrl = intent.extras?.get("EMPLOYEES_BAVARIA_FILTER_BASE_URL") as String

        filterUrl = AppConfig().employeesBavariaFilterItemsUrl(baseUrl)
        Timber.logMessage("fffvcircumsFilte", baseUrl.toString())
        Timber.logMessage("fffvSfilterUrl", filterUrl)

        // Expands and focuses the field so the user can type at once.
        searchBarView.isIconified = false
        searchBarView.requestFocus()

        // Returning true consumes touches that land on the coordinator layout itself.
        mainCoordinatorLayout.setOnTouchListener { _, _ ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")
            true
        }


        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The default action-bar title is blanked, so the toolbar shows only the custom title
            // text view.
            ab.title = ""
        }

        finishToolBarTextView.textSize = 17f
        resetToolBarTextView.textSize = 17f
        titleToolBarTextView.textSize = 18f
        resetToolBarTextView.visibility = View.GONE
        // Color.parseColor throws IllegalArgumentException if the global tint string is not a
        // parsable colour.
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.employeesBavariaTintColor))

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.navigationIcon?.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor), PorterDuff.Mode.SRC_ATOP)

        // SearchView does not expose its inner views, so they are looked up by framework id name.
        // getIdentifier returns 0 when a name is unknown, and findViewById then yields null, hence
        // the ?. calls.
        var searchPlateId = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        var searchPlate = searchBarView.findViewById<View>(searchPlateId)
        searchPlate?.setBackgroundColor(Color.TRANSPARENT)

        val closeButtonId = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeButtonImage = searchBarView.findViewById<View>(closeButtonId) as ImageView?
        closeButtonImage?.setColorFilter(Color.parseColor(GlobalApplication.employeesBavariaTintColor))

        val id = searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val textView = searchBarView.findViewById<View>(id) as TextView?
        textView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        finishToolBarTextView.setOnClickListener { finishedPressed() }
        resetToolBarTextView.setOnClickListener { resetPressed() }

        // Tapping the title or the footer drops focus from the field and hides the keyboard.
        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBottomTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                // A keyboard submit ends the screen the same way the Finish button does.
                finishedPressed()
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextChange   ${newText}")
                searchBarTextString = newText
                // Only "" and a single space count as empty, so "  " (two spaces) still shows the
                // reset button.
                if(newText == "" || newText == " "){
                    resetToolBarTextView.visibility = View.GONE
                }else{
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                return false
            }
        })

    }

    override fun onBackPressed() {
        super.onBackPressed()
        Timber.logMessage("back", "pressed")
        // Leaving with back also broadcasts the current filter.
        finishedPressed()
    }

    /**
     * With text "a b", Uri.encode gives "a%20b", the posted URL becomes filterUrl +
     * "&volltext=a%20b" and the state is "true". Empty text posts the plain filterUrl with
     * "false". Either way the screen then finishes.
     */
    private fun finishedPressed(){
        val notificationData = HashMap<String, String>()
        if(searchBarTextString != "" && searchBarTextString != " "){
            combinedSearchText = "volltext=${Uri.encode(searchBarTextString)}"
            Timber.logMessage("TimberOut", "combinedIcombinedSearchText${combinedSearchText}")
            notificationData[EMPLOYEES_BAVARIA_FILTER_URL_PASS] = jsonUrlPrepare()
            notificationData[EMPLOYEES_BAVARIA_FILTER_ACTIVE_STATE] = "true"
        }else{
            notificationData[EMPLOYEES_BAVARIA_FILTER_URL_PASS] = filterUrl
            notificationData[EMPLOYEES_BAVARIA_FILTER_ACTIVE_STATE] = "false"
        }
        NotificationCenter.postNotification(this, NotificationType.MitarbeiterFilterUrlPass, notificationData)
        finish()
    }

    private fun resetPressed() {
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        // The hide is delayed by 400 ms, so it runs after the callbacks triggered by setQuery.
        Handler().postDelayed({ resetToolBarTextView.visibility = View.GONE }, 400)
        clearElements()
    }

    /**
     * Rebuilding filterUrl from baseUrl drops any fragments appended earlier. An inactive
     * notification is posted without finishing the screen, and the field is refocused for new
     * input.
     */
    private fun clearElements(){
        combinedSearchText = ""
        filterUrl = config.employeesBavariaFilterItemsUrl(baseUrl)
        Timber.logMessage("filterUrlclearElements", filterUrl)
        val notificationData = HashMap<String, String>()
        notificationData[EMPLOYEES_BAVARIA_FILTER_URL_PASS] = filterUrl
        notificationData[EMPLOYEES_BAVARIA_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(this, NotificationType.MitarbeiterFilterUrlPass, notificationData)
        searchBarView.isIconified = false
        searchBarView.requestFocus()
    }

    private fun jsonUrlPrepare(): String{
        if(combinedSearchText.isNotEmpty()){
            // The & separator assumes the URL from AppConfig already carries a query part.
            filterUrl += "&"
            filterUrl += combinedSearchText
        }
        return filterUrl
    }

    private fun hideKeyboard() {
        // The keyboard is hidden through the coordinator layout's window token, which works
        // whatever view currently has focus.
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        // Empty text is saved too, so a cleared search comes back empty on the next opening.
        sharedPreference!!.save(EMPLOYEES_BAVARIA_SEARCH_TEXT, searchBarTextString)
    }

    override fun startActivity(i: Intent) {
        super.startActivity(i)
        // Activities started from here slide up over this one.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        // Closing slides this screen down while the one below stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_down)


    }

    override fun onDestroy() {
        super.onDestroy()
        // On a real teardown, finish is called again so the slide-down transition is applied; it
        // is skipped for rotations and other configuration changes.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "on destroy")
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "on onResume")
    }

    companion object {
        /**
         * Keys shared by the notification map and the SharedPreference entry.
         */
        const val EMPLOYEES_BAVARIA_FILTER_URL_PASS = "EMPLOYEES_BAVARIA_FILTER_URL_PASS"
        const val EMPLOYEES_BAVARIA_FILTER_ACTIVE_STATE = "EMPLOYEES_BAVARIA_FILTER_ACTIVE_STATE"
        const val EMPLOYEES_BAVARIA_SEARCH_TEXT = "EMPLOYEES_BAVARIA_SEARCH_TEXT"
    }

}
