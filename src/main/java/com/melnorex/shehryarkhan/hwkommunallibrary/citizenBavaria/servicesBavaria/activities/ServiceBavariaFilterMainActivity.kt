/*
 * Shows a search field and an online checkbox that together build a filter for a list of service
 * items, then hands the result back by notification and closes. onCreate binds the views through
 * initView, then restores the last text and checkbox state from SharedPreference, and onPause
 * saves them again. The done button, a submitted search and the back key all end in
 * finishedPressed. It turns the text and checkbox into query parameters, appends them to the URL
 * derived from the intent's base URL, and posts ServiceFilterUrlPass with that URL and an active
 * flag. Reset posts the unfiltered URL instead and keeps the screen open; listeners and the finish
 * path share searchBarTextString, checkedParam, combinedSearchText and filterUrl.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities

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

/**
 * Expects the extras SERVICE_FILTER_DASHBOARD_ITEM (a DashboardEntity) and SERVICE_FILTER_BASE_URL
 * (a String) in its launching intent.
 */
class ServiceBavariaFilterMainActivity : BaseActivityOrientation() {

    private lateinit var toolBarTextView: Button
    private lateinit var searchBoxTextView: TextView
    private lateinit var searchTitleTextView: TextView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchBottomTextView: TextView
    private lateinit var resetToolBarTextView: Button
    private lateinit var dashboardItem: DashboardEntity
    private lateinit var searchBarView: SearchView
    /**
     * Kept equal to the SearchView text by onQueryTextChange; both "" and a single space count as
     * no text in the visibility and finish checks.
     */
    private var searchBarTextString: String = ""
    private lateinit var onlineCheckBox: CheckBox
    private var combinedSearchText: String = ""
    private val mainConfig = MainConfig()
    private lateinit var sharedPreference: SharedPreference
    private val config = AppConfig()
    /**
     * Starts as AppConfig.serviceItemsUrl(baseUrl); jsonUrlPrepare appends the filter to it in
     * place, and clearElements rebuilds it from baseUrl.
     */
    private var filterUrl: String = ""
    private var baseUrl: String = ""
    /**
     * Holds "&option1=1" while checked, "&option1=0" after a user unchecks, and "" after restoring
     * an unchecked box or a reset; finishedPressed reads it only while the box is checked.
     */
    private var checkedParam: String = ""
    private val helper = HelperDate()
    /**
     * Written as the checkbox preference and read back with parseBoolean in onCreate, so only
     * "true" restores a checked box.
     */
    private var trueText = "true"
    private var falseText = "false"


    companion object {
        /**
         * The URL and active-state keys label entries in the notification map; the checkbox and
         * search-text keys are SharedPreference keys.
         */
        const val SERVICE_FILTER_URL_PASS = "SERVICE_FILTER_URL_PASS"
        const val SERVICE_FILTER_CHECKBOX = "SERVICE_FILTER_CHECKBOX"
        const val SERVICE_FILTER_ACTIVE_STATE = "SERVICE_FILTER_ACTIVE_STATE"
        const val SERVICE_SEARCH_TEXT = "SERVICE_SEARCH_TEXT"
    }

    private var setQueryCalled = false


