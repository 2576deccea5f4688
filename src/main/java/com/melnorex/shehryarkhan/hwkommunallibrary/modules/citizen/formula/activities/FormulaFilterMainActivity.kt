/*
 * Shows a full-screen search bar that lets the user filter formula items by free text, and sends
 * the resulting list URL to listeners through NotificationCenter. Tapping Finish, submitting the
 * query or pressing back builds the URL from the base URL plus an encoded `volltext` parameter,
 * posts it with an active flag, and closes with a slide-down animation. Reset clears the query and
 * posts the unfiltered URL at once but keeps the screen open. The query text is saved to shared
 * preferences on pause and put back into the search bar on the next create.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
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

class  FormulaFilterMainActivity: BaseActivityOrientation() {

    /**
     * These keys name the entries of the posted params map; FORMULA_SEARCH_TEXT is also the
     * shared-preference key for the saved query.
     */
    companion object {
        const val FORMULA_FILTER_URL_PASS = "FORMULA_FILTER_URL_PASS"
        const val FORMULA_FILTER_ACTIVE_STATE = "FORMULA_FILTER_ACTIVE_STATE"
        const val FORMULA_SEARCH_TEXT = "FORMULA_SEARCH_TEXT"
    }
    private val mainConfig = MainConfig()
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchTitleTextView: TextView
    private lateinit var searchBottomTextView :TextView
    private var setQueryCalled: Boolean = false
    private val config = AppConfig()
    private lateinit var sharedPreference: SharedPreference
    private val helper = HelperDate()
    private var dashboardItem: DashboardEntity? = null


    private lateinit var searchBarView:SearchView
    /**
     * Mirrors the current query and is updated only in onQueryTextChange; finishedPressed reads it
     * and onPause saves it.
     */
    private var searchBarTextString = ""

    private var combinedSearchText = ""
    /**
     * Starts as the unfiltered items URL for baseUrl; jsonUrlPrepare appends the search parameter
     * to this field in place.
     */
    private  var filterUrl = ""
    private  var baseUrl = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.formula_filter_main_activity)
        initView()
        sharedPreference = SharedPreference(this)
        // This runs after initView because setQuery triggers the query listener installed there,
        // which updates searchBarTextString and the reset button to match the restored text.
        // Passing false means the text is not submitted.
        if (sharedPreference.getValueString(FORMULA_SEARCH_TEXT) != null) {
            Timber!!.logMessage("sharedPreferenceI", "sharedNotAmNull")
            searchBarView.setQuery(sharedPreference.getValueString(FORMULA_SEARCH_TEXT)!!, false)
        } else {
            Timber!!.logMessage("sharedPreferenceI", "errrorfNullll")
        }
    }

    private fun initView(){
        val toolbar: Toolbar = findViewById(R.id.formula_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.formula_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.formula_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.formula_toolbar_title_textView)
         searchBarView = findViewById(R.id.formula_filter_searchView)
        mainCoordinatorLayout  = findViewById(R.id.formula_filter_coordinator_layout)
        searchTitleTextView = findViewById(R.id.formula_filter_search_view_title_textView)
        searchBottomTextView = findViewById(R.id.formula_filter_recycler_view_footer_textView)
        // The launching intent must carry both the dashboard item and the base URL; the non-null
        // casts throw if either extra is absent.
        dashboardItem = intent.extras?.get("FORMULA_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber!!.logMessage("dashboardItemURLFormulaFi", dashboardItem!!.url.toString())
        baseUrl = intent.extras?.get("FORMULA_FILTER_BASE_URL") as String

        // The base URL is kept separately so clearElements can rebuild the unfiltered URL after a
        // search has been appended.
        filterUrl = AppConfig().formulaItemsUrl(baseUrl)
        Timber!!.logMessage("fffvformulaFilte", baseUrl.toString())
        Timber!!.logMessage("fffvSfilterUrl", filterUrl.toString())
        // Expands the search bar and focuses it so the user can type as soon as the screen opens.
        searchBarView.setIconified(false)
        searchBarView.requestFocus()

        // consume touches on the background layout
        findViewById<CoordinatorLayout>(R.id.formula_filter_coordinator_layout).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                Timber!!.logMessage("TimberOut", "hbvurebeiufc")

                return true
            }
        })
        setSupportActionBar(toolbar)
        if (getSupportActionBar() != null) {
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        setSupportActionBar(toolbar)
        val toolbarActionBar = getSupportActionBar()
        if (toolbarActionBar != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The action bar title is left empty so that only the custom title view in the toolbar
            // shows.
            toolbarActionBar.title = ""
        }
        finishToolBarTextView.setTextSize(17F)
        resetToolBarTextView.setTextSize(17F)
        titleToolBarTextView.setTextSize(18F)
        // The reset button stays hidden until onQueryTextChange sees a non-blank query.
        resetToolBarTextView.setVisibility(View.GONE)
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.formulaTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.formulaTintColor))
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon()!!.setColorFilter(
                    Color.parseColor(GlobalApplication.formulaTintColor),
                    PorterDuff.Mode.SRC_ATOP
            )
        }
        // These look up the platform SearchView's internal views by resource name; a lookup can
        // yield no view, so each result is null-checked before styling.
        val searchPlateId: Int = searchBarView.context.resources
                .getIdentifier("android:id/search_plate", null, null)
        val searchPlate = searchBarView.findViewById<View>(searchPlateId)
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT)
        }
        val closeButton_id: Int = searchBarView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null)
        val closeButton = searchBarView.findViewById<View>(closeButton_id) as ImageView?
        closeButton?.setColorFilter(Color.parseColor(GlobalApplication.formulaTintColor))
        val searchEditTextId: Int = searchBarView.context.resources
                .getIdentifier("android:id/search_src_text", null, null)
        val searchTextView = searchBarView.findViewById<View>(searchEditTextId) as TextView?
        if (searchTextView != null) {
            searchTextView.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))
        }
        finishToolBarTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finishedPressed()
            }
        })

        resetToolBarTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                resetPressed()
            }
        })


        // Tapping the title or the footer removes focus from the search bar and hides the
        // keyboard.
        searchTitleTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                searchBarView.clearFocus()
                hideKeyboard()
            }
        })
        searchBottomTextView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                searchBarView.clearFocus()
                hideKeyboard()
            }
        })

        searchBarView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {

            // Submitting from the keyboard works like Finish. Returning false leaves the
            // SearchView's own submit handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber!!.logMessage("TimberOut", "onQueryTextSubmit")
                finishedPressed()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Timber!!.logMessage("TimberOut", "onQueryTextChange   $newText")
                searchBarTextString = newText
                // Only an empty string or a single space counts as blank; for example, two spaces
                // still show the reset button.
                if (newText != "" && newText != " ") {
                    resetToolBarTextView.setVisibility(View.VISIBLE)
                }else{
                    resetToolBarTextView.setVisibility(View.GONE)
                }
                return false
            }
        })


    }


    /**
     * The superclass call already ends the activity; finishedPressed then posts the current
     * filter, so leaving with back still publishes the result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber!!.logMessage("back", "pressed")
        finishedPressed()

    }

    private fun finishedPressed(){
        var params = HashMap<String, String>()
        // The blank test matches the one in onQueryTextChange. For example, the text "a b" becomes
        // "volltext=a+b", because URLEncoder encodes a space as "+", and the posted URL is the
        // filter URL followed by "&volltext=a+b".
        if (searchBarTextString != "" && searchBarTextString != " ") {
            combinedSearchText = "volltext=${URLEncoder.encode(searchBarTextString, "UTF-8")}"
            Timber!!.logMessage("TimberOut", "combinedIcombinedSearchText$combinedSearchText")
            params[FORMULA_FILTER_URL_PASS] = jsonUrlPrepare()
            params[FORMULA_FILTER_ACTIVE_STATE] = "true"
        } else {
            params[FORMULA_FILTER_URL_PASS] = filterUrl
            params[FORMULA_FILTER_ACTIVE_STATE] = "false"
        }
        // Listeners receive the URL and the string "true" or "false" for the active state; "false"
        // comes with the plain items URL.
        NotificationCenter.postNotification(this, NotificationType.FormulaFilterUrlPass, params)
        finish()
    }

    private fun resetPressed(){
        // Clearing the text also runs onQueryTextChange, which hides the reset button and empties
        // searchBarTextString.
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        val handler = Handler()
        // The reset button is hidden once more after 400 ms.
        handler.postDelayed({
            resetToolBarTextView.setVisibility(View.GONE)
        }, 400)
        clearElements()

    }

    /**
     * Posts the unfiltered state right away, without closing, and puts focus back in the search
     * bar so a new query can be typed.
     */
    private fun clearElements(){
        combinedSearchText = ""

        // Rebuilding the URL from baseUrl drops any `volltext` parameter that jsonUrlPrepare added
        // earlier.
        filterUrl = config.formulaItemsUrl(baseUrl)
        Timber!!.logMessage("filterUrlclearElements", filterUrl.toString())
        val params = HashMap<String, String>()
        params[FORMULA_FILTER_URL_PASS] = filterUrl
        params[FORMULA_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(this, NotificationType.FormulaFilterUrlPass, params)
        searchBarView.setIconified(false)
        searchBarView.requestFocus()
    }

    /**
     * The field is changed rather than a copy, so every call adds another "&" + combinedSearchText
     * segment. finishedPressed calls it once and then finishes.
     */
    private fun jsonUrlPrepare(): String {

        if (combinedSearchText.length > 0) {

            filterUrl = "$filterUrl&$combinedSearchText"
        }
        return filterUrl
    }

    /**
     * Uses the coordinator layout's window token because the focused search field may already have
     * lost focus.
     */
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    /**
     * Saving on every pause lets onCreate restore the query. After a reset the saved value is "",
     * which is not null, so the restore still runs and sets an empty query.
     */
    override fun onPause() {
        super.onPause()
        Timber!!.logMessage("TimberOut", "onPause")
        sharedPreference.save(FORMULA_SEARCH_TEXT, searchBarTextString)
    }

    /**
     * Every activity started from here opens with a slide-up animation while this screen stays in
     * place.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Every close, including those from back and finishedPressed, runs the slide-down exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips the finish call during configuration changes, so a rotation recreates the screen
        // instead of closing it.
        if (!isChangingConfigurations) {
            finish()
        }

        Timber!!.logMessage("TimberOut", "on destroy")

    }

    override fun onResume() {
        super.onResume()
        Timber!!.logMessage("TimberOut", "on onResume")

    }


}
