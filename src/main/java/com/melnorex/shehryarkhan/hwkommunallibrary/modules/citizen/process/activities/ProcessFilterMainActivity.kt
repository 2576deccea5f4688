/*
 * Shows a search field for filtering process items and reports the resulting items URL back
 * through NotificationCenter. The launching intent supplies a dashboard item and a base URL. The
 * unfiltered URL comes from AppConfig.processItemsUrl(baseUrl); finishing, submitting or going
 * back appends an encoded full-text parameter when the query is not blank. The URL and an active
 * flag are posted as ProcessFilterUrlPass before the activity closes with a slide-down animation.
 * The query text is shared state: the query listener writes it, finishedPressed reads it, and
 * onPause saves it so the next onCreate can restore it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.activities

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

/**
 * Needs the extras PROCESS_FILTER_DASHBOARD_ITEM and PROCESS_FILTER_BASE_URL, because initView
 * casts both to non-null types.
 */
class ProcessFilterMainActivity : BaseActivityOrientation(){

    private lateinit var searchBarView: SearchView
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchTitleTextView: TextView
    private lateinit var searchBottomTextView: TextView
    private val mainConfig = MainConfig()

    private lateinit var sharedPreference: SharedPreference
    private val config = AppConfig()
    private val helper = HelperDate()
    private var setQueryCalled: Boolean = false

    //dashboardItemProcess
    private var dashboardItem: DashboardEntity? = null



