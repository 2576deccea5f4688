/*
 * Runs a full-screen filter for the second geo map: category items from the intent appear as a
 * checkable list beside a free-text search box. The result is published through NotificationCenter
 * as a marker URL plus an active flag. On open, the checks and search text saved in onPause on the
 * previous visit are restored. Saved items are matched by id to mark the intent items and are also
 * seeded into the adapter's checkedItems, and the saved text is replayed into the search view.
 * searchBarTextString and checkedItemsFromViewCount track the current input and decide whether
 * Reset shows and when an inactive filter is posted. Finish or back posts the built URL and
 * closes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import java.net.URLEncoder

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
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

class GeoMapIIFilterActivity : BaseActivityOrientation() {

    private val mainConfig = MainConfig()
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var searchBarView: SearchView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var filterItemsRecyclerView: RecyclerView

    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView : TextView

    private val config = AppConfig()
    private val helper = HelperDate()




    private lateinit var sharedPreference: SharedPreference
    private lateinit var geoMapIIFilterItemsAdapter: GeoMapIIFilterItemsListAdapter

    private var geoMapIIFilterItems : MutableList<GeoMapIIFilterSelectedDataModel?> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_ii_filter_activity)

       initView()

        sharedPreference = SharedPreference(this)

        // Runs after initView, so the query listener already exists: setQuery fires
        // onQueryTextChange, which fills searchBarTextString and updates Reset's visibility from
        // the restored text.
        if(sharedPreference.getValueString("GEOMAPII_SEARCH_TEXT")!=null){
            Timber.logMessage("TimberOut", "sharedPreference")
            searchBarView.setQuery(sharedPreference.getValueString("GEOMAPII_SEARCH_TEXT")!!, true)
        }
        else{
            Timber.logMessage("TimberOut", "errrorf nullll")
        }
    }

    private fun initView(){
        val toolBar: Toolbar = findViewById(R.id.geo_map_ii_filter_toolbar)

        finishToolBarTextView = findViewById(R.id.geo_map_ii_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.geo_map_ii_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.geo_map_ii_toolbar_title_textView)
        searchBarView = findViewById(R.id.geo_map_ii_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.geo_map_ii_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.geo_map_ii_filter_recyclerView)

        searchTitleTextView = findViewById(R.id.geo_map_ii_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.geo_map_ii_filter_list_view_title_textView)

        // All three extras must be present: casting a missing (null) extra to a non-null type
        // throws, so callers have to supply the items, dashboard entity and base URL.
        this.geoMapIIFilterItems = this.intent.extras?.get("GEOMAPII_FILTER_ITEMS")
                as MutableList<GeoMapIIFilterSelectedDataModel?>
        this.dashboardItem = this.intent.extras?.get("GEOMAPI_FILTER_DASHBOARD_ITEM") as DashboardEntity
        this.baseUrl = this.intent.extras?.get("GEOMAPII_FILTER_BASE_URL") as String

        Timber.logMessage("TimberOut","fffvv geo_map_iiFilterItems"+getArrayList(GEOMAPII_FILTER_MODEL_ITEMS))
        // When nothing was saved, getArrayList returns this same field, so the list stays the
        // empty one it started as.
        retrieveGeoMapIISelectedItems = getArrayList(GEOMAPII_FILTER_MODEL_ITEMS)
        // Unfiltered marker URL; finishedPressed appends the category and text parameters to it,
        // and the inactive notifications send it unchanged.
        filterMarkerUrl = AppConfig().geoMapIIMarkersUrl(baseUrl)
        // The count starts from the restored checks, so Reset and the active state reflect the
        // previous visit before any tap.
        checkedItemsFromViewCount = retrieveGeoMapIISelectedItems.size

        for (index in 0 until retrieveGeoMapIISelectedItems.size){
            Timber.logMessage("TimberOut","retrieve       "+retrieveGeoMapIISelectedItems[index]?.isSelected+retrieveGeoMapIISelectedItems[index]!!.title)

            // Saved items are separate objects from the intent items, so they are matched by id,
            // and only the matching intent item is flagged for display.
            val match = geoMapIIFilterItems.firstOrNull{
                val selectedItem = retrieveGeoMapIISelectedItems[index]
                selectedItem != null && it!!.id == selectedItem.id
            }
            match?.isSelected = true
        }
        for (i in 0 until geoMapIIFilterItems.size){
            Timber.logMessage("TimberOut","config.geoMapIIFilterItemseeee"+(geoMapIIFilterItems[i]?.title?:"uijjjjj"))
        }


            // The screen opens with the search field unfocused and the keyboard hidden.
            searchBarView.clearFocus()
        val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken,0)



        findViewById<CoordinatorLayout>(R.id.geo_map_ii_filter_coordinator_layout).setOnTouchListener{ v:View, motionEvent:MotionEvent ->
            Timber.logMessage("TimberOut","hbvurebeiufc")
            // Returning true consumes every touch that reaches the coordinator layout itself.
            true
        }

        this.setSupportActionBar(toolBar)
        if (this.supportActionBar != null) {
            this.setSupportActionBar(toolBar)
        }
        toolBar.setNavigationOnClickListener {
            onBackPressed()
        }
        this.setSupportActionBar(toolBar)
        this.supportActionBar?.apply {

            this@GeoMapIIFilterActivity.setSupportActionBar(toolBar)
            toolBar.setTitleTextColor(Color.BLACK)
            toolBar.setSubtitleTextColor(Color.BLACK)
            this.title = ""
        }
        finishToolBarTextView.textSize =17f
        resetToolBarTextView.textSize =17f
        titleToolBarTextView.textSize =18f

        resetToolBarTextView.visibility = View.GONE

        // parseColor throws IllegalArgumentException if the configured tint is not a valid color
        // string.
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.geomapTwoTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.geomapTwoTintColor))



        toolBar.setNavigationOnClickListener(View.OnClickListener { v: View? ->
            onBackPressed()
        })
        val drawable = toolBar.getNavigationIcon()
        if (drawable != null) {
            drawable.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor),PorterDuff.Mode.SRC_ATOP)
        }


        // Internal SearchView parts are found by their framework resource names; the safe calls
        // skip styling when a part is not found.
        val searchPlateId = searchBarView.context.getResources().getIdentifier("android:id/search_plate", null, null)
        val searchPlateView = searchBarView.findViewById<View>(searchPlateId)
        searchPlateView?.setBackgroundColor(0)
        val id = searchBarView.context.getResources().getIdentifier("android:id/search_src_text", null, null)
        val textView = searchBarView.findViewById<TextView>(id)
        textView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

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
        recyclerViewTitleTextView.setOnClickListener {
            searchBarView.clearFocus()
            hideKeyboard()
        }
        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                searchBarView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {

                            Timber.logMessage("onQueryTextChange", newText)
                            searchBarTextString = newText

                            // Reset is shown whenever any text or any check exists. Example: zero
                            // checks and text "a" shows it, and clearing the text back to "" hides
                            // it.
                            if (checkedItemsFromViewCount == 0 && newText == "") {
                                resetToolBarTextView.visibility = View.GONE
                            }
                            else {
                                resetToolBarTextView.visibility = View.VISIBLE
                            }


                            // Returning false leaves the default SearchView handling in place.
                            return false



            }
        })

        val closeButtonId = searchBarView.context.resources
            .getIdentifier("android:id/search_close_btn", null, null)
        val closeButtonImage: ImageView = searchBarView.findViewById<View>(closeButtonId) as ImageView
        closeButtonImage.setColorFilter(Color.parseColor(GlobalApplication.geomapTwoTintColor))

        closeButtonImage.setOnClickListener{
            Timber.logMessage("TimberOut","closeButton")
            // Hidden first, but setQuery below fires onQueryTextChange, which shows Reset again if
            // checks still exist.
            resetToolBarTextView.visibility = View.GONE
            searchBarView.clearFocus()
            searchBarView.setQuery("",true)
            combinedSearchText = ""


            // With no checks left, clearing the text leaves no filter, so the inactive state is
            // posted at once.
            if (checkedItemsFromViewCount == 0) {
                clearElements()

            }

        }
        // Called after each check toggle. The count is reread from the adapter, and when both
        // checks and text are empty the inactive filter is posted immediately, without waiting for
        // Finish.
        geoMapIIFilterItemsAdapter = GeoMapIIFilterItemsListAdapter(this, geoMapIIFilterItems,dashboardItem){
            Timber.logMessage("TimberOut","listenerjjjj"+it.title)
            searchBarView.clearFocus()
            hideKeyboard()
            checkedItemsFromViewCount = geoMapIIFilterItemsAdapter.checkedItems.size
            Timber.logMessage("TimberOut","checkedItemsFromViewCount"+checkedItemsFromViewCount)

            if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                resetToolBarTextView.visibility = View.GONE
                Timber.logMessage("checkedItems zero", "searchBarTextString == empty ")
             clearElements()
            }
            else {
                resetToolBarTextView.visibility = View.VISIBLE

            }
        }

        // Seeds the adapter with the restored checks, so finishedPressed includes them even if the
        // user changes nothing.
        for (i in 0 until retrieveGeoMapIISelectedItems.size){
            Timber.logMessage("TimberOut","retrieve checkedItems      "+retrieveGeoMapIISelectedItems[i]?.isSelected+retrieveGeoMapIISelectedItems[i]!!.title)
            geoMapIIFilterItemsAdapter.checkedItems.add(retrieveGeoMapIISelectedItems[i])
        }

        // This listener only logs the position; selection is handled by the adapter callback
        // above.
        geoMapIIFilterItemsAdapter.setItemClickListener(GeoMapIIFilterItemClickListener())

        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = geoMapIIFilterItemsAdapter


    }
        /**
         * Mirrors the search field text and is kept current by onQueryTextChange.
         */
        private var searchBarTextString: String = ""
    /**
     * Number of checked items, taken from the adapter's checkedItems size.
     */
    private var checkedItemsFromViewCount: Int = 0
    override fun onBackPressed() {
        super.onBackPressed()
    // The current filter is posted on back as well, so leaving by back has the same effect as
    // tapping Finish.
    finishedPressed()
    }


    /**
     * With no text and no checks, the unfiltered marker URL is sent as inactive. Otherwise
     * "volltext=" is always appended, even with empty text. Example: base X, ids 3 and 7, text
     * "park" gives
     * "X&kategories[]=3&kategories[]=7&volltext=park". Ids only gives
     * "X&kategories[]=3&volltext=".
     */
    private fun finishedPressed() {
        val notificationMap =
            HashMap<String, String>()
        if (searchBarTextString == "" && checkedItemsFromViewCount == 0) {
            Timber.logMessage("search bar is empty", "checkedItemsFromViewCount is zero also ")

            notificationMap[GEOMAPII_FILTER_URL_PASS] = ""
            notificationMap[GEOMAPII_FILTER_MARKER_URL_PASS] =
                filterMarkerUrl
            notificationMap[GEOMAPII_FILTER_ACTIVE_STATE] = "false"
        } else {
            Timber.logMessage("search bar is not empty", "checkedItemsFromViewCount is not zero ")

            // The text is URL-encoded as UTF-8, so spaces and special characters are safe in the
            // query string.
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")
            // selectedIdsInString is emptied first, so ids from an earlier call do not stay.
            selectedIdsInString.clear()
            for (i in 0 until geoMapIIFilterItemsAdapter.checkedItems.size) {


                selectedIdsInString.add("kategories[]=" + geoMapIIFilterItemsAdapter.checkedItems[i]!!.id)
                Timber.logMessage("TimberOut", "selectedIdsInString$selectedIdsInString")

            }
            combinedIdsString = selectedIdsInString.joinToString("&")
            Timber.logMessage("TimberOut", "combinedIdsString$combinedIdsString")

            filterMarkerUrl = config.geoMapIIMarkersUrl(baseUrl)
            notificationMap[GEOMAPII_FILTER_URL_PASS] = ""
            // jsonMarkerUrlPrepare appends the id and text parts to the base URL that was just
            // reset on the line above.
            notificationMap[GEOMAPII_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()
            notificationMap[GEOMAPII_FILTER_ACTIVE_STATE] = "true"

        }
        NotificationCenter.postNotification(
            this,
            NotificationType.GeoMapIIFilterUrlPass,
            notificationMap
        )


        finish()
    }
    private fun resetPressed() {

        // setQuery fires onQueryTextChange while the old check count is still set, so Reset may be
        // made visible here. The delayed hide below runs after that and leaves Reset hidden.
        searchBarView.setQuery("", true)
        searchBarTextString = ""


        for (i in 0 until geoMapIIFilterItems.size){
            geoMapIIFilterItems[i]!!.isSelected = false

            Timber.logMessage("TimberOut","isSelected"+(geoMapIIFilterItems[i]?.isSelected ?: true))
        }
        // Redraws the list so the cleared isSelected flags show as unchecked.
        geoMapIIFilterItemsAdapter.notifyDataSetChanged()
        val handler =  Handler()
        val runnable =  Runnable { resetToolBarTextView.visibility = View.GONE }
        handler.postDelayed(runnable,400)
        // Also posts the inactive filter, so the map is updated before the screen closes.
        clearElements()
    }


    /**
     * Drops all filter state, both in memory and the saved checks, then notifies listeners with
     * the unfiltered marker URL and active state "false".
     */
    private fun clearElements(){
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText= ""


        checkedItemsFromViewCount = 0
        geoMapIIFilterItemsAdapter.checkedItems.clear()
        retrieveGeoMapIISelectedItems.clear()
        sharedPreference.removeValue(GEOMAPII_FILTER_MODEL_ITEMS)

        val notificationMap =
            HashMap<String, String>()
        notificationMap[GEOMAPII_FILTER_URL_PASS] = ""
        notificationMap[GEOMAPII_FILTER_MARKER_URL_PASS] = filterMarkerUrl
        notificationMap[GEOMAPII_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(
            this,
            NotificationType.GeoMapIIFilterUrlPass,
            notificationMap
        )

    }

    /**
     * The URL pieces that finishedPressed builds and jsonMarkerUrlPrepare joins onto
     * filterMarkerUrl.
     */
    private var combinedSearchText = ""
    private val selectedIdsInString = ArrayList<String>()
    private var combinedIdsString: String = ""
    /**
     * filterMarkerUrl itself is overwritten; finishedPressed resets it to the base first.
     */
    private fun jsonMarkerUrlPrepare(): String {
        // Each part is appended only when it is non-empty. Example: with no ids and text
        // "volltext=", only "&volltext=" is added.
        if (combinedIdsString.isNotEmpty()){
            filterMarkerUrl = "$filterMarkerUrl&$combinedIdsString"
        }
        if (combinedSearchText.isNotEmpty()){
            filterMarkerUrl = "$filterMarkerUrl&$combinedSearchText"
        }
        return filterMarkerUrl



    }
    private var filterMarkerUrl =""
    private var dashboardItem: DashboardEntity? = null
    private var baseUrl = ""

    /**
     * Checks restored from the previous visit through getArrayList, and cleared by clearElements.
     */
    private var retrieveGeoMapIISelectedItems: MutableList<GeoMapIIFilterSelectedDataModel?> = ArrayList()
    private fun hideKeyboard(){
        val imm: InputMethodManager? = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken,0)
    }
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut","onPause")
        // Saves the search text and the checked items so the next opening can restore them. The
        // items are stored as JSON in the default SharedPreferences under
        // GEOMAPII_FILTER_MODEL_ITEMS.
        sharedPreference.save(GEOMAPII_SEARCH_TEXT,searchBarTextString)
        val editor: SharedPreferences.Editor =  PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()

// Store the checked items as JSON
        editor.putString(
            GEOMAPII_FILTER_MODEL_ITEMS,
            gson.toJson(geoMapIIFilterItemsAdapter.checkedItems)
        )
        editor.apply()
    }

    private fun getArrayList(key: String): MutableList<GeoMapIIFilterSelectedDataModel?> {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this )
        val gson = Gson()
        val json = prefs.getString(key, null)
        return if (json != null) {
            Timber.logMessage("TimberOut", "json != null")
            // The TypeToken supplies the generic list type Gson needs to rebuild
            // GeoMapIIFilterSelectedDataModel entries.
            gson.fromJson(json, object : TypeToken<MutableList<GeoMapIIFilterSelectedDataModel?>>() {}.type)
        } else {
            retrieveGeoMapIISelectedItems
        }
    }
    override fun
            startActivity(intent: Intent) {
        super.startActivity(intent)
        // Every screen started from here slides up over this one.
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        // Closing slides this screen down while the screen beneath stays still.
        overridePendingTransition(R.anim.stay, R.anim.slide_down)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped during a configuration change such as rotation, so the activity is not finished
        // while being recreated.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut","geoMapI filter on destroy")
    }

    /**
     * Keys shared by the notification map and the preference storage; GEOMAPII_SEARCH_TEXT matches
     * the literal key read in onCreate.
     */
    companion object{
        const val GEOMAPII_FILTER_ACTIVE_STATE = "GEOMAPII_FILTER_ACTIVE_STATE"
        const val GEOMAPII_FILTER_URL_PASS = "GEOMAPII_FILTER_URL_PASS"
        const val GEOMAPII_FILTER_MARKER_URL_PASS = "GEOMAPII_FILTER_MARKER_URL_PASS"
        const val GEOMAPII_FILTER_MODEL_ITEMS = "GEOMAPII_FILTER_MODEL_ITEMS"
        const val GEOMAPII_SEARCH_TEXT = "GEOMAPII_SEARCH_TEXT"

    }

}