    /**
     * initView must run first because it binds the views and installs the query listener the
     * restore below relies on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.service_bavaria_filter_main_activity)

        initView()

        sharedPreference = SharedPreference(this)
        if (sharedPreference.getValueString(SERVICE_SEARCH_TEXT) != null) {
            Timber.logMessage("sharedPreferenceI", "sharedNotAmNull")
            val lastSearchText = sharedPreference.getValueString(SERVICE_SEARCH_TEXT)!!
            // Setting the query fires onQueryTextChange, which fills searchBarTextString and sets
            // the reset button before the checkbox block reads them; with submit false no search
            // is run.
            searchBarView.setQuery(lastSearchText, false)



        } else {
            Timber.logMessage("sharedPreferenceI", "errrorfNullll")
        }


        // Setting isChecked in code does not fire the checkbox click listener, so checkedParam and
        // the reset button are set here by hand; for example a stored "true" gives checkedParam
        // "&option1=1" and a visible reset button.
        if (sharedPreference.getValueString(SERVICE_FILTER_CHECKBOX) != null) {
            Timber.logMessage("sharedCheckbox", "CheckNotAmNull")
            val lastCheck = java.lang.Boolean.parseBoolean(sharedPreference.getValueString(SERVICE_FILTER_CHECKBOX))

            onlineCheckBox.isChecked = lastCheck

            if( lastCheck){
                checkedParam = "&option1=1"
                resetToolBarTextView.visibility = View.VISIBLE
            }else{
                checkedParam = ""
                Timber.logMessage("cheMeSearchTex", "${searchBarTextString}")
                // The box was just set unchecked, so blank text hides reset and any other restored
                // text shows it.
                if(searchBarTextString == "" || searchBarTextString == " "){
                    if( ! onlineCheckBox.isChecked){
                        resetToolBarTextView.visibility = View.GONE
                    }else{
                        resetToolBarTextView.visibility = View.VISIBLE
                    }

                }else{
                    resetToolBarTextView.visibility = View.VISIBLE
                }

            }



        } else {
            // With nothing stored the checkbox stays at its layout default and no option parameter
            // is used.
            checkedParam = ""
            Timber.logMessage("sharedXchekd", "errrorfNullll")
        }
    }


    /**
     * Persists the current text and the checkbox as "true" or "false" so the next onCreate shows
     * the same filter.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")

        sharedPreference.save(SERVICE_SEARCH_TEXT, searchBarTextString)

        val currentState = onlineCheckBox.isChecked.toString()
        Timber.logMessage("stateSaveChec", currentState)
        sharedPreference.save(SERVICE_FILTER_CHECKBOX, currentState)

    }


    /**
     * Binds every view, reads the intent extras, styles the toolbar, checkbox and SearchView, and
     * installs all listeners.
     */
    private fun initView() {

        val toolbar: Toolbar = findViewById(R.id.services_bavaria_filter_toolbar)
        toolBarTextView = findViewById(R.id.services_bavaria_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.services_bavaria_toolbar_reset_textView)
        searchBoxTextView = findViewById(R.id.services_bavaria_toolbar_title_textView)
        searchBarView = findViewById(R.id.services_bavaria_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.services_bavaria_filter_coordinator_layout)
        searchTitleTextView = findViewById(R.id.services_bavaria_filter_search_view_title_textView)
        searchBottomTextView = findViewById(R.id.services_bavaria_filter_recycler_view_footer_textView)
        onlineCheckBox = findViewById(R.id.services_bavaria_filter_online_checkBox)

        dashboardItem = intent.extras?.get("SERVICE_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("dashboardItemURLServiceFi", "${dashboardItem.url}")

        baseUrl = intent.extras?.get("SERVICE_FILTER_BASE_URL") as String

        // The unfiltered list URL; finishedPressed and clearElements post either this or it with
        // the filter appended.
        filterUrl = AppConfig().serviceItemsUrl(baseUrl)
        Timber.logMessage("fffvServiceFilte", "$baseUrl")

        Timber.logMessage("fffvSfilterUrl", "$filterUrl")
        // Expands the SearchView and focuses it so the field is ready for typing when the screen
        // opens.
        searchBarView.isIconified = false

        searchBarView.requestFocus()


        // Set up click listeners
        mainCoordinatorLayout.setOnTouchListener { _, _ ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")
            true
        }

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            setSupportActionBar(toolbar)

        }


        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        setSupportActionBar(toolbar)


        val actionBar = supportActionBar


        if (actionBar != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // The empty action bar title leaves the toolbar's own text views to label the screen.
            actionBar.title = ""
        }


        val size = 17F

        toolBarTextView.textSize = size
        resetToolBarTextView.textSize = size
        searchBoxTextView.textSize = 18F


        // Reset starts hidden; the restore in onCreate or later input shows it again.
        resetToolBarTextView.visibility = View.GONE

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // tint string must be a valid color string.
        toolBarTextView.setTextColor(Color.parseColor(GlobalApplication.servicesBavariaTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.servicesBavariaTintColor))


        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        toolbar.navigationIcon?.setColorFilter(
            Color.parseColor(GlobalApplication.servicesBavariaTintColor),
            PorterDuff.Mode.SRC_ATOP
        )

        onlineCheckBox.buttonTintList = ColorStateList.valueOf(Color.parseColor(GlobalApplication.servicesBavariaTintColor))


        // Runs only on user clicks; it updates checkedParam and the stored preference right away,
        // before onPause saves again.
        onlineCheckBox.setOnClickListener {
            val checked: Boolean = (it as CompoundButton).isChecked

            if (checked) {
                Timber.logMessage("filter", "Checked")
                checkedParam = "&option1=1"
                sharedPreference.save(SERVICE_FILTER_CHECKBOX, trueText)
            } else {
                // unchecked
                Timber.logMessage("filter", "UnChecked")
                sharedPreference.save(SERVICE_FILTER_CHECKBOX, falseText)
                checkedParam = "&option1=0"
            }

            Timber.logMessage("cheMe", "${searchBarTextString}")
            // && binds tighter than ||, so reset shows when the text is neither empty nor a single
            // space, or when the box is checked.
            if(searchBarTextString != "" && searchBarTextString != " " || it.isChecked){
                resetToolBarTextView.visibility = View.VISIBLE
            }else{
                Timber.logMessage("resetTool", "Visib\u00f6eGone")
                resetToolBarTextView.visibility = View.GONE

            }

        }


        // Get the search plate view by its ID
        val searchPlateId = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlateView = searchBarView.findViewById<View>(searchPlateId)
        searchPlateView?.setBackgroundColor(Color.TRANSPARENT)



        val closeButtonId = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        var closeButton = searchBarView.findViewById<ImageView>(closeButtonId)
        closeButton?.setColorFilter(Color.parseColor(GlobalApplication.servicesBavariaTintColor))



// Get the search text view by its ID (R.id.search_src_text)
        val searchTextViewId = searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        // The query field's hint takes its color from mainConfig.colorSearchBarHintText.
        val searchTextView = searchBarView.findViewById<TextView>(searchTextViewId)

// Set the hint text color programmatically

        searchTextView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))





        toolBarTextView.setOnClickListener {
            finishedPressed()
        }

        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }

        // Tapping the title or the footer clears focus from the search field and hides the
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

            // A submit goes straight to finishedPressed, which posts the filter and closes the
            // screen.
            override fun onQueryTextSubmit(query: String): Boolean {
                // Handle search click event
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                finishedPressed()
                return false
            }

            // Keeps searchBarTextString current and shows reset for any text other than "" or " ",
            // or for blank text while the box is checked.
            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextChange   $newText")
                searchBarTextString = newText


                if (newText == "" || newText.equals(" ")) {
                    if( ! onlineCheckBox.isChecked){
                        resetToolBarTextView.visibility = View.GONE
                    }else{
                        resetToolBarTextView.visibility = View.VISIBLE
                    }

                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                // Handle search text change
                return false
            }
        })
    }


    /**
     * super.onBackPressed runs first; finishedPressed then posts the filter just as the done
     * button does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber.logMessage("back", "pressed")
        finishedPressed()
    }

    /**
     * Example with filterUrl U: text "pass office" and box checked gives
     * "volltext=pass%20office&option1=1", so U&volltext=pass%20office&option1=1 is posted as
     * active. Box checked with no text gives "option1=1". Blank text with the box unchecked posts
     * U with active "false".
     */
    private fun finishedPressed() {

        var hashMap: HashMap<String, String> = HashMap()

        if ((searchBarTextString == "" || searchBarTextString == " ") && !onlineCheckBox.isChecked) {
            Timber.logMessage("NothingXhanged", "NothingXhanged")

            hashMap[SERVICE_FILTER_URL_PASS] = filterUrl
            hashMap[SERVICE_FILTER_ACTIVE_STATE] = "false"
            NotificationCenter.postNotification(this, NotificationType.ServiceFilterUrlPass, hashMap)
            finish()
            return
        } else if (onlineCheckBox.isChecked && searchBarTextString.isNotEmpty()) {
            // A single space with the box checked also lands here, because isNotEmpty is true, and
            // yields "volltext=%20&option1=1".
            combinedSearchText = "volltext=${Uri.encode(searchBarTextString)}$checkedParam"
            Timber.logMessage("CheckOnlineTextInside", "bothActive")
        } else if (onlineCheckBox.isChecked) {
            combinedSearchText = checkedParam.removePrefix("&")
            Timber.logMessage("CheckOnlineTextEmpty", "CheckActiveOnly")
        } else if (!onlineCheckBox.isChecked && searchBarTextString.isNotEmpty()) {
            combinedSearchText = "volltext=${Uri.encode(searchBarTextString)}"
            Timber.logMessage("TextNtEmpy", "TextSearchOnly")
        } else {
            Timber.logMessage("CaseNot", "Defined")
        }


        // The active "true" flag tells the receiver that a filter is applied to the posted URL.
        hashMap[SERVICE_FILTER_URL_PASS] = jsonUrlPrepare()
        hashMap[SERVICE_FILTER_ACTIVE_STATE] = "true"
        NotificationCenter.postNotification(this, NotificationType.ServiceFilterUrlPass, hashMap)
        finish()
    }


    /**
     * setQuery fires onQueryTextChange while the box may still be checked, which can leave reset
     * visible; unchecking in code fires no click listener, so the delayed post hides reset
     * afterwards.
     */
    private fun resetPressed() {
        searchBarView.setQuery("", true)

        searchBarTextString = ""
        checkedParam = ""

        onlineCheckBox.isChecked = false

        Handler().postDelayed({
            resetToolBarTextView.visibility = View.GONE
        }, 400)


        clearElements()
    }


    /**
     * Drops any appended filter by rebuilding filterUrl from baseUrl, posts it with active
     * "false", and leaves the screen open with the search field focused.
     */
    private fun clearElements() {

        combinedSearchText = ""
        filterUrl = config.serviceItemsUrl(baseUrl)
        Timber.logMessage("filterUrlclearElements", "$filterUrl")

        val hashMap: HashMap<String, String> = HashMap()
        hashMap[SERVICE_FILTER_URL_PASS] = filterUrl
        hashMap[SERVICE_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(this, NotificationType.ServiceFilterUrlPass, hashMap)
        searchBarView.isIconified = false
        searchBarView.requestFocus()
    }

    /**
     * Appends "&" plus combinedSearchText to filterUrl and stores the result there, so the
     * returned URL is also the new filterUrl; with empty combinedSearchText it returns filterUrl
     * unchanged.
     */
    private fun jsonUrlPrepare() : String {

        if (combinedSearchText.isNotEmpty()) {
            filterUrl = "$filterUrl&$combinedSearchText"
        }
        return filterUrl
    }


    /**
     * Hides the soft keyboard using the coordinator layout's window token.
     */
    private fun hideKeyboard() {
        // Get the InputMethodManager
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Hide the soft keyboard
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }


    /**
     * Every activity started from here slides up over this one, which stays in place.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        this.overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Each finish, including those from finishedPressed and onDestroy, plays the slide-down exit.
     */
    override fun finish() {
        super.finish()
        this.overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a real destroy, as opposed to a configuration change, finish is called so the exit
        // path runs.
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
