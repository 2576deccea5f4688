/*
 * Lets the user choose category filters and a free-text search for map markers, then reports the
 * resulting marker URL through NotificationCenter. initView reads the item list, base URL and
 * dashboard entity from the intent extras. It marks items saved in default shared preferences as
 * selected and seeds the adapter's checkedItems with those saved items. The search text and the
 * checked count together decide whether the reset button shows and whether finishing reports an
 * active filter. On finish they become query pairs appended to the marker URL. onPause saves the
 * text and checked items for the next opening, and clearElements wipes them and posts an inactive
 * filter at once.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

import android.content.Context
import android.content.Intent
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

/**
 * Flow runs from onCreate through initView, then user edits through the search listener and the
 * adapter callback, ending in finishedPressed or clearElements.
 */
class GeoMapIFilterActivity : BaseActivityOrientation() {

    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var searchBarView: SearchView
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView: TextView
    /**
     * Its checkedItems list decides which category ids go into the URL when finishing, and it is
     * what onPause saves.
     */
    private lateinit var geoMapIFilterItemsAdapter: GeoMapIFilterItemsListAdapter
    private lateinit var sharedPreference: SharedPreference
    private lateinit var dashboardItem: DashboardEntity


    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Mirrors the current query text, updated only by onQueryTextChange and resetPressed; empty
     * means no text filter.
     */
    private var searchBarTextString = ""

