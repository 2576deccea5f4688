/*
 * A full-screen free-text search screen that turns the typed term into a URL and posts it through
 * NotificationCenter as FormulaFilterUrlPass. onCreate calls initView, which reads the dashboard
 * item and base URL from the launching intent, derives filterUrl with AppConfig.formulaItemsUrl
 * and wires the listeners, then restores the last saved text into the search bar.
 * onQueryTextChange keeps searchBarTextString current. finishedPressed (on submit, the finish
 * button or back) and resetPressed turn that text into a notification map, and onPause saves the
 * text so the next opening shows it again.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities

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

class FormulaBavariaFilterMainActivity : BaseActivityOrientation() {

    /**
     * FORMULA_BAVARIA_SEARCH_TEXT is the SharedPreference key for the saved query, while the other
     * two keys name the entries of the posted notification map.
     */
    companion object {
        const val FORMULA_BAVARIA_FILTER_URL_PASS = "FORMULA_BAVARIA_FILTER_URL_PASS"
        const val FORMULA_BAVARIA_SEARCH_TEXT = "FORMULA_BAVARIA_SEARCH_TEXT"
        const val FORMULA_BAVARIA_FILTER_ACTIVE_STATE = "FORMULA_BAVARIA_FILTER_ACTIVE_STATE"
    }

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    /**
     * Mirrors the query on every onQueryTextChange, and is read by finishedPressed and saved in
     * onPause.
     */
    private var searchBarTextString: String = ""
    private var combinedSearchText: String = ""
    /**
     * Starts as formulaItemsUrl(baseUrl). jsonUrlPrepare appends to it in place, and clearElements
     * rebuilds it from baseUrl.
     */
    private var filterUrl: String = ""
    private var baseUrl: String = ""
    private val helper = HelperDate()
    private var setQueryCalled = false

    private var dashboardItem: DashboardEntity? = null

    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView

    private lateinit var searchBarView: SearchView
    private lateinit var searchTitleTextView: TextView
    private lateinit var searchBottomTextView: TextView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var sharedPreference: SharedPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.formula_bavaria_filter_main_activity)

        initView()

        sharedPreference = SharedPreference(this)
        // This runs after initView, so the query listener is already attached. setQuery with
        // submit false fires onQueryTextChange, which updates searchBarTextString and the reset
        // button without closing the screen.
        if (sharedPreference.getValueString(FORMULA_BAVARIA_SEARCH_TEXT) != null) {
            Timber.logMessage("sharedPreferenceI", "sharedNotAmNull")
            val sendCallSharedIntent = sharedPreference.getValueString(FORMULA_BAVARIA_SEARCH_TEXT)
            searchBarView.setQuery(sendCallSharedIntent!!, false)
        } else {
            Timber.logMessage("sharedPreferenceI", "errrorfNullll")
        }
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.formula_bavaria_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.formula_bavaria_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.formula_bavaria_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.formula_bavaria_toolbar_title_textView)

        searchBarView = findViewById(R.id.formula_bavaria_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.formula_bavaria_filter_coordinator_layout)
        searchTitleTextView = findViewById(R.id.formula_bavaria_filter_search_view_title_textView)
        searchBottomTextView =
            findViewById(R.id.formula_bavaria_filter_recycler_view_footer_textView)

        // The dashboard item and base URL both come from the launching intent. filterUrl is
        // derived here and derived again the same way in clearElements.
        dashboardItem =
            intent.extras?.get("FORMULA_BAVARIA_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("dashboardItemURLFormulaFi", dashboardItem!!.url.toString())
        baseUrl =
            intent.extras?.get("FORMULA_BAVARIA_FILTER_BASE_URL") as String
        filterUrl = AppConfig().formulaItemsUrl(baseUrl)

        Timber.logMessage("fffvformulaFilte", baseUrl)
        Timber.logMessage("fffvSfilterUrl", filterUrl)

        // Expanding the SearchView and requesting focus shows the text field ready for typing as
        // soon as the screen opens.
        searchBarView.isIconified = false
        searchBarView.requestFocus()

        // Returning true consumes every touch that reaches the coordinator layout itself.
        mainCoordinatorLayout.setOnTouchListener{ v, event ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")
            true
        }
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
        }
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        setSupportActionBar(toolbar)  
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            it.title = ""
        }

        finishToolBarTextView.textSize = 17f
        resetToolBarTextView.textSize = 17f
        titleToolBarTextView.textSize = 18f
        resetToolBarTextView.visibility = View.GONE

        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.formulaBavariaTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.formulaBavariaTintColor))

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        toolbar.navigationIcon?.setColorFilter(
            Color.parseColor(GlobalApplication.formulaBavariaTintColor),
            PorterDuff.Mode.SRC_ATOP
        )
        // The platform search plate is found by its framework resource name. The lookup may find
        // nothing, so the safe call leaves styling unchanged in that case. Making the plate
        // transparent removes its default background.
        val searchViewID = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchView: View? = searchBarView.findViewById<View>(searchViewID)
        searchView?.setBackgroundColor(Color.TRANSPARENT)

        val closeSearchBtnID = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        // Now extract the ImageView from the SearchView
        val closeImageView: ImageView? = searchBarView.findViewById(closeSearchBtnID)
        closeImageView?.setColorFilter(Color.parseColor(GlobalApplication.formulaBavariaTintColor))

        val searchTextID = searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchTextview: TextView? = searchBarView.findViewById(searchTextID)
        searchTextview?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }
        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }

        // Tapping the title or the footer drops focus from the search field and closes the
        // keyboard without ending the search.
        searchTitleTextView.setOnClickListener{
            searchBarView.clearFocus()
            hideKeyboard()
        }
        searchBottomTextView.setOnClickListener{
            searchBarView.clearFocus()
            hideKeyboard()
        }
        searchBarView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            // Submitting ends the screen through finishedPressed. Returning false leaves the
            // default SearchView handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                finishedPressed()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextChange   $newText")
                searchBarTextString = newText
                // Only an empty string or exactly one space counts as no text, the same test
                // finishedPressed uses; two spaces, for example, show the reset button.
                if(newText == "" || newText == " "){
                    resetToolBarTextView.visibility = View.GONE
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                return false
            }
        })
    }

    /**
     * The superclass call runs first, and then finishedPressed posts the current search, so
     * leaving by back still delivers a URL.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber.logMessage("back", "pressed")
        finishedPressed()
    }

    /**
     * Empty text or a single space counts as no search: the plain item URL is posted with active
     * state "false". Otherwise the search term is URL-encoded as UTF-8 and appended, and the state
     * is "true". The screen closes either way.
     */
    private fun finishedPressed() {
        val notificationData: HashMap<String, String> = HashMap()
        if(searchBarTextString == "" || searchBarTextString == " "){
            notificationData[FORMULA_BAVARIA_FILTER_URL_PASS] = filterUrl
            notificationData[FORMULA_BAVARIA_FILTER_ACTIVE_STATE] =  "false"
        } else {
            // URLEncoder encodes a space as a plus sign, so the text "a b" becomes "volltext=a+b".
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")
            Timber.logMessage("TimberOut", "combinedIcombinedSearchText$combinedSearchText")
            // jsonUrlPrepare appends the term to filterUrl itself. Each call adds it once more,
            // unless clearElements has rebuilt the URL in between.
            notificationData[FORMULA_BAVARIA_FILTER_URL_PASS] = jsonUrlPrepare()
            notificationData[FORMULA_BAVARIA_FILTER_ACTIVE_STATE] =  "true"
        }
        NotificationCenter.postNotification(this, NotificationType.FormulaFilterUrlPass, notificationData)
        finish()
    }

    /**
     * setQuery with an empty string fires onQueryTextChange with "", which already hides the reset
     * button. The delayed hide after 400 ms repeats that on the thread that created the Handler.
     */
    private fun resetPressed() {
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        val handler = Handler()
        handler.postDelayed({
            resetToolBarTextView.visibility = View.GONE
        }, 400)
        // Posts the unfiltered URL at once but keeps the screen open, unlike finishedPressed.
        clearElements()
    }

    private fun clearElements() {
        //clearAll the Elements
        combinedSearchText = ""
        // Rebuilding from baseUrl discards any search term that jsonUrlPrepare appended earlier.
        filterUrl = config.formulaItemsUrl(baseUrl)
        Timber.logMessage("filterUrlclearElements", filterUrl)

        val notificationData:HashMap<String, String> = HashMap()
        notificationData[FORMULA_BAVARIA_FILTER_URL_PASS] = filterUrl
        notificationData[FORMULA_BAVARIA_FILTER_ACTIVE_STATE] =  "false"

        NotificationCenter.postNotification(this, NotificationType.FormulaFilterUrlPass, notificationData)

        // Re-expands the search field and returns focus so the user can type a new term straight
        // away.
        searchBarView.isIconified = false
        searchBarView.requestFocus()
    }

    /**
     * Adds "&" and the encoded term only when combinedSearchText is non-empty; otherwise filterUrl
     * comes back unchanged. For example, filterUrl "U" with "volltext=a" becomes "U&volltext=a".
     */
    private fun jsonUrlPrepare():String {
        val length = combinedSearchText.count()
        if(length > 0){
            filterUrl = "$filterUrl&$combinedSearchText"
        }
        return filterUrl
    }

    private fun hideKeyboard() {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the coordinator layout's window token, so the keyboard closes whichever view in the
        // window holds focus.
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        // The text is written on every pause, including an empty one, and onCreate reads it back
        // into the search bar.
        this.let { sharedPreference.save(FORMULA_BAVARIA_SEARCH_TEXT, searchBarTextString) }
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // New screens started from here slide up over this one, which stays in place.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        // Closing plays the matching slide-down exit. Both finishedPressed and onDestroy reach
        // this.
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy caused by a configuration change such as rotation skips the extra finish call.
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
