/*
 * Runs a full-screen search page that builds an employee filter URL from typed text and sends it
 * back through NotificationCenter. initView reads the dashboard item and base URL from the intent
 * and derives the unfiltered filterUrl. It also wires the toolbar buttons and the SearchView
 * listener, which keeps searchBarTextString in step with the query. Finishing, submitting or
 * pressing back goes through finishedPressed. That method posts either the URL with an appended
 * volltext parameter or the plain filterUrl, then closes the screen. The query is saved to
 * SharedPreference in onPause and put back into the search bar in onCreate.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * Opens with a slide-up animation and closes with a slide-down one, because startActivity and
 * finish are overridden below.
 */
class MitarbeiterFilterMainActivity : AppCompatActivity() {

    private lateinit var sharedPreference: SharedPreference
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    private var setQueryCalled: Boolean = false

    //toolbar views
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView

    //search views
    private lateinit var searchBarView: SearchView
    private lateinit var searchTitleTextView: TextView
    private lateinit var searchBottomTextView: TextView
    /**
     * Mirrors the current query. onQueryTextChange writes it, finishedPressed decides from it
     * whether a filter is active, and onPause persists it.
     */
    private var searchBarTextString = ""

    /**
     * Holds the encoded "volltext=..." query part. It is set in finishedPressed, appended by
     * jsonUrlPrepare and cleared by clearElements.
     */
    private var combinedSearchText: String = ""
    private lateinit var mainCoordinatorLayout: CoordinatorLayout

    //regarding filter URL Pass
    private var filterUrl: String = ""
    /**
     * Comes from the intent extra and is kept so that clearElements can rebuild filterUrl without
     * any search part.
     */
    private var baseUrl: String = ""
    /**
     * Taken from the intent in initView and used here only for logging its url.
     */
    private var dashboardItem: DashboardEntity? = null

    // --------------------------------------------------------------------------------
    // ------------------------------- Activity Default: Lifecycle
    // --------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mitarbeiter_filter_main_activity)

        // Must run before the restore below. The setQuery call needs searchBarView, and the query
        // listener registered in initView then fills searchBarTextString and shows the reset
        // button for the restored text.
        initView()

