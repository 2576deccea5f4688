/*
 * Shows a full-screen text search for process items and reports the chosen filter back through
 * NotificationCenter before closing. initView reads the base URL from the launching intent and
 * derives the unfiltered item URL with processItemsUrl. The query listener keeps
 * searchBarTextString current, and every exit path reads that string. finishedPressed is reached
 * from the finish button, keyboard submit and back; it posts either the URL with an encoded
 * full-text parameter and active state "true", or the plain URL and "false", then finishes.
 * resetPressed posts the plain URL without closing, and the typed text is saved in onPause and
 * restored in onCreate.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities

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

class ProcessBavariaFilterMainActivity:
    BaseActivityOrientation()
{

    //region Helpers
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    //endregion


    //region Views
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var searchBarView: SearchView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchTitleTextView: TextView
    private lateinit var searchBottomTextView: TextView
    //endregion


    //region System Variables
    private var setQueryCalled = false
    private lateinit var sharedPreference : SharedPreference
    /**
     * Mirror of the SearchView text, written only by onQueryTextChange and resetPressed;
     * finishedPressed and onPause read it instead of querying the view.
     */
    private var searchBarTextString = ""
    //endregion

    //region Custom Variables
    private var dashboardItem: DashboardEntity? = null
    /**
     * Holds the "volltext=<encoded text>" query fragment built in finishedPressed; clearElements
     * empties it again.
     */
    private var combinedSearchText = ""
    /**
     * Starts as the unfiltered URL from processItemsUrl; jsonUrlPrepare appends the search
     * fragment to this field itself, and clearElements rebuilds it from baseUrl.
     */
    private var filterUrl = ""
    private var baseUrl = ""
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.process_bavaria_filter_main_activity)
        initView()

        sharedPreference = SharedPreference(this)
        // Restoring runs after initView so that setQuery goes through the listener registered
        // there, which updates searchBarTextString and shows the reset button for non-empty saved
        // text.
        if(sharedPreference.getValueString(PROCESS_BAVARIA_SEARCH_TEXT) != null)
        {
            Timber.logMessage("sharedPreferenceI", "sharedNotAmNull")
            val previousSearchText = sharedPreference.getValueString(PROCESS_BAVARIA_SEARCH_TEXT)!!
            searchBarView.setQuery(previousSearchText, false)
        }
        else
        {
            Timber.logMessage("sharedPreferenceI", "errrorfNullll")
        }
    }

    private fun initView()
    {
        val processFilterMainToolBar = findViewById<Toolbar>(R.id.process_bavaria_filter_toolbar)
        finishToolBarTextView = findViewById<Button>(R.id.process_bavaria_toolbar_finish_textView)
        resetToolBarTextView = findViewById<Button>(R.id.process_bavaria_toolbar_reset_textView)
        titleToolBarTextView = findViewById<TextView>(R.id.process_bavaria_toolbar_title_textView)
        searchBarView = findViewById<SearchView>(R.id.process_bavaria_filter_searchView)
        mainCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.process_bavaria_filter_coordinator_layout)
        searchTitleTextView = findViewById<TextView>(R.id.process_bavaria_filter_search_view_title_textView)
        searchBottomTextView = findViewById<TextView>(R.id.process_bavaria_filter_recycler_view_footer_textView)

        // Both extras must be supplied by the launching screen; if one is missing, the cast to a
        // non-null type throws while the screen is being created.
        dashboardItem = intent.extras?.get("PROCESS_BAVARIA_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("dashboardItemURLprocessFi", "${dashboardItem!!.url}")


        baseUrl = intent.extras?.get("PROCESS_BAVARIA_FILTER_BASE_URL") as String
        // The unfiltered URL is derived once here and posted as-is whenever the search is empty or
        // reset.
        filterUrl = AppConfig().processItemsUrl(baseUrl)
        Timber.logMessage("fffvprocessFilte" , "${baseUrl}")
        Timber.logMessage("fffvSfilterUrl" , filterUrl)


        // Expanding the SearchView and focusing it opens the screen ready for typing.
        searchBarView.isIconified = false
        searchBarView.requestFocus()

        // consume touches on the background
        mainCoordinatorLayout.setOnTouchListener { _, _ ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")
            // Returning true consumes touches on the background so they do not reach views
            // underneath.
            true
        }


        setSupportActionBar(processFilterMainToolBar)
        if (supportActionBar != null)
        {
            setSupportActionBar(processFilterMainToolBar)
        }
        processFilterMainToolBar.setNavigationOnClickListener { this.onBackPressed() }


        // The toolbar title is cleared because the layout's own title TextView is used instead.
        setSupportActionBar(processFilterMainToolBar)
        val actionBar = supportActionBar
        if (actionBar != null)
        {
            setSupportActionBar(processFilterMainToolBar)
            processFilterMainToolBar.setTitleTextColor(Color.BLACK)
            processFilterMainToolBar.setSubtitleTextColor(Color.BLACK)
            actionBar.setTitle("")
        }
        finishToolBarTextView.textSize = 17F
        resetToolBarTextView.textSize = 17F
        titleToolBarTextView.textSize = 18F


        //visibility of button based on search txt
        resetToolBarTextView.visibility = View.GONE

        // tint colors set
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.processBavariaTintColor))
        // Color.parseColor throws IllegalArgumentException if the shared tint string is not a
        // valid color, which would stop the screen from being created.
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.processBavariaTintColor))

        processFilterMainToolBar.setNavigationOnClickListener { v -> this.onBackPressed() }

        val upArrow = processFilterMainToolBar.navigationIcon
        if (null != upArrow)
        {
            upArrow.setColorFilter(Color.parseColor(GlobalApplication.processBavariaTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        // removes the background of the search plate
        val searchPlateId = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        // These ids belong to the platform SearchView and are resolved at runtime; the safe calls
        // skip the styling when a view is not found.
        searchBarView.findViewById<View>(searchPlateId)?.setBackgroundColor(0x00000000)

        // custom color of the cross icon.
        val closeButtonId = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        searchBarView.findViewById<ImageView>(closeButtonId)?.setColorFilter(Color.parseColor(GlobalApplication.processBavariaTintColor))

        // custom hint color of search text
        val searchEditText = searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        searchBarView.findViewById<TextView>(searchEditText)?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        finishToolBarTextView.setOnClickListener { finishedPressed()}

        resetToolBarTextView.setOnClickListener {resetPressed() }

        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }
        searchBottomTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        //SearchView Set-Up
        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String): Boolean {
                Timber.logMessage("TimberOut" , "onQueryTextSubmit")

                // apply the filter when query submitted
                finishedPressed()
                // Returning false leaves the SearchView's default submit handling in place after
                // the filter has been posted.
                return false
            }

            override fun onQueryTextChange(text: String?): Boolean

            {

                Timber.logMessage("TimberOut" , "onQueryTextChange   " + text)
                searchBarTextString = text!!

                // Only an empty string or a single space counts as no search; two spaces would
                // still show the reset button.
                if(text == "" || text == " ")
                {
                    resetToolBarTextView.visibility = View.GONE
                }
                else
                {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                return false
            }
        })

    }

    /**
     * Back also posts the current filter, so leaving by back applies the typed text just as the
     * finish button does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber.logMessage("back", "pressed")
        finishedPressed()
    }

    private fun finishedPressed()
    {
        val notificationData = HashMap<String, String>()

        // Same emptiness rule as onQueryTextChange, so the reset button's visibility matches
        // whether a filter will be applied.
        if(searchBarTextString != "" && searchBarTextString != " ")
        {
            // searchBarTextString is URL-encoded as UTF-8 before it is inserted.
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")
            Timber.logMessage("TimberOut", "combinedIcombinedSearchText" + combinedSearchText)

            // With filterUrl "X" and text "a b", the posted URL is "X&volltext=a+b".
            notificationData[PROCESS_BAVARIA_FILTER_URL_PASS] = jsonUrlPrepare()
            notificationData[PROCESS_BAVARIA_FILTER_ACTIVE_STATE] = "true"
        }
        else
        {
            // An empty search sends the unfiltered URL and marks the filter inactive, so the
            // receiver can show all items.
            notificationData[PROCESS_BAVARIA_FILTER_URL_PASS] = filterUrl
            notificationData[PROCESS_BAVARIA_FILTER_ACTIVE_STATE] = "false"
        }
        NotificationCenter.postNotification(this, NotificationType.ProcessFilterUrlPass, notificationData)
        finish()
    }

    private fun resetPressed()
    {
        // Clearing the query fires onQueryTextChange with an empty string, which already hides the
        // reset button and empties the mirrored text.
        searchBarView.setQuery("", true)
        searchBarTextString = ""

        val runnable = Runnable {
            resetToolBarTextView.visibility = View.GONE
        }
        // The no-argument Handler uses the main thread's looper here; hiding the button again
        // after 400 ms keeps it hidden once the clearing has settled.
        val handler = Handler()
        handler.postDelayed(runnable, 400)
        clearElements()
    }

    private fun clearElements()
    {
        combinedSearchText = ""
        // Rebuilding from baseUrl discards any search fragment that jsonUrlPrepare appended
        // earlier.
        filterUrl = config.processItemsUrl(baseUrl)
        Timber.logMessage("filterUrlclearElements", filterUrl)
        val notificationData = HashMap<String, String>()
        notificationData[PROCESS_BAVARIA_FILTER_URL_PASS] = filterUrl
        notificationData[PROCESS_BAVARIA_FILTER_ACTIVE_STATE] = "false"
        // Reset notifies the receiver at once but keeps the screen open for a new search.
        NotificationCenter.postNotification(this, NotificationType.ProcessFilterUrlPass, notificationData)
        // Focus is requested again so the user can type a new query straight away.
        searchBarView.isIconified = false
        searchBarView.requestFocus()
    }

    private fun jsonUrlPrepare(): String
    {
        if(combinedSearchText.isNotEmpty())
        {
            // The fragment is appended to filterUrl itself, so a second call in the same session
            // would add another "&volltext=..." part.
            filterUrl += "&" + combinedSearchText
        }
        return filterUrl
    }

    private fun hideKeyboard()
    {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // The coordinator layout's window token identifies the window whose soft keyboard is
        // hidden.
        inputMethodManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        // Saving on pause means the next opening of this screen restores the last text, or an
        // empty string after a reset.
        sharedPreference.save(PROCESS_BAVARIA_SEARCH_TEXT, searchBarTextString)
    }


    // MARK: -- Animations
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Activities opened from here slide up while this one stays in place.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        // The screen slides down when it closes, matching the slide-up entry.
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the destruction is not caused by a configuration change, finish runs again so the
        // closing transition is applied.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut" , "on destroy")
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut" , "on onResume")
    }

    companion object{

        /**
         * Keys of the map posted with ProcessFilterUrlPass; the receiver reads the URL and a
         * "true" or "false" active flag under them.
         */
        const val PROCESS_BAVARIA_FILTER_URL_PASS = "PROCESS_BAVARIA_FILTER_URL_PASS"
        const val PROCESS_BAVARIA_FILTER_ACTIVE_STATE = "PROCESS_BAVARIA_FILTER_ACTIVE_STATE"

        /**
         * Preference key under which the last search text is saved in onPause and read back in
         * onCreate.
         */
        const val PROCESS_BAVARIA_SEARCH_TEXT = "PROCESS_BAVARIA_SEARCH_TEXT"
    }
}