    //filterUrl
    private var searchBarTextString: String = ""
    /**
     * Holds "volltext=" plus the encoded query between finishedPressed and jsonUrlPrepare, and is
     * emptied by clearElements.
     */
    private var combinedSearchText: String = ""
    /**
     * Starts as the unfiltered items URL; jsonUrlPrepare appends to this field in place, and
     * clearElements rebuilds it from baseUrl.
     */
    private var filterUrl: String = ""
    private var baseUrl: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.process_filter_main_activity)
        initView()

        //call SharePreference
        sharedPreference = SharedPreference(this)
        // Runs after initView has attached the query listener, so restoring the saved text reaches
        // onQueryTextChange, which updates searchBarTextString and the reset button.
        if (sharedPreference.getValueString(PROCESS_SEARCH_TEXT) !=null){
            Timber.logMessage("sharedPreferenceI","sharedNotAmNull")
            val sharedString = sharedPreference.getValueString(PROCESS_SEARCH_TEXT)!!
            searchBarView.setQuery(sharedString,false)
        }
        else{
            Timber.logMessage("sharedPreferenceI","errrorfNullll")
        }

    }

    private fun initView(){
        val toolbar = findViewById<Toolbar>(R.id.process_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.process_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.process_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.process_toolbar_title_textView)
        searchBarView = findViewById(R.id.process_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.process_filter_coordinator_layout)
        searchTitleTextView = findViewById(R.id.process_filter_search_view_title_textView)
        searchBottomTextView = findViewById(R.id.process_filter_recycler_view_footer_textView)


        //getExtrasFromIntent
        val intent: Intent = intent
        val bundle: Bundle? = intent.extras
        // Without extras, or without this key, the cast of null to the non-null DashboardEntity
        // throws; the base URL cast below fails the same way.
        dashboardItem =  (if (bundle != null){bundle["PROCESS_FILTER_DASHBOARD_ITEM"]}else {null}) as DashboardEntity

        Timber.logMessage("dashboardItemURLprocessFi",dashboardItem!!.url.toString())
        val baseUrlIntent: Intent = intent
        val baseUrlBundle: Bundle? = baseUrlIntent.extras
        baseUrl = (if (baseUrlBundle != null){baseUrlBundle["PROCESS_FILTER_BASE_URL"]}else{null}) as String
        // Every filtered URL is built on top of this unfiltered one.
        filterUrl = AppConfig().processItemsUrl(baseUrl)

        Timber.logMessage("fffvprocessFilte",baseUrl)
        Timber.logMessage("fffvSfilterUrl",filterUrl)



        //responsible for onOpen of this activity
        searchBarView.isIconified = false
        searchBarView.requestFocus()


        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.process_filter_coordinator_layout)
        // Returning true consumes every touch that reaches the coordinator layout itself.
        coordinatorLayout.setOnTouchListener(View.OnTouchListener { v, event ->
            Timber.logMessage("TimberOut","hbvurebeiufc")
            true})

        setSupportActionBar(toolbar)
        if (supportActionBar != null){
            setSupportActionBar(toolbar) }

        toolbar.setNavigationOnClickListener {
            this.onBackPressed()
        }

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.setTitle("")
        }



        //textSizes
        finishToolBarTextView.textSize = 17f
        resetToolBarTextView.textSize = 17f
        titleToolBarTextView.textSize = 18f
        // Stays hidden until onQueryTextChange sees a non-blank query.
        resetToolBarTextView.visibility = View.GONE

        //Process Tint
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.processTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.processTintColor))



        //onClick
        toolbar.setNavigationOnClickListener{
            this.onBackPressed()
        }

        val upArrow = toolbar.navigationIcon
        upArrow?.setColorFilter(Color.parseColor(GlobalApplication.processTintColor), PorterDuff.Mode.SRC_ATOP)

        //Searchview
        val searchPlateId: Int = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlateView: View? = searchBarView.findViewById(searchPlateId)

        if (searchPlateView != null) {
            searchPlateView.setBackgroundColor(Color.TRANSPARENT)
        }

        val searchCrossId: Int = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val crossIconImage: ImageView? = searchBarView.findViewById(searchCrossId)
        crossIconImage?.setColorFilter(Color.parseColor(GlobalApplication.processTintColor))

        val searchEditTextId: Int = searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchTextView = searchBarView.findViewById(searchEditTextId) as TextView?
        if (searchTextView != null) {
            searchTextView.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))
        }

        //OnClicks
        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }
        resetToolBarTextView.setOnClickListener{
            resetPressed()
        }
        // Tapping the title or the footer drops focus and hides the keyboard without changing the
        // query.
        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }
        searchBottomTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }

        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut","onQueryTextSubmit")
                // Submitting ends the screen at once, using the same result as the finish button.
                finishedPressed()
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut","onQueryTextChange   $newText")
                    searchBarTextString = newText
                // Only an empty string and a single space count as blank, so a query of two spaces
                // still shows the reset button.
                if (newText != "" && newText != " "){
                    resetToolBarTextView.visibility = View.VISIBLE
                }else {
                    resetToolBarTextView.visibility = View.GONE
                }
                return false
            }

        })

    }


    /**
     * The base class handles the back press first; finishedPressed then posts the result and
     * finishes.
     */
    override fun onBackPressed(){
        super.onBackPressed()
        Timber.logMessage("back","pressed")
        finishedPressed()
    }


    /**
     * Example: with filterUrl U and query "a b", the combined text is "volltext=a%20b" and the
     * posted URL is "U&volltext=a%20b" with active state "true". A blank query posts U unchanged
     * with "false".
     */
    private fun finishedPressed(){
        val hashMap = HashMap<String,String>()
        if (searchBarTextString !="" && searchBarTextString !=" "){

            combinedSearchText = "volltext=" + Uri.encode(searchBarTextString)
            Timber.logMessage("TimberOut","combinedIcombinedSearchText$combinedSearchText")

            hashMap[PROCESS_FILTER_URL_PASS] = jsonUrlPrepare()
            hashMap[PROCESS_FILTER_ACTIVE_STATE] = "true"

        }
        else {
            hashMap[PROCESS_FILTER_URL_PASS] = filterUrl
            hashMap[PROCESS_FILTER_ACTIVE_STATE] = "false"
        }

        // The result is posted before finish so that listeners get the URL while the activity is
        // closing.
        NotificationCenter.postNotification(this,NotificationType.ProcessFilterUrlPass,hashMap)
        this.finish()

    }

    private fun resetPressed(){
        // Clearing the query also passes through onQueryTextChange, which sets searchBarTextString
        // to empty.
        searchBarView.setQuery("",true)
        searchBarTextString = ""
        val runnable = Runnable {
            resetToolBarTextView.visibility = View.GONE
        }
        // The Handler is bound to the main looper here, so the reset button is hidden on the UI
        // thread 400 ms later.
        Handler().postDelayed(runnable, 400)

        clearElements()
    }

    /**
     * Rebuilds the unfiltered URL, which discards any appended volltext parameter. It posts an
     * inactive filter without closing the screen, then reopens the search field for typing.
     */
    private fun clearElements(){

        combinedSearchText = ""
        filterUrl = config.processItemsUrl(baseUrl)
        Timber.logMessage("filterUrlclearElements",filterUrl)
        val hashMap = HashMap<String,String>()
        hashMap[PROCESS_FILTER_URL_PASS] = filterUrl
        hashMap[PROCESS_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(this,NotificationType.ProcessFilterUrlPass,hashMap)

        searchBarView.isIconified = false
        searchBarView.requestFocus()
    }



    /**
     * Appends only when combinedSearchText is set; with an empty value it returns filterUrl
     * unchanged.
     */
    private fun jsonUrlPrepare(): String{
        if (!combinedSearchText.isEmpty()){
            filterUrl += "&$combinedSearchText"
        }
        return filterUrl
    }
    private fun hideKeyboard() {
        // Uses the coordinator's window token, so the keyboard is hidden for the whole window
        // rather than for one field.
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow((mainCoordinatorLayout).windowToken,0)
    }

    override fun onPause(){
        super.onPause()
        Timber.logMessage("TimberOut","onPause"  )

        // Saved on every pause, including "" after a reset, so the next onCreate restores exactly
        // the last query.
        sharedPreference.save(PROCESS_SEARCH_TEXT,searchBarTextString)

    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // Every activity started from here slides up while this one stays in place.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        // Closing plays the slide-down exit animation.
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the destroy is not caused by a configuration change such as rotation, finish also
        // runs here.
        if (!isChangingConfigurations) {
            this.finish()
        }
        Timber.logMessage("TimberOut","on destroy"  )
    }
    override fun onResume(){
        super.onResume()
        Timber.logMessage("TimberOut","on onResume"  )

    }
    companion object{
        /**
         * Keys of the map posted with ProcessFilterUrlPass; PROCESS_SEARCH_TEXT is the
         * shared-preference key for the saved query.
         */
        const val PROCESS_FILTER_URL_PASS = "PROCESS_FILTER_URL_PASS"
        const val PROCESS_FILTER_ACTIVE_STATE = "PROCESS_FILTER_ACTIVE_STATE"
        const val PROCESS_SEARCH_TEXT = "PROCESS_SEARCH_TEXT"

    }
}
