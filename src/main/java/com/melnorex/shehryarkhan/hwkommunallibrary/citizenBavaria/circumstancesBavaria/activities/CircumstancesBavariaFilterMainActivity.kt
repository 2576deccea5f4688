/*
 * Shows a filter screen with a search field and three checkboxes, builds a filter URL from them,
 * posts it through NotificationCenter and closes. The base URL comes in as an intent extra, and
 * AppConfig turns it into the unfiltered filterUrl. finishedPressed adds an encoded full-text
 * parameter and one option parameter for each ticked box. After any change to the text or the
 * boxes, the reset button is recomputed: it is visible when the text is neither empty nor a single
 * space, or when any box is ticked. onPause saves the text and box states, the next onCreate reads
 * them back, and resetPressed clears everything and posts the unfiltered URL.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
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

import java.net.URLEncoder

/**
 * Needs the intent extras CIRCUMSTANCES_FILTER_DASHBOARD_ITEM and CIRCUMSTANCES_FILTER_BASE_URL.
 * initView casts both to non-null types, so the screen cannot open without them.
 */
class CircumstancesBavariaFilterMainActivity : BaseActivityOrientation() {

    // App specific main config values
    private val mainConfig = MainConfig()
    /**
     * Used by clearElements to rebuild the unfiltered URL from baseUrl; mainConfig supplies the
     * search hint colour.
     */
    private val config = AppConfig()
    private val helper = HelperDate()
    // View
    private lateinit var finishToolBarTextView : Button
    private lateinit var resetToolBarTextView : Button
    private lateinit var titleToolBarTextView : TextView
    private lateinit var searchBarView : SearchView
    private lateinit var mainCoordinatorLayout : CoordinatorLayout
    private lateinit var searchTitleTextView : TextView
    private lateinit var searchBottomTextView : TextView
    private lateinit var onlineCheckBox : CheckBox
    private lateinit var onlineCheckBoxTwo : CheckBox
    private lateinit var onlineCheckBoxThree : CheckBox
    // main Activity View
    private var dashboardItem : DashboardEntity? = null
    private var setQueryCalled = false
    /**
     * Holds the current search text. onQueryTextChange keeps it up to date, and the reset rule,
     * finishedPressed and onPause all read this field rather than asking the SearchView.
     */
    private var searchBarTextString : String = ""
    /**
     * The query fragment that finishedPressed builds, for example "&volltext=a+b&option1=1".
     * clearElements sets it back to empty.
     */
    private var combinedSearchText : String = ""
    /**
     * Starts as the unfiltered list URL from AppConfig. jsonUrlPrepare adds combinedSearchText to
     * it and stores the result here.
     */
    private var filterUrl : String = ""
    private var baseUrl : String = ""
    /**
     * The parameter for the first box: "&option1=1" while ticked. finishedPressed adds it to the
     * URL only while the box is ticked.
     */
    private var checkedParam  = ""
    private var checkedParamTwo = ""
    private var checkedParamThree = ""


    // Text String Values
    private var trueText = "true"
    private var falseText = "false"

    // Shared Preference
    private lateinit var sharedPreference : SharedPreference