    /**
     * Holds "kategories[]=<id>" pairs, rebuilt on every finish and emptied by clearElements.
     */
    private val selectedIdsInString = ArrayList<String>()
    private var combinedIdsString: String = ""
    private var combinedSearchText: String = ""
    /**
     * Seeded from the number of restored selections, updated from the adapter after each item
     * toggle, and set to 0 by clearElements; together with the search text it decides whether the
     * filter counts as active.
     */
    private var checkedItemsFromViewCount: Int = 0
    private var baseUrl: String = ""
    /**
     * Selections saved under GEOMAPI_FILTER_MODEL_ITEMS by an earlier onPause, parsed back by
     * getArrayList.
     */
    private var retrieveGeoMapISelectedItems: MutableList<GeoMapIFilterSelectedDataModel?> = mutableListOf()
    /**
     * Starts as the plain marker URL for baseUrl; jsonMarkerUrlPrepare appends pairs to this field
     * directly.
     */
    private var filterMarkerUrl: String = ""
    /**
     * The same list is handed to the adapter, so flag changes made here, as in resetPressed, show
     * up once the adapter is notified.
     */
    private var geoMapIFilterItems: MutableList<GeoMapIFilterSelectedDataModel?> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_map_i_filter_activity)
        initView()
        sharedPreference = SharedPreference(this)
        // Runs after initView so the query listener already exists. setQuery with submit true
        // fires onQueryTextChange, which restores searchBarTextString and the reset button state,
        // and then onQueryTextSubmit, which clears focus.
        if (sharedPreference.getValueString(GEOMAPI_SEARCH_TEXT) != null) {
            Timber.logMessage("TimberOut", "sharedPreference")
            val lastTextSearchText = sharedPreference.getValueString(GEOMAPI_SEARCH_TEXT)
            searchBarView.setQuery(lastTextSearchText!!, true)
        } else {
            Timber.logMessage("TimberOut", "errrorf nullll")
        }
    }

    private fun initView() {
        val myToolbar = findViewById<Toolbar>(R.id.geo_map_i_filter_toolbar)
        finishToolBarTextView = findViewById<Button>(R.id.geo_map_i_toolbar_finish_textView)
        resetToolBarTextView = findViewById<Button>(R.id.geo_map_i_toolbar_reset_textView)
        titleToolBarTextView = findViewById<TextView>(R.id.geo_map_i_toolbar_title_textView)
        searchBarView = findViewById<SearchView>(R.id.geo_map_i_filter_searchView)
        mainCoordinatorLayout = findViewById<CoordinatorLayout>(R.id.geo_map_i_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById<RecyclerView>(R.id.geo_map_i_filter_recyclerView)
        searchTitleTextView = findViewById<TextView>(R.id.geo_map_i_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById<TextView>(R.id.geo_map_i_filter_list_view_title_textView)

        // All three extras are required: a missing one gives null, and casting null to these
        // non-null types throws.
        geoMapIFilterItems = intent.extras?.get("GEOMAPI_FILTER_ITEMS") as MutableList<GeoMapIFilterSelectedDataModel?>
        baseUrl = intent.extras?.get("GEOMAPI_FILTER_BASE_URL") as String
        dashboardItem = intent.extras?.get("GEOMAPI_FILTER_DASHBOARD_ITEM") as DashboardEntity

        Timber.logMessage("TimberOut", "fffvv geo_map_iFilterItems" + getArrayList(GEOMAPI_FILTER_MODEL_ITEMS))
        // When nothing is saved, getArrayList returns this field's current empty list.
        retrieveGeoMapISelectedItems = getArrayList(GEOMAPI_FILTER_MODEL_ITEMS)

        filterMarkerUrl = AppConfig().geoMapIMarkersUrl(baseUrl)

        // Counting restored selections here lets the reset button and finishedPressed treat them
        // as active before any item is tapped.
        val checkedItems = retrieveGeoMapISelectedItems.size
        checkedItemsFromViewCount = checkedItems

        // Restored items are fresh Gson objects, not the intent's instances, so they are matched
        // by id. Saved ids with no matching intent item are ignored.
        var i = 0
        while (i < retrieveGeoMapISelectedItems.size) {
            Timber.logMessage("TimberOut", "retrieve       " + retrieveGeoMapISelectedItems[i]?.isSelected + retrieveGeoMapISelectedItems[i]!!.title)
            val retrievedId = retrieveGeoMapISelectedItems[i]?.id
            val filterView = geoMapIFilterItems.find { it?.id == retrievedId }

            if (filterView != null) {
                filterView.isSelected = true
            }
            i++
        }


        // This loop only logs titles; it changes no state.
        i = 0
        while (i < geoMapIFilterItems.size) {
            val title = if (geoMapIFilterItems[i]?.title != null) geoMapIFilterItems[i]?.title else "uijjjjj"
            Timber.logMessage("TimberOut", "config.geoMapIFilterItemseeee" + title)
            i++
        }

        // The screen opens without focus in the search field and with the keyboard hidden.
        searchBarView.clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

        // Returning true consumes every touch that reaches the coordinator layout itself.
        findViewById<CoordinatorLayout>(R.id.geo_map_i_filter_coordinator_layout).setOnTouchListener(
                object : View.OnTouchListener {
                    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                        Timber.logMessage("TimberOut", "hbvurebeiufc")
                        return true
                    }


                }
        )
        setSupportActionBar(myToolbar)
        if (supportActionBar != null) {
            setSupportActionBar(myToolbar)
        }
        myToolbar.setNavigationOnClickListener { onBackPressed() }
        setSupportActionBar(myToolbar)
        val ab = supportActionBar
        if (ab != null) {
            setSupportActionBar(myToolbar)
            myToolbar.setTitleTextColor(Color.BLACK)
            myToolbar.setSubtitleTextColor(Color.BLACK)
            // The action bar title is emptied because titleToolBarTextView in the toolbar shows
            // the title.
            ab.setTitle("")
        }

        finishToolBarTextView.setTextSize(17f)
        resetToolBarTextView.setTextSize(17f)
        titleToolBarTextView.setTextSize(18f)

        // Hidden at start; the query listener or the item callback shows it once there is text or
        // a checked item.
        resetToolBarTextView.visibility = View.GONE
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.geomapOneTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.geomapOneTintColor))

        myToolbar.setNavigationOnClickListener { onBackPressed() }
        val upArrow = myToolbar.navigationIcon
        if (upArrow != null) {
            upArrow.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor), PorterDuff.Mode.SRC_ATOP)
        }

        // SearchView's internal children are looked up by framework id name; the safe calls skip
        // the styling when a lookup finds nothing.
        val searchPlateId = searchBarView.getContext().getResources().getIdentifier("android:id/search_plate", null, null)
        val searchPlate = searchBarView.findViewById<View>(searchPlateId)
        searchPlate?.setBackgroundColor(Color.TRANSPARENT)

        val searchTextId = searchBarView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null)
        val myEditText = searchBarView.findViewById<TextView>(searchTextId)

        myEditText?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))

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

            // Returning false leaves SearchView's default handling in place. For example, 0
            // checked items and "" hide reset, while 0 checked items and "a" show it.
            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("onQueryTextChange", newText)
                searchBarTextString = newText
                if (checkedItemsFromViewCount == 0 && newText == "") {
                    resetToolBarTextView.visibility = View.GONE
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                return false
            }

            // Submitting only drops focus; the filter is applied only when finishing.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                searchBarView.clearFocus()
                return true

            }

        })

        val closeButtonId = searchBarView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null)
        val closeButtonImage = searchBarView.findViewById<ImageView>(closeButtonId)
        closeButtonImage?.setColorFilter(Color.parseColor(GlobalApplication.geomapOneTintColor))

        // Clearing the text this way also wipes all filter state and posts an inactive filter
        // immediately when no item is checked.
        closeButtonImage.setOnClickListener {
            Timber.logMessage("TimberOut", "closeButton")
            resetToolBarTextView.visibility = View.GONE
            searchBarView.clearFocus()
            searchBarView.setQuery("", true)
            combinedSearchText = ""
            if (checkedItemsFromViewCount == 0) {
                clearElements()
            }
        }

        // Called after an item toggle. The count is re-read from the adapter's checkedItems, and
        // when both the count and the text are empty, clearElements posts an inactive filter right
        // away without waiting for Finish.
        geoMapIFilterItemsAdapter = GeoMapIFilterItemsListAdapter(this, geoMapIFilterItems, dashboardItem, { title: GeoMapIFilterSelectedDataModel ->
            Timber.logMessage("TimberOut", "listenerjjjj" + title.title)
            searchBarView.clearFocus()
            hideKeyboard()
            checkedItemsFromViewCount = geoMapIFilterItemsAdapter.checkedItems.size
            Timber.logMessage("TimberOut", "checkedItemsFromViewCount" + checkedItemsFromViewCount)

            if ((checkedItemsFromViewCount == 0) && (searchBarTextString == "")) run {
                resetToolBarTextView.visibility = View.GONE
                Timber.logMessage("checkedItems zero", "searchBarTextString == empty ")
                clearElements()
            } else run {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        })

        // Saved selections are copied into checkedItems so finishing includes them even if the
        // user never taps them. These are the restored objects, not the intent's instances.
        var d = 0
        while (d < retrieveGeoMapISelectedItems.size) {
            Timber.logMessage("TimberOut", "retrieve checkedItems      " + retrieveGeoMapISelectedItems[d]?.isSelected + retrieveGeoMapISelectedItems[d]!!.title)
            geoMapIFilterItemsAdapter.checkedItems.add(retrieveGeoMapISelectedItems[d])
            d++
        }


        // This item click only logs; selection changes arrive through the constructor callback
        // above.
        geoMapIFilterItemsAdapter.setItemClickListener(object : NewsFilterItemClickListener {
            override fun onItemClick(v: View, pos: Int) {
                Timber.logMessage("TimberOut", "onItemClick  " + pos)
            }

        })

        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = geoMapIFilterItemsAdapter
    }

    /**
     * super finishes the activity first, but finishedPressed still runs, so Back reports the
     * current filter exactly as the Finish button does.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }

    /**
     * The result is always posted before the activity closes. An empty filter reports state
     * "false", with the plain marker URL.
     */
    private fun finishedPressed() {
        val info = java.util.HashMap<String, String>()

        // Inactive case: with "" and 0 checked items, the plain marker URL is sent with state
        // "false".
        if ((searchBarTextString == "") && (checkedItemsFromViewCount == 0)) {
            Timber.logMessage("search bar is empty", "checkedItemsFromViewCount is zero also ")
            info[GEOMAPI_FILTER_URL_PASS] = ""
            info[GEOMAPI_FILTER_MARKER_URL_PASS] = filterMarkerUrl
            info[GEOMAPI_FILTER_ACTIVE_STATE] = "false"
        } else {
            Timber.logMessage("search bar is not empty", "checkedItemsFromViewCount is not zero ")
            // URLEncoder form-encodes, so "city park" becomes "city+park". Empty text still yields
            // "volltext=", which jsonMarkerUrlPrepare appends because it is not empty.
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")


            // Pairs from an earlier call are dropped first.
            selectedIdsInString.clear()
            var i = 0
            // Ids are taken in the order of the adapter's checkedItems, which begins with the
            // restored selections.
            while (i < geoMapIFilterItemsAdapter.checkedItems.size) {
                selectedIdsInString.add("kategories[]=" + geoMapIFilterItemsAdapter.checkedItems[i]!!.id)
                Timber.logMessage("TimberOut", "selectedIdsInString" + selectedIdsInString)
                i++
            }


            // For example, ids 3 and 7 give "kategories[]=3&kategories[]=7", and no ids give "".
            combinedIdsString = selectedIdsInString.joinToString(separator = "&")
            Timber.logMessage("TimberOut", "combinedIdsString" + combinedIdsString)
            filterMarkerUrl = config.geoMapIMarkersUrl(baseUrl)
            // The URL key is posted empty in both branches; the filter travels only in the marker
            // URL.
            info[GEOMAPI_FILTER_URL_PASS] = ""
            info[GEOMAPI_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()
            info[GEOMAPI_FILTER_ACTIVE_STATE] = "true"

        }


        NotificationCenter.postNotification(this,
                NotificationType.GeoMapIFilterUrlPass, info)

        finish()


    }

    /**
     * Clears the text and every item's selected flag, refreshes the list, and then clearElements
     * empties checkedItems and posts an inactive filter without closing the screen.
     */
    private fun resetPressed() {
        // This fires onQueryTextChange, which can briefly show reset again while the adapter still
        // holds checked items. The delayed hide below runs later and leaves it hidden.
        searchBarView.setQuery("", true)
        searchBarTextString = ""

        var i = 0
        while (i < geoMapIFilterItems.size) {
            geoMapIFilterItems[i]!!.isSelected = false
            Timber.logMessage("TimberOut", "isSelected" + geoMapIFilterItems[i]?.isSelected)
            i++
        }

        geoMapIFilterItemsAdapter!!.notifyDataSetChanged()
        Handler().postDelayed({
            resetToolBarTextView.visibility = View.GONE
        }, 400)
        clearElements()
    }

    /**
     * Resets every piece of filter state this screen keeps, drops the saved selections and tells
     * listeners the filter is off, posting filterMarkerUrl as it currently stands.
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0

        geoMapIFilterItemsAdapter.checkedItems.clear()
        retrieveGeoMapISelectedItems.clear()
        // Removing the key means a later getArrayList with no onPause in between finds nothing to
        // restore. onPause writes the now empty checkedItems under the same key anyway.
        sharedPreference.removeValue(GEOMAPI_FILTER_MODEL_ITEMS)

        val info = java.util.HashMap<String, String>()
        info[GEOMAPI_FILTER_URL_PASS] = ""
        info[GEOMAPI_FILTER_MARKER_URL_PASS] = filterMarkerUrl
        info[GEOMAPI_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(this,
                NotificationType.GeoMapIFilterUrlPass, info)
    }

    /**
     * This appends to filterMarkerUrl itself rather than to a copy; finishedPressed resets it to
     * the base first. For example, base "B" with ids 3 and 7 and text "park" gives
     * "B&kategories[]=3&kategories[]=7&volltext=park".
     */
    private fun jsonMarkerUrlPrepare(): String {
        if (combinedIdsString.length > 0) {
            filterMarkerUrl = "$filterMarkerUrl&$combinedIdsString"
        }

        if (combinedSearchText.length > 0) {
            filterMarkerUrl = "$filterMarkerUrl&$combinedSearchText"
        }
        return filterMarkerUrl
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    /**
     * The search text goes through the SharedPreference wrapper, while the checked items are
     * written as JSON to default shared preferences, where getArrayList reads them on the next
     * onCreate.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        sharedPreference.save(GEOMAPI_SEARCH_TEXT, searchBarTextString);

        val preferencesTag = PreferenceManager.getDefaultSharedPreferences(this@GeoMapIFilterActivity)
        val editorTag = preferencesTag.edit()
        val gson = Gson()

        // This saves whatever checkedItems holds at pause time, including the restored objects
        // copied into it in initView.
        editorTag.putString(GEOMAPI_FILTER_MODEL_ITEMS, gson.toJson(geoMapIFilterItemsAdapter.checkedItems))
        editorTag.apply()
    }

    /**
     * Any activity started from here slides up over this one.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Closing slides this screen down. On the Back path finish runs twice, once from
     * super.onBackPressed and once from finishedPressed.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy that is not a configuration change also calls finish.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "geoMapI filter on destroy")
    }

    /**
     * Returns the parsed saved list, or, when the key is absent, the retrieveGeoMapISelectedItems
     * list object itself. Malformed JSON makes Gson throw.
     */
    private fun getArrayList(key: String): MutableList<GeoMapIFilterSelectedDataModel?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this@GeoMapIFilterActivity)
        val gson = Gson()

        val json = prefs.getString(key, null)

        return if (json != null) {
            Timber.logMessage("TimberOut", "json != null")
            // The TypeToken carries the generic element type that erasure would otherwise lose
            // when Gson parses the list.
            val type = object : TypeToken<MutableList<GeoMapIFilterSelectedDataModel?>>() {}.type
            gson.fromJson(json, type)
        } else {
            retrieveGeoMapISelectedItems
        }
    }

    /**
     * GEOMAPI_SEARCH_TEXT and GEOMAPI_FILTER_MODEL_ITEMS are storage keys, and the other three are
     * keys in the info map posted with GeoMapIFilterUrlPass.
     */
    companion object {
        const val GEOMAPI_SEARCH_TEXT = "GEOMAPI_SEARCH_TEXT"
        const val GEOMAPI_FILTER_MODEL_ITEMS = "GEOMAPI_FILTER_MODEL_ITEMS"
        const val GEOMAPI_FILTER_URL_PASS = "GEOMAPI_FILTER_URL_PASS"
        const val GEOMAPI_FILTER_MARKER_URL_PASS = "GEOMAPI_FILTER_MARKER_URL_PASS"
        const val GEOMAPI_FILTER_ACTIVE_STATE = "GEOMAPI_FILTER_ACTIVE_STATE"
    }


}