        sharedPreference = SharedPreference(this)
        // Puts back the text saved by onPause. The submit flag is false, so restoring does not
        // trigger onQueryTextSubmit and close the screen.
        if (sharedPreference.getValueString(MITARBEITER_SEARCH_TEXT) != null) {
            Timber.logMessage(tag = "sharedPreferenceI", message = "sharedNotAmNull")
            searchBarView.setQuery(sharedPreference.getValueString(MITARBEITER_SEARCH_TEXT)!!, false)
        } else {
            Timber.logMessage(tag = "sharedPreferenceI", message = "errrorfNullll")
        }
    }

    // --------------------------------------------------------------------------------
    // ------------------------------- View Setup + Listeners
    // --------------------------------------------------------------------------------

    //Initialising view (Card/Section title text views, buttons, Toolbar ...)
    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.mitarbeiter_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.mitarbeiter_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.mitarbeiter_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.mitarbeiter_toolbar_title_textView)
        searchBarView = findViewById(R.id.mitarbeiter_filter_searchView)
        mainCoordinatorLayout =
            findViewById(R.id.mitarbeiter_filter_coordinator_layout)
        searchTitleTextView = findViewById(R.id.mitarbeiter_filter_search_view_title_textView)
        searchBottomTextView = findViewById(R.id.mitarbeiter_filter_recycler_view_footer_textView)

        // Both extras must be passed under these exact keys, because each result is cast to a
        // non-null type.
        dashboardItem = this.intent.extras?.get("MITARBEITER_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("dashboardItemURLcircumsFi", dashboardItem!!.url.toString())



        baseUrl = this.intent.extras?.get("MITARBEITER_FILTER_BASE_URL") as String
        // Unfiltered URL. It is what finishedPressed posts when the search text is empty, and it
        // is the base that jsonUrlPrepare extends.
        filterUrl = AppConfig().mitarbeiterFilterItemsUrl(urlBase = baseUrl)

        Timber.logMessage("fffvcircumsFilte", baseUrl.toString())
        Timber.logMessage("fffvSfilterUrl", filterUrl.toString())

        // Shows the search bar expanded and focused as soon as the screen opens.
        searchBarView.isIconified = false
        searchBarView.requestFocus()

        // Returning true consumes every touch that reaches the coordinator layout itself, so those
        // touches go no further.
        mainCoordinatorLayout.setOnTouchListener(View.OnTouchListener { v, e ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")
            return@OnTouchListener true
        })


        //set actionbar
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)

        }

        //back navigation
        toolbar.setNavigationOnClickListener { v -> onBackPressed() }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            //changes toolbar title: blank
            actionBar.title = ""

        }

        //toolbar
        finishToolBarTextView.textSize = 17f
        resetToolBarTextView.textSize = 17f
        titleToolBarTextView.textSize = 18f
        // The reset button stays hidden until onQueryTextChange sees non-empty text.
        resetToolBarTextView.visibility = View.GONE

        //view changing color
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.employeeTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.employeeTintColor))


        //back navigation
        toolbar.setNavigationOnClickListener { v -> onBackPressed() }
        //tint toolbar back arrow:
        toolbar.navigationIcon?.setColorFilter(
            Color.parseColor(
                GlobalApplication.employeeTintColor
            ), PorterDuff.Mode.SRC_ATOP
        )

        //searchBar changes: changes design of search bar
        val searchPlateId: Int = searchBarView.getContext().getResources()
            .getIdentifier("android:id/search_plate", null, null)
        // The SearchView's inner plate, close button and text field are found by their platform id
        // names. The nullable types and ?. calls skip styling when an id is not found.
        val searchPlateView: View? = searchBarView.findViewById(searchPlateId)
        searchPlateView?.setBackgroundColor(Color.TRANSPARENT)

        val closeButtonId: Int = searchBarView.getContext().getResources()
            .getIdentifier("android:id/search_close_btn", null, null)
        val closeButtonImage: ImageView? = searchBarView.findViewById(closeButtonId)
        closeButtonImage?.setColorFilter(Color.parseColor(GlobalApplication.employeeTintColor))

        val textViewID: Int = searchBarView.getContext().getResources()
            .getIdentifier("android:id/search_src_text", null, null)
        val searchTextView: TextView? = searchBarView.findViewById(textViewID)
        searchTextView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))



        finishToolBarTextView.setOnClickListener { finishedPressed() }
        resetToolBarTextView.setOnClickListener { resetPressed() }
        // Tapping the title or the footer only drops focus and hides the keyboard. It does not
        // apply the filter.
        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }
        searchBottomTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting from the keyboard applies the filter and closes the screen through
            // finishedPressed.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")

                finishedPressed()

                return false

            }

            // Only "" and a single " " count as empty. For example, two spaces "  " still show the
            // reset button and later count as an active filter.
            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextChange" + "   " + newText)
                searchBarTextString = newText
                if (newText != "" && newText != " ") {
                    resetToolBarTextView.visibility = View.VISIBLE

                } else {

                    resetToolBarTextView.visibility = View.GONE
                }

                return false
            }

        })
    }

    /**
     * super.onBackPressed runs first, then finishedPressed, so leaving by back still posts the
     * current search state.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber.logMessage(tag = "back", message = "pressed")
        finishedPressed()
    }

    // --------------------------------------------------------------------------------
    // ------------------------------- Event Function
    // --------------------------------------------------------------------------------

    private fun finishedPressed() {
        // Example: with base filterUrl U and the text "Anna Berg", Uri.encode gives "Anna%20Berg".
        // The posted URL is then "U&volltext=Anna%20Berg" with the active state "true". With empty
        // text, U is posted with "false".
        val hashMapIntent: HashMap<String, String> = HashMap()

        if (searchBarTextString != "" && searchBarTextString != " ") {
            combinedSearchText =
                "volltext=" + Uri.encode(searchBarTextString)
            Timber.logMessage("TimberOut", "combinedIcombinedSearchText" + combinedSearchText)
            hashMapIntent.put(MITARBEITER_FILTER_URL_PASS, jsonUrlPrepare())
            hashMapIntent.put(MITARBEITER_FILTER_ACTIVE_STATE, "true")


        } else {
            hashMapIntent.put(MITARBEITER_FILTER_URL_PASS, filterUrl)
            hashMapIntent.put(MITARBEITER_FILTER_ACTIVE_STATE, "false")

        }

            // Listeners for MitarbeiterFilterUrlPass read the URL and the active flag from this
            // map, using the companion keys.
            NotificationCenter.postNotification(
                this,
                NotificationType.MitarbeiterFilterUrlPass,
                hashMapIntent
            )



        // Closing here triggers the slide-down animation from the overridden finish.
        finish()
    }

    private fun resetPressed() {
        // Clears the query. This fires onQueryTextChange with "", which resets searchBarTextString
        // and hides the button.
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        // Hides the button again after 400 ms, whatever the change listener already did.
        Handler().postDelayed(Runnable {
            resetToolBarTextView.visibility = View.GONE
        }, 400)
        clearElements()
    }

    private fun clearElements() {
        // filterUrl is rebuilt from baseUrl because jsonUrlPrepare may already have appended a
        // volltext part to it.
        combinedSearchText = ""

        filterUrl = config.mitarbeiterFilterItemsUrl( baseUrl)

        Timber.logMessage("filterUrlclearElements",filterUrl.toString())

        val hashMapIntent: HashMap<String, String> = HashMap()
            hashMapIntent.put(MITARBEITER_FILTER_URL_PASS, filterUrl)
            hashMapIntent.put(MITARBEITER_FILTER_ACTIVE_STATE, "false")

            // Tells listeners at once that no filter is active, while the screen stays open with
            // the search bar refocused.
            NotificationCenter.postNotification(
                this,
                NotificationType.MitarbeiterFilterUrlPass,
                hashMapIntent
            )

        searchBarView.setIconified(false)
        searchBarView.requestFocus()

    }

    private fun jsonUrlPrepare(): String {

        // Each call appends to filterUrl itself rather than to a copy, so a second call would add
        // the search part twice.
        if (combinedSearchText.length > 0) {
            filterUrl = "$filterUrl&$combinedSearchText"
        }

        return filterUrl
    }

    // --------------------------------------------------------------------------------
    // ------------------------------- Helper Functions
    // --------------------------------------------------------------------------------

    private fun hideKeyboard() {
        // Uses the coordinator layout's window token, so the keyboard is hidden for the whole
        // window whichever view has focus.
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        imm.hideSoftInputFromWindow(
            mainCoordinatorLayout.windowToken,
            0
        )
    }

    // --------------------------------------------------------------------------------
    // ------------------------------- Activity Default: Lifecycle
    // --------------------------------------------------------------------------------

    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        // Saves the query on every pause. onCreate reads it back under the same key.
        sharedPreference.save(MITARBEITER_SEARCH_TEXT, searchBarTextString)
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(
            R.anim.slide_up,
            R.anim.stay
        )
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.stay,
            R.anim.slide_down
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ensures the close path runs when the activity is destroyed for good, but not when it is
        // recreated for a configuration change.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "on destroy")
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "on onResume")
    }

    // --------------------------------------------------------------------------------
    // ------------------------------- Companions
    // --------------------------------------------------------------------------------

    companion object {

        /**
         * Map keys that the notification receiver must use. MITARBEITER_SEARCH_TEXT is the
         * SharedPreference key for the saved query.
         */
        const val MITARBEITER_FILTER_URL_PASS =
            "MITARBEITER_FILTER_URL_PASS"
        const val MITARBEITER_FILTER_ACTIVE_STATE =
            "MITARBEITER_FILTER_ACTIVE_STATE"
        const val MITARBEITER_SEARCH_TEXT =
            "MITARBEITER_SEARCH_TEXT"


    }
}
