/*
 * Provides a full-screen free-text search for circumstances and reports the chosen filter URL to
 * the rest of the app through NotificationCenter. onCreate builds the views and restores the last
 * query, which onPause saved in SharedPreference; initView reads the dashboard item and base URL
 * from the intent and derives filterUrl from them. Each text change updates searchBarTextString
 * and shows or hides the reset button. Submitting, the finish button and back all run
 * finishedPressed, which posts the URL and an active flag and closes the screen. Reset posts the
 * unfiltered URL at once and leaves the screen open.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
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

import java.net.URLEncoder
import java.util.HashMap

class CircumstancesFilterMainActivity : BaseActivityOrientation() {

    private lateinit var searchBarView: SearchView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var searchTitleTextView: TextView
    private lateinit var searchBottomTextView: TextView

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Copy of the search field's text, refreshed on every change; finishedPressed reads it and
     * onPause saves it.
     */
    private var searchBarTextString: String = ""
    /**
     * The encoded "volltext=" query parameter, or empty when no search is active.
     */
    private var combinedSearchText: String = ""
    /**
     * Derived from baseUrl via AppConfig; jsonUrlPrepare appends to it in place and clearElements
     * rebuilds it from baseUrl.
     */
    private var filterUrl: String = ""
    private var baseUrl: String = ""
    private var setQueryCalled = false

    private var dashboardItem: DashboardEntity? = null

    private lateinit var sharedPreference: SharedPreference

    /**
     * These keys name the entries of the notification payload map, and CIRCUMSTANCES_SEARCH_TEXT
     * is also the SharedPreference key for the saved query.
     */
    companion object {
        const val CIRCUMSTANCES_FILTER_URL_PASS          = "CIRCUMSTANCES_FILTER_URL_PASS"
        const val CIRCUMSTANCES_FILTER_ACTIVE_STATE      = "CIRCUMSTANCES_FILTER_ACTIVE_STATE"
        const val CIRCUMSTANCES_SEARCH_TEXT              = "CIRCUMSTANCES_SEARCH_TEXT"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circumstances_filter_main_activity)

        initView()

        sharedPreference = SharedPreference(this)

        // initView must run first so the query listener is already registered; setQuery then fires
        // onQueryTextChange, which fills searchBarTextString and shows the reset button for a
        // restored query.
        if(sharedPreference.getValueString(CIRCUMSTANCES_SEARCH_TEXT) != null )
        {
            Timber.logMessage("sharedPreferenceI", "sharedNotAmNull")

            val sharedValue = sharedPreference.getValueString(CIRCUMSTANCES_SEARCH_TEXT)
            searchBarView.setQuery(sharedValue!!,false)
        }else{
            Timber.logMessage("sharedPreferenceI", "errrorfNullll")
        }
    }

    private fun initView() {
        val toolbar: Toolbar = findViewById(R.id.circumstances_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.circumstances_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.circumstances_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.circumstances_toolbar_title_textView)

        searchBarView = findViewById(R.id.circumstances_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.circumstances_filter_coordinator_layout)
        searchTitleTextView = findViewById(R.id.circumstances_filter_search_view_title_textView)
        searchBottomTextView = findViewById(R.id.circumstances_filter_recycler_view_footer_textView)

        val extrasItem = intent.extras?.get("CIRCUMSTANCES_FILTER_DASHBOARD_ITEM")
        // Both intent extras are required: the non-null casts here and for the base URL throw if
        // an extra is missing or has another type.
        dashboardItem = extrasItem as DashboardEntity
        Timber.logMessage("dashboardItemURLcircumsFi", dashboardItem!!.url.toString())

        baseUrl = intent.extras?.get("CIRCUMSTANCES_FILTER_BASE_URL") as String
        filterUrl = AppConfig().circumstancesFilterItemsUrl(baseUrl)

        Timber.logMessage("fffvcircumsFilte",baseUrl.toString())
        Timber.logMessage("fffvSfilterUrl",filterUrl.toString())

        // Expanding the SearchView and requesting focus puts the cursor in the text field as soon
        // as the screen opens.
        searchBarView.setIconified(false)

        searchBarView.requestFocus()

        // Returning true consumes every touch that reaches the coordinator layout itself.
        findViewById<CoordinatorLayout>(R.id.circumstances_filter_coordinator_layout)
            .setOnTouchListener { _, _ ->
                Timber.logMessage("TimberOut", "hbvurebeiufc")
                true
            }


        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }
        setSupportActionBar(toolbar)
        // The action bar title is blanked so that only titleToolBarTextView shows a title in the
        // toolbar.
        val ab = supportActionBar
        if(ab != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            ab.title = ""
        }

        finishToolBarTextView.textSize = 17F
        resetToolBarTextView.textSize = 17F
        titleToolBarTextView.textSize = 18F
        // Reset starts hidden; onQueryTextChange shows it only while the query is neither empty
        // nor a single space.
        resetToolBarTextView.visibility = View.GONE

        // Color.parseColor throws IllegalArgumentException if the tint string is not a valid
        // color.
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.circumstancesTintColor))

        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }

        //icon colored
        val navigationIcon = toolbar.navigationIcon
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(
                Color.parseColor(GlobalApplication.circumstancesTintColor),
                PorterDuff.Mode.SRC_ATOP
            )
        }
        // sets the color of the line under the search bar and the close button
        val searchPlateId =
            searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        // getIdentifier returns 0 when a framework id name does not resolve; the nullable views
        // and ?. calls then skip that styling step.
        val searchPlate: View? = searchBarView.findViewById(searchPlateId)
        searchPlate?.setBackgroundColor(Color.TRANSPARENT)

        val searchCloseBtnId =
            searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val searchCloseBtn: ImageView? = searchBarView.findViewById(searchCloseBtnId)
        searchCloseBtn?.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor))

        val searchEditTextId =
            searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchEditTextView: TextView? = searchBarView.findViewById(searchEditTextId)
        searchEditTextView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))


        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }

        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }

        // Tapping the title or the footer text drops focus from the search field and closes the
        // keyboard.
        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBottomTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false lets SearchView run its default submit handling after
            // finishedPressed has posted the filter and started finishing.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")

                finishedPressed()

                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextChange   $newText")

                searchBarTextString = newText

                // Only "" and a single space count as empty, so "  " (two spaces) still shows
                // reset; finishedPressed uses the same test.
                if (searchBarTextString != "" && (searchBarTextString != " ")) {
                    resetToolBarTextView.visibility = View.VISIBLE

                } else {
                    resetToolBarTextView.visibility = View.GONE
                }
                return false
            }
        })
    }


    /**
     * The default back handling runs first, and then the current filter is still posted, so
     * leaving by back delivers a result just as the finish button does.
     */
    override fun onBackPressed(){
        super.onBackPressed()

        Timber.logMessage("back", "pressed")
        finishedPressed()
    }


    //////////////////////////////////////////////////////////////////////
    // Toolbar buttons
    private fun finishedPressed() {

        // Payload for the notification: the filter URL under CIRCUMSTANCES_FILTER_URL_PASS and
        // "true" or "false" under CIRCUMSTANCES_FILTER_ACTIVE_STATE.
        val user = HashMap<String,String>()

        if((searchBarTextString != "") && (searchBarTextString != " ")) {
            // URLEncoder uses form encoding, so "rent due" becomes "volltext=rent+due", and
            // jsonUrlPrepare turns filterUrl into filterUrl + "&volltext=rent+due".
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")
            Timber.logMessage("TimberOut","combinedIcombinedSearchText" + combinedSearchText)

            user[CIRCUMSTANCES_FILTER_URL_PASS] = jsonUrlPrepare()
            user[CIRCUMSTANCES_FILTER_ACTIVE_STATE] = "true"

        }else{
            // With no query, the plain filter URL is sent and marked inactive.
            user[CIRCUMSTANCES_FILTER_URL_PASS] = filterUrl
            user[CIRCUMSTANCES_FILTER_ACTIVE_STATE] = "false"
        }
        // The notification goes out before finish, so listeners receive the filter while this
        // screen closes with its slide-down transition.
        NotificationCenter.postNotification(
            this, NotificationType.CircumstancesFilterUrlPass, user
        )
        this.finish()
    }

    private fun resetPressed() {

        // Clearing the field fires onQueryTextChange with "", which resets searchBarTextString;
        // the next line sets it again directly.
        searchBarView.setQuery("", true)
        searchBarTextString = ""

        // The Handler is bound to the main thread's looper, so after 400 ms the reset button is
        // hidden on the UI thread.
        Handler().postDelayed({
            resetToolBarTextView.visibility = View.GONE
        }, 400L)

        // clearElements publishes the cleared state immediately instead of waiting for finish.
        clearElements()

    }

    private fun clearElements() {

        combinedSearchText = ""
        // Rebuilding from baseUrl drops any "&volltext=" that jsonUrlPrepare appended earlier.
        filterUrl = config.circumstancesFilterItemsUrl(baseUrl)

        Timber.logMessage("filterUrlclearElements",filterUrl.toString())

        val user = HashMap<String, String>()

        user[CIRCUMSTANCES_FILTER_URL_PASS] = filterUrl
        user[CIRCUMSTANCES_FILTER_ACTIVE_STATE] = "false"

        NotificationCenter.postNotification(
            this,
            NotificationType.CircumstancesFilterUrlPass,
            user
        )

        // The search view is expanded and focused again so the user can type a new query without
        // another tap.
        searchBarView.setIconified(false)
        searchBarView.requestFocus()

    }

    // Appends the search query parameter to the filter url
    private fun jsonUrlPrepare(): String {
        // The result is assigned back to filterUrl, so the field keeps the appended URL until
        // clearElements rebuilds it.
        if(combinedSearchText.length > 0) {
            filterUrl = filterUrl + "&" + combinedSearchText
        }

        return filterUrl
    }

    private fun hideKeyboard() {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The coordinator layout's window token identifies the window whose soft keyboard is
        // closed; flag 0 requests no special hide behavior.
        inputMethodManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }
    //////////////////////////////////////////////////////////////////////

    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")

        // The text is saved even when empty; an empty string is non-null, so the next onCreate
        // restores it as an empty query.
        sharedPreference.save(CIRCUMSTANCES_SEARCH_TEXT,searchBarTextString)

    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Screens started from here slide up while this one stays in place.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        // Each finish, whether from the buttons, submit or onDestroy, plays the slide-down exit.
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Except during a configuration change such as rotation, destruction also calls finish,
        // which applies the exit transition.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "on destroy")
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "on onResume")
    }
}