    /** -----------------------------------------------------------------------------------
        MARK:   - Override
        ----------------------------------------------------------------------------------- */


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circumstances_bavaria_filter_main_activity)
        initView()

        // Shared Preference for restoring search text
        sharedPreference = SharedPreference(this)
        // getValueString gives null when nothing has been saved yet, as on the very first open;
        // the search field then stays empty.
        val sharedSearchText  = sharedPreference.getValueString(CIRCUMSTANCES_SEARCH_TEXT)
        if (sharedSearchText != null) {
            Timber.logMessage("sharedPreferenceI", "sharedNotAmNull")
            val sharedSearchText  = sharedPreference.getValueString(CIRCUMSTANCES_SEARCH_TEXT)!!
            // setQuery triggers the query listener that initView registered, so
            // searchBarTextString already holds the restored text before the checkbox blocks below
            // read it. Passing false keeps it from submitting.
            searchBarView.setQuery(sharedSearchText, false)


        } else {
            Timber.logMessage("sharedPreferenceI", "errrorfNullll")
        }

        // Shared Preference for restoring checkbox data
        val sharedCheckStatus = sharedPreference.getValueString(CIRCUMSTANCES_FILTER_CHECKBOX)
        // Box states are stored as "true"/"false" strings. Setting isChecked in code does not run
        // the click listeners, so restoring a box does not save it again.
        if (sharedCheckStatus != null){
            Timber.logMessage("sharedCheckbox", "CheckNotAmNull")
            val checkBoxStatus = sharedPreference.getValueString(CIRCUMSTANCES_FILTER_CHECKBOX).toBoolean()
            onlineCheckBox.isChecked = checkBoxStatus
            // A ticked box sets its parameter and shows reset. For an unticked box, reset shows
            // only if the restored text is something other than empty or a single space, or an
            // earlier box is ticked.
            if (checkBoxStatus == true){
                checkedParam = "&option1=1"
                resetToolBarTextView.visibility = View.VISIBLE
            } else {
                checkedParam = ""
                Timber.logMessage("cheMeSearchTex", searchBarTextString.toString())
                if (searchBarTextString != "" && searchBarTextString != " ") {
                    resetToolBarTextView.visibility = View.VISIBLE
                } else {
                    if (onlineCheckBox.isChecked != false){
                        resetToolBarTextView.visibility = View.VISIBLE
                    } else {
                        resetToolBarTextView.visibility = View.GONE
                    }
                }
            }

        } else {
            // With no saved state, the box keeps its layout default and its parameter stays empty.
            checkedParam = ""
            Timber.logMessage("sharedXchekd", "errrorfNullll")
        }

        val sharedCheckStatusTwo = sharedPreference.getValueString(CIRCUMSTANCES_FILTER_CHECKBOX_TWO)
        if (sharedCheckStatusTwo != null){
            Timber.logMessage("sharedCheckbox", "CheckNotAmNullTwo")
            val checkBoxStatusTwo = sharedPreference.getValueString(CIRCUMSTANCES_FILTER_CHECKBOX_TWO).toBoolean()
            onlineCheckBoxTwo.isChecked = checkBoxStatusTwo
            if (checkBoxStatusTwo == true){
                checkedParamTwo = "&option2=1"
                resetToolBarTextView.visibility = View.VISIBLE
            } else {
                checkedParamTwo = ""
                Timber.logMessage("cheMeSearchTex", searchBarTextString.toString())
                if (searchBarTextString != "" && searchBarTextString != " ") {
                    resetToolBarTextView.visibility = View.VISIBLE
                } else {
                    // Each block checks only the boxes restored up to that point. The last block
                    // that runs sets the final visibility, and only the third block checks all
                    // three.
                    if (onlineCheckBox.isChecked != false || onlineCheckBoxTwo.isChecked != false){
                        resetToolBarTextView.visibility = View.VISIBLE
                    } else {
                        resetToolBarTextView.visibility = View.GONE
                    }
                }
            }

        } else {
            checkedParamTwo = ""
            Timber.logMessage("sharedXchekd", "errrorfNullllTwo")
        }


        // Same restore pattern for the third box; its else branch is the one that considers all
        // three boxes.
        val sharedCheckStatusThree = sharedPreference.getValueString(CIRCUMSTANCES_FILTER_CHECKBOX_THREE)
        if (sharedCheckStatusThree != null){
            Timber.logMessage("sharedCheckbox", "CheckNotAmNullThree")
            val checkBoxStatusThree = sharedPreference.getValueString(CIRCUMSTANCES_FILTER_CHECKBOX_THREE).toBoolean()
            onlineCheckBoxThree.isChecked = checkBoxStatusThree
            if (checkBoxStatusThree == true){
                checkedParamThree = "&option3=1"
                resetToolBarTextView.visibility = View.VISIBLE
            } else {
                checkedParamThree = ""
                Timber.logMessage("cheMeSearchTex", searchBarTextString.toString())
                if (searchBarTextString != "" && searchBarTextString != " ") {
                    resetToolBarTextView.visibility = View.VISIBLE
                } else {
                    if (onlineCheckBox.isChecked != false || onlineCheckBoxTwo.isChecked != false || onlineCheckBoxThree.isChecked != false){
                        resetToolBarTextView.visibility = View.VISIBLE
                    } else {
                        resetToolBarTextView.visibility = View.GONE
                    }
                }
            }
        } else {
            checkedParamThree = ""
            Timber.logMessage("sharedXchekd", "errrorfNullllThree")
        }





    }



    /** -----------------------------------------------------------------------------------
        MARK:   - Init
        ----------------------------------------------------------------------------------- */


    private fun initView(){

        // Instantiate the toolbar from the XML resource
        val toolbar = findViewById<Toolbar>(R.id.circumstances_bavaria_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.circumstances_bavaria_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.circumstances_bavaria_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.circumstances_bavaria_toolbar_title_textView)
        searchBarView = findViewById(R.id.circumstances_bavaria_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.circumstances_bavaria_filter_coordinator_layout)
        searchTitleTextView = findViewById(R.id.circumstances_bavaria_filter_search_view_title_textView)
        searchBottomTextView = findViewById(R.id.circumstances_bavaria_filter_recycler_view_footer_textView)
        onlineCheckBox = findViewById(R.id.circumstances_bavaria_filter_online_checkBox)
        onlineCheckBoxTwo = findViewById(R.id.circumstances_bavaria_filter_category_two_checkBox)
        onlineCheckBoxThree = findViewById(R.id.circumstances_bavaria_filter_category_three_checkBox)

        // Intent
        dashboardItem = intent.extras?.get("CIRCUMSTANCES_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("dashboardItemURLCircumstancesFi", dashboardItem!!.url.toString())

        baseUrl = intent.extras?.get("CIRCUMSTANCES_FILTER_BASE_URL") as String
        // Every URL this screen posts starts from this value; clearElements recomputes it the same
        // way from baseUrl.
        filterUrl = AppConfig().circumstancesFilterItemsUrl(baseUrl)

        Timber.logMessage("fffvCircumstancesFilte" , baseUrl)
        Timber.logMessage("fffvSfilterUrl" , filterUrl)

        // Expands and focuses the SearchView so the user can type straight away.
        searchBarView.setIconified(false)
        searchBarView.requestFocus()

        // Returning true consumes touches that land on the coordinator layout itself, so they go
        // no further.
        mainCoordinatorLayout.setOnTouchListener{ v, event ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")
            true
        }

        // Set the toolbar as the actionbar
        setSupportActionBar(toolbar)

        if (supportActionBar != null){
            setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        setSupportActionBar(toolbar)
        // back button and other title stuff
        val actionBar = supportActionBar
        if (actionBar != null){
            setSupportActionBar(toolbar)
            // Change Title and Subtitle color
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            // An empty action bar title, so the toolbar shows no default title text.
            actionBar!!.title = ""
        }

        // Setting up Custom Text Sizes
        finishToolBarTextView.textSize  = 17F
        resetToolBarTextView.textSize   = 17F
        titleToolBarTextView.textSize   = 18F

        // Hide/Show Reset Button
        resetToolBarTextView.visibility = View.GONE

        // Change Color
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.circumstancesTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.circumstancesTintColor))

        // Setting Toolbar Items Click Evenet
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Changing Back Image Color
        val upArrow = toolbar.getNavigationIcon()
        if (upArrow != null) {
            upArrow!!.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        // Changing Checkbox Colors
        onlineCheckBox.buttonTintList = ColorStateList.valueOf(Color.parseColor(GlobalApplication.circumstancesTintColor))
        onlineCheckBoxTwo.buttonTintList = ColorStateList.valueOf(Color.parseColor(GlobalApplication.circumstancesTintColor))
        onlineCheckBoxThree.buttonTintList = ColorStateList.valueOf(Color.parseColor(GlobalApplication.circumstancesTintColor))

        // Work with tick
        onlineCheckBox.setOnClickListener { v ->
            val checked = (v as CompoundButton).isChecked
            if (checked) {
                Timber.logMessage("filter", "Checked")
                checkedParam = "&option1=1"
                sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX, trueText)
            } else {
                Timber.logMessage("filter", "UnChecked")
                sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX, falseText)
                checkedParam = "&option1=0"
            }

            Timber.logMessage("cheMe", searchBarTextString.toString())
            // Reset is hidden only when the text is empty or a single space and none of the three
            // boxes is ticked; otherwise it shows.
            if (searchBarTextString == "" || searchBarTextString == " ") {
                if (v.isChecked == false && onlineCheckBoxTwo.isChecked == false && onlineCheckBoxThree.isChecked == false) {
                    Timber.logMessage("resetTool", "VisiböeGone")
                    resetToolBarTextView.visibility = View.GONE
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }


        // Work with tick two
        onlineCheckBoxTwo.setOnClickListener { v ->
            val checked = (v as CompoundButton).isChecked
            if (checked) {
                Timber.logMessage("filter", "CheckedTwo")
                checkedParamTwo = "&option2=1"
                sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX_TWO, trueText)
            } else {
                Timber.logMessage("filter", "UnCheckedTwo")
                sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX_TWO, falseText)
                checkedParamTwo = "&option2=0"
            }

            Timber.logMessage("cheMe", searchBarTextString.toString())
            if (searchBarTextString == "" || searchBarTextString == " ") {
                if (onlineCheckBox.isChecked == false && v.isChecked == false && onlineCheckBoxThree.isChecked == false) {
                    Timber.logMessage("resetTool", "VisiböeGone")
                    resetToolBarTextView.visibility = View.GONE
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }


        }

        // Work with tick three
        onlineCheckBoxThree.setOnClickListener { v ->
            val checked = (v as CompoundButton).isChecked
            if (checked) {
                Timber.logMessage("filter", "CheckedThree")
                checkedParamThree = "&option3=1"
                sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX_THREE, trueText)
            } else {
                Timber.logMessage("filter", "UnCheckedTwo")
                sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX_THREE, falseText)
                checkedParamThree = "&option3=0"
            }

            Timber.logMessage("cheMe", searchBarTextString.toString())
            if (searchBarTextString == "" || searchBarTextString == " ") {
                if (onlineCheckBox.isChecked == false && onlineCheckBoxTwo.isChecked == false && v.isChecked == false) {
                    Timber.logMessage("resetTool", "VisiböeGone")
                    resetToolBarTextView.visibility = View.GONE
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }

        }

        // Search Bar Background
        val id: Int = searchBarView.getContext().getResources().getIdentifier("android:id/search_plate", null, null)
        val searchViewBackground = searchBarView.findViewById<View>(id)
        searchViewBackground?.setBackgroundColor(Color.TRANSPARENT)

        // Change color of the cross icon
        val closeButtonId = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeImage = searchBarView.findViewById<ImageView>(closeButtonId)
        closeImage?.setColorFilter(Color.parseColor(GlobalApplication.circumstancesTintColor)) // Tints the image to the selected color

        // Change Search Bar Hint Color
        val searchTextId = searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val mSearchTextView = searchBarView.findViewById<TextView>(searchTextId)
        // The hint colour comes from MainConfig rather than the tint colour used elsewhere.
        mSearchTextView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

        // Finished Button Pressed
        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }

        // Reset Button
        resetToolBarTextView.setOnClickListener {

            resetPressed()

        }

        // Tapping the title or the footer takes focus away from the search field and hides the
        // keyboard.
        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus() // clear focus from SearchView
            hideKeyboard()
        }

        searchBottomTextView.setOnClickListener {
            searchBarView.clearFocus() // clear focus from SearchView
            hideKeyboard()
        }



        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting the query applies the filter and closes the screen, as the finish button
            // does. Returning false leaves the SearchView's own submit handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                finishedPressed()


                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextChange   " + newText)

                // Runs on every edit, including the setQuery calls in onCreate and resetPressed,
                // so the field and the visible text stay in step.
                searchBarTextString = newText

                if (newText == "" || newText == " ") {
                    if (onlineCheckBox.isChecked == false && onlineCheckBoxTwo.isChecked == false && onlineCheckBoxThree.isChecked == false) {
                        resetToolBarTextView.visibility = View.GONE
                    } else {
                        resetToolBarTextView.visibility = View.VISIBLE
                    }
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }

                return false

            }

        })

    }


    /** -----------------------------------------------------------------------------------
        MARK:   - Main Functions
        ----------------------------------------------------------------------------------- */

    override fun onBackPressed() {
        // The default back handling runs first. finishedPressed then posts the current filter, so
        // leaving with back applies the filter just as the finish button does.
        super.onBackPressed()
        Timber.logMessage("back", "pressed")
        finishedPressed()


    }

    /**
     * Posts a map with two keys, the URL and whether any filter is active ("true" or "false"),
     * then closes. If the text is empty or a single space and no box is ticked, it sends the plain
     * filterUrl marked inactive.
     */
    private fun finishedPressed(){

        val hashMap = HashMap<String, String>()
        if (searchBarTextString == "" || searchBarTextString == " ") {
            if (onlineCheckBox.isChecked == false && onlineCheckBoxTwo.isChecked == false && onlineCheckBoxThree.isChecked == false) {
                Timber.logMessage("NothingXhanged", "NothingXhanged")
                hashMap[CIRCUMSTANCES_FILTER_URL_PASS] = filterUrl
                hashMap[CIRCUMSTANCES_FILTER_ACTIVE_STATE] = false.toString()
                NotificationCenter.postNotification(this, NotificationType.CircumstancesFilterUrlPass, hashMap)
                finish()
                return
            }
        }
        // Full text search
        if (searchBarTextString.length > 0){
            combinedSearchText = "&volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")
            Timber.logMessage("CheckOnlineTextInside", "bothActive")
        }
        // Checkboxes
        if (onlineCheckBox.isChecked){
            Timber.logMessage("CheckOnlineCheck", "CheckActiveOne: " + checkedParam)
            combinedSearchText = combinedSearchText + checkedParam
        }
        if (onlineCheckBoxTwo.isChecked){
            Timber.logMessage("CheckOnlineCheck", "CheckActiveTwo: " + checkedParamTwo)
            combinedSearchText = combinedSearchText + checkedParamTwo
        }
        if (onlineCheckBoxThree.isChecked){
            Timber.logMessage("CheckOnlineCheck", "CheckActiveThree: " + checkedParamThree)
            combinedSearchText = combinedSearchText + checkedParamThree
        }


        Timber.logMessage("fullFilterZZ", "D: " + combinedSearchText)
        // jsonUrlPrepare joins filterUrl and combinedSearchText, for example
        // "<filterUrl>&option2=1".
        val url = jsonUrlPrepare()

        hashMap[CIRCUMSTANCES_FILTER_URL_PASS] = url
        hashMap[CIRCUMSTANCES_FILTER_ACTIVE_STATE] = true.toString()
        NotificationCenter.postNotification(this, NotificationType.CircumstancesFilterUrlPass, hashMap)
        finish()
    }

    /**
     * Clears the text and all three boxes, both on screen and in the fields, then posts the
     * unfiltered URL and keeps the screen open. Setting isChecked in code saves no preferences;
     * onPause writes the cleared state later.
     */
    private fun resetPressed(){

        searchBarView.setQuery("", true)
        searchBarTextString = ""
        checkedParam  = ""
        onlineCheckBox.isChecked = false
        checkedParamTwo = ""
        onlineCheckBoxTwo.isChecked = false
        checkedParamThree = ""
        onlineCheckBoxThree.isChecked = false
        // setQuery above triggers onQueryTextChange while boxes may still be ticked, which makes
        // reset visible again. This post, 400 ms later, hides it after those updates. A
        // no-argument Handler uses the current thread's looper, here the main thread.
        Handler().postDelayed({
            // Code to be executed after the delay
            resetToolBarTextView.visibility = View.GONE
        }, 400)
        clearElements()

    }

    /**
     * Empties the query fragment and rebuilds filterUrl from baseUrl, dropping any parameters
     * added earlier. It then posts that URL marked inactive and puts focus back on the search
     * field.
     */
    private fun clearElements(){

        combinedSearchText = ""
        filterUrl = config.circumstancesFilterItemsUrl(baseUrl)
        Timber.logMessage("filterUrlclearElements", filterUrl)
        val hashMap = HashMap<String, String>()
        hashMap[CIRCUMSTANCES_FILTER_URL_PASS] = filterUrl
        hashMap[CIRCUMSTANCES_FILTER_ACTIVE_STATE] = false.toString()
        NotificationCenter.postNotification(this, NotificationType.CircumstancesFilterUrlPass, hashMap)
        searchBarView.setIconified(false)
        searchBarView.requestFocus()



    }

    /**
     * Returns filterUrl with combinedSearchText added and stores the result back in filterUrl.
     * With an empty fragment, filterUrl is returned unchanged.
     */
    private fun jsonUrlPrepare() : String{

        if (combinedSearchText.length > 0){
            filterUrl = filterUrl + combinedSearchText
            return filterUrl
        } else {
            return filterUrl
        }


    }

    private fun hideKeyboard(){
        // Hiding the keyboard needs a window token; the coordinator layout's token identifies this
        // activity's window.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }


    /** -----------------------------------------------------------------------------------
        MARK:   - WillPause
        ----------------------------------------------------------------------------------- */


    override fun onPause() {
        // Saves the text and box states on every pause, including the one on the way out, so the
        // next onCreate restores them.
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        //CACHING START
        // Search Bar
        sharedPreference.save(CIRCUMSTANCES_SEARCH_TEXT, searchBarTextString)
        // Checkboxes
        val checkStateSave = onlineCheckBox.isChecked.toString()
        Timber.logMessage("stateSaveChec", checkStateSave)
        sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX, checkStateSave)
        val checkStateTwoSave = onlineCheckBoxTwo.isChecked.toString()
        Timber.logMessage("stateSaveChecTwo", checkStateTwoSave)
        sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX_TWO, checkStateTwoSave)
        val checkStateThreeSave = onlineCheckBoxThree.isChecked.toString()
        Timber.logMessage("stateSaveChecThree", checkStateThreeSave)
        sharedPreference.save(CIRCUMSTANCES_FILTER_CHECKBOX_THREE, checkStateThreeSave)

        //CACHING END
    }

    /**
     * Every activity started from here slides up while this one stays in place.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Every exit slides this screen down, whichever path calls finish.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }


    /** -----------------------------------------------------------------------------------
        MARK:   - Did Destroy / Resume
        ----------------------------------------------------------------------------------- */


    override fun onDestroy() {
        super.onDestroy()
        // isChangingConfigurations is true during recreation, such as a rotation; finish is called
        // only when the destroy is not a recreation.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "on destroy")
    }

    override fun onResume() {
        super.onResume()
        Timber.logMessage("TimberOut", "on onResume")

    }

    /**
     * Keys for the notification map (URL_PASS, ACTIVE_STATE) and for shared preferences (the
     * search text and three box states). The receiver of CircumstancesFilterUrlPass must read the
     * same two map keys.
     */
    companion object {
        const val CIRCUMSTANCES_FILTER_URL_PASS = "CIRCUMSTANCES_FILTER_URL_PASS"
        const val CIRCUMSTANCES_FILTER_ACTIVE_STATE = "CIRCUMSTANCES_FILTER_ACTIVE_STATE"
        const val CIRCUMSTANCES_SEARCH_TEXT = "CIRCUMSTANCES_SEARCH_TEXT"
        const val CIRCUMSTANCES_FILTER_CHECKBOX = "CIRCUMSTANCES_FILTER_CHECKBOX"
        const val CIRCUMSTANCES_FILTER_CHECKBOX_TWO = "CIRCUMSTANCES_FILTER_CHECKBOX_TWO"
        const val CIRCUMSTANCES_FILTER_CHECKBOX_THREE = "CIRCUMSTANCES_FILTER_CHECKBOX_THREE"
    }




}
