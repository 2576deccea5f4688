/*
 * Shows a list of gastronomy categories and a search field, and turns the user's choices into
 * filter URLs for a list and a marker source. The category list, base URL and dashboard item come
 * from intent extras. The checked items and the search text are saved in preferences in onPause
 * and restored the next time the screen opens. checkedItemsFromViewCount and searchBarTextString
 * decide whether the reset button is visible and whether filtered or unfiltered URLs are posted.
 * Results leave through NotificationCenter as a map of URL, marker URL and active state, either on
 * finish or at once through clearElements when everything is cleared.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import java.net.URLEncoder

import androidx.appcompat.app.ActionBar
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
 * The search listener is registered inside initView, and that runs before onCreate restores the
 * saved query, so the restored text passes through onQueryTextChange like typed text.
 */
class GastronomieFilterActivity: BaseActivityOrientation()  {

    private lateinit var dashboardItem: DashboardEntity
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private lateinit var titleToolBarTextView : TextView
    private lateinit var finishToolBarTextView : Button
    private lateinit var resetToolBarTextView : Button
    private lateinit var searchBarView: SearchView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView: TextView
    private var searchBarTextString = ""
    private lateinit var sharedPreference: SharedPreference
    /**
     * Starts at the number of restored checked items. It is then recounted from the adapter after
     * each toggle and set to zero by clearElements.
     */
    private var checkedItemsFromViewCount = 0
    private var selectedIdsInString =  ArrayList<String> ()
    /**
     * Holds "kategories[]=" pairs joined with "&", built in finishedPressed and read by the two
     * prepare methods.
     */
    private var combinedIdsString = ""
    private var combinedSearchText = ""
    private var baseUrl = ""
    private lateinit var gastronomieFilterItemsAdapter: GastronomieFilterItemsListAdapter
    /**
     * Checked items read back from the JSON saved in onPause; empty when nothing was saved.
     */
    private var retrieveGastronomieSelectedItems = mutableListOf<GastronomieFilterSelectedDataModel?>()
    /**
     * Starts as the unfiltered base URL. jsonUrlPrepare appends to this field itself, so it must
     * be reset to the base before each build.
     */
    private var filterUrl = ""
    private var filterMarkerUrl = ""
    private var gastronomieFilterItems = mutableListOf<GastronomieFilterSelectedDataModel?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gastronomie_filter_activity)
        initView()

        sharedPreference = SharedPreference(this)
        // The listener is already in place, so setQuery updates searchBarTextString and the reset
        // button. The submit flag then clears focus through onQueryTextSubmit.
        if (sharedPreference.getValueString("GASTRONOMIE_SEARCH_TEXT") != null){
            Timber.logMessage("TimberOut","sharedPreference")
            val searchBarActivityCloseText  = sharedPreference.getValueString("GASTRONOMIE_SEARCH_TEXT")
            searchBarView.setQuery(searchBarActivityCloseText!!, true)
        }
        else{
            Timber.logMessage("TimberOut","errrorf nullll")
        }


    }


    private fun initView() {
        val gastroToolBar = findViewById<Toolbar>(R.id.gastronomie_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.gastronomie_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.gastronomie_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.gastronomie_toolbar_title_textView)
        searchBarView = findViewById(R.id.gastronomie_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.gastronomie_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.gastronomie_filter_recyclerView)
        searchTitleTextView= findViewById(R.id.gastronomie_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.gastronomie_filter_list_view_title_textView)
        // All three extras are cast to non-null types, so the caller must supply each of them or
        // the cast throws.
        gastronomieFilterItems = intent.extras?.get("GASTRONOMIE_FILTER_ITEMS") as MutableList<GastronomieFilterSelectedDataModel?>
        baseUrl = intent.extras?.get("GASTRONOMIE_FILTER_BASE_URL") as String
        dashboardItem =  intent.extras?.get("GASTRONOMIE_FILTER_DASHBOARD_ITEM") as DashboardEntity
        // Unfiltered URLs, which are posted when the user finishes with no text and nothing
        // checked.
        filterUrl = AppConfig().gastronomieUrl(baseUrl)
        filterMarkerUrl = AppConfig().gastronomieMarkersUrl(baseUrl)

        //gastronomieFilterItems from Main,  get retrieveSelectedItems
        Timber.logMessage("TimberOut","fffvv gastronomieFilterItems"+this.getArrayList(GASTRONOMIE_FILTER_MODEL_ITEMS) )
        // getArrayList returns the current, still empty list when no JSON was saved, so the loops
        // below then do nothing.
        retrieveGastronomieSelectedItems =  this.getArrayList(GASTRONOMIE_FILTER_MODEL_ITEMS)
        checkedItemsFromViewCount = retrieveGastronomieSelectedItems.size

        // Marks each intent item whose id matches a saved item as selected. For example, saved ids
        // 3 and 7 mark those two rows checked. Saved ids with no match are skipped because
        // firstOrNull gives null.
        for (i in 0 until retrieveGastronomieSelectedItems.size){
            Timber.logMessage("TimberOut","retrieve       "+retrieveGastronomieSelectedItems[i]?.isSelected +retrieveGastronomieSelectedItems[i]!!.title)
            gastronomieFilterItems.firstOrNull { retrieveGastronomieSelectedItems[i]?.let { selected -> it!!.id == selected.id } == true }.apply {
                if (this != null) {
                    this.isSelected = true
                }
            }
        }

        for (i in 0 until gastronomieFilterItems.size){
            Timber.logMessage("TimberOut","config.gastronomieFilterItemseeee"+(gastronomieFilterItems[i]?.title?: "uijjjjj"))
        }


        // Starts with the keyboard hidden. The touch listener returns true, which consumes every
        // touch on the coordinator layout.
        searchBarView.clearFocus();
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout .windowToken, 0)
        findViewById<CoordinatorLayout>(R.id.gastronomie_filter_coordinator_layout).setOnTouchListener { view, motionEvent ->
            Timber.logMessage("TimberOut","hbvurebeiufc")
            true
        }

        setSupportActionBar(gastroToolBar)
        if (supportActionBar != null) {
            setSupportActionBar(gastroToolBar)
        }
        // The back arrow goes through onBackPressed, which also posts the filter result.
        gastroToolBar.setNavigationOnClickListener { onBackPressed() }

        setSupportActionBar(gastroToolBar)
        val ab: ActionBar? = supportActionBar
        if (ab != null) {
            setSupportActionBar(gastroToolBar)
            gastroToolBar.setTitleTextColor(Color.BLACK)
            gastroToolBar.setSubtitleTextColor(Color.BLACK)
            ab.setTitle("")
        }
        finishToolBarTextView.setTextSize(17f)
        resetToolBarTextView.setTextSize(17f)
        titleToolBarTextView.setTextSize(18f)
        // Hidden at first; the query listener and the adapter callback show it once text or a
        // checked item exists.
        resetToolBarTextView.visibility = View.GONE
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.gastronomieTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.gastronomieTintColor))

        gastroToolBar.setNavigationOnClickListener { this.onBackPressed() }
        // tint the back arrow of the toolbar
        gastroToolBar.navigationIcon?.setColorFilter(Color.parseColor(GlobalApplication.gastronomieTintColor), PorterDuff.Mode.SRC_ATOP)

        // The search plate and the text view are platform-internal parts of SearchView, found by
        // resource name. The safe calls skip styling when a lookup returns no view.
        val searchPlateId = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlateView = searchBarView.findViewById<View>(searchPlateId)
        searchPlateView?.setBackgroundColor(Color.TRANSPARENT)

        val searchTextViewId = this.searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val searchTextView = this.searchBarView.findViewById(searchTextViewId) as TextView?
        searchTextView?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))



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

        /**
         * Search bar onQueryTextListener
         */
        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit only clears focus; URLs are built only when the user finishes.
            override fun onQueryTextSubmit(s: String): Boolean {
                Timber.logMessage("TimberOut","onQueryTextSubmit")
                searchBarView.clearFocus()
                return true
            }

            // The reset button stays visible while either the text or the checked count is
            // non-empty. Returning false leaves the default SearchView handling in place.
            override fun onQueryTextChange(s: String): Boolean {
                Timber.logMessage("onQueryTextChange",s)
                searchBarTextString = s
                // check selected filter items are != 0 and check the search bar text
                if (checkedItemsFromViewCount == 0 && s == ""){
                    resetToolBarTextView.setVisibility(View.GONE)
                }
                else{
                    resetToolBarTextView.setVisibility(View.VISIBLE)
                }

                return false
            }
        })

        /* change the search text cross button Id's*/
        val closeButtonId = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeButtonImage = searchBarView.findViewById<View>(closeButtonId) as ImageView
        closeButtonImage.setColorFilter(Color.parseColor(GlobalApplication.gastronomieTintColor))
        // Clears the query, which also runs onQueryTextChange with "". If no item is checked,
        // clearElements posts the unfiltered URLs at once.
        closeButtonImage.setOnClickListener{
            Timber.logMessage("TimberOut","closeButton")
            resetToolBarTextView.setVisibility(View.GONE)
            searchBarView.clearFocus()
            searchBarView.setQuery("", true)
            combinedSearchText = ""
            if (checkedItemsFromViewCount == 0){
                clearElements()
            }

        }


        /**
         * Prepare Gastronomie Filter items adapter
         */
        gastronomieFilterItemsAdapter = GastronomieFilterItemsListAdapter(this, gastronomieFilterItems,dashboardItem) { gastronomieFilterSelectedModel ->
            Timber.logMessage("TimberOut","listenerjjjj" + gastronomieFilterSelectedModel.title)
            searchBarView.clearFocus()
            hideKeyboard()
            checkedItemsFromViewCount = (gastronomieFilterItemsAdapter).checkedItems.size
            Timber.logMessage("TimberOut","checkedItemsFromViewCount" + checkedItemsFromViewCount)
            /* check selected filter items are != 0 and check the search bar text */
            if (checkedItemsFromViewCount == 0 && searchBarTextString == ""){
                resetToolBarTextView.setVisibility(View.GONE)
                Timber.logMessage("checkedItems zero", "searchBarTextString == empty ")
                clearElements()
            }
            else{
                resetToolBarTextView.setVisibility(View.VISIBLE)
            }

        }

        // Seeds the adapter's checkedItems with the restored items, so that finishedPressed builds
        // ids from them even if the user toggles nothing.
        for (i in 0 until retrieveGastronomieSelectedItems.size){
            Timber.logMessage("TimberOut","retrieve checkedItems      "+retrieveGastronomieSelectedItems[i]?.isSelected +retrieveGastronomieSelectedItems[i]!!.title)
            //checkedItems from Main,  get retrieveCheckedItems and add it to adapter
            gastronomieFilterItemsAdapter.checkedItems.add(retrieveGastronomieSelectedItems[i])
        }


        gastronomieFilterItemsAdapter.setItemClickListener(object : NewsFilterItemClickListener {
            override fun onItemClick(v: View, pos: Int) {
                Timber.logMessage("TimberOut","onItemClick  "+pos)
            }
        })
        filterItemsRecyclerView.setLayoutManager(LinearLayoutManager(this))
        filterItemsRecyclerView.setAdapter(gastronomieFilterItemsAdapter);


    }


    /**
     * super runs first, then finishedPressed posts the current filter and calls finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }


    /**
     * Keys for the posted result map and for the saved search text and checked items.
     */
    companion object{
        const val GASTRONOMIE_SEARCH_TEXT = "GASTRONOMIE_SEARCH_TEXT"
        const val GASTRONOMIE_FILTER_URL_PASS  = "GASTRONOMIE_FILTER_URL_PASS"
        const val GASTRONOMIE_FILTER_MARKER_URL_PASS  = "GASTRONOMIE_FILTER_MARKER_URL_PASS"
        const val GASTRONOMIE_FILTER_ACTIVE_STATE = "GASTRONOMIE_FILTER_ACTIVE_STATE"
        const val GASTRONOMIE_FILTER_MODEL_ITEMS  = "GASTRONOMIE_FILTER_MODEL_ITEMS"

    }

    /**
     * Example: the text "Café am See" with checked ids 3 and 7 gives "volltext=Caf%C3%A9+am+See"
     * and "kategories[]=3&kategories[]=7". The posted URL is then base +
     * "&kategories[]=3&kategories[]=7&volltext=Caf%C3%A9+am+See". With no text but checked items,
     * combinedSearchText is still "volltext=", so "&volltext=" is appended.
     */
    private fun finishedPressed() {
        val data = HashMap<String, String>()
        // With no text and nothing checked, the unfiltered base URLs are sent with
        // ACTIVE_STATE "false", as clearElements sends them.
        if (searchBarTextString == "" && checkedItemsFromViewCount == 0){
            Timber.logMessage("search bar is empty","checkedItemsFromViewCount is zero also ")
            data[GASTRONOMIE_FILTER_URL_PASS] = filterUrl
            data[GASTRONOMIE_FILTER_MARKER_URL_PASS] = filterMarkerUrl
            data[GASTRONOMIE_FILTER_ACTIVE_STATE] = "false"
        }
        else{
            Timber.logMessage("search bar is not empty","checkedItemsFromViewCount is not zero ")
            combinedSearchText = "volltext="+ URLEncoder.encode(searchBarTextString, "UTF-8")
            // collect the category ids of the checked items; pairs from an earlier call are
            // dropped first
            selectedIdsInString.clear()
            for (i in 0 until gastronomieFilterItemsAdapter.checkedItems.size){
                selectedIdsInString.add("kategories[]="+gastronomieFilterItemsAdapter.checkedItems[i]!!.id.toString())
                Timber.logMessage("TimberOut","selectedIdsInString"+selectedIdsInString)
            }
            combinedIdsString = selectedIdsInString.joinToString("&")
            Timber.logMessage("TimberOut","combinedIdsString"+combinedIdsString)
            // Resets both URLs to the base, because the prepare methods append to these fields and
            // a second call would otherwise add the pairs twice.
            filterUrl = config.gastronomieUrl(baseUrl)
            filterMarkerUrl = config.gastronomieMarkersUrl(baseUrl)
            data[GASTRONOMIE_FILTER_URL_PASS] = jsonUrlPrepare()
            data[GASTRONOMIE_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()
            data[GASTRONOMIE_FILTER_ACTIVE_STATE] = "true"
        }

        // Posts before finish, so the receiver gets the URLs while this activity is closing.
        NotificationCenter.postNotification(this, NotificationType.GastronomieFilterUrlPass, data)
        finish()

    }
    /**
     * Clears the query and unchecks every item, then redraws the list. It then clears stored state
     * and posts unfiltered URLs through clearElements.
     */
    private fun resetPressed() {
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        for (i in 0 until gastronomieFilterItems.size){
            gastronomieFilterItems[i]!!.isSelected = false
            Timber.logMessage("TimberOut","isSelected"+(gastronomieFilterItems[i]?.isSelected?:true))
        }

        gastronomieFilterItemsAdapter.notifyDataSetChanged()
        // The hide is posted to run 400 ms later, so it comes after the visibility changes that
        // run inside this call.
        val handler = Handler()
        handler.postDelayed({
            resetToolBarTextView.setVisibility(View.GONE)
        }, 400)
        clearElements()
    }


    /**
     * Clears the ids, the text pair, the count, the adapter's checked set and the restored list,
     * and removes the saved items key. It then posts the base list URL with ACTIVE_STATE "false".
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        filterUrl = config.gastronomieUrl(baseUrl) // reset the Filter Url
        gastronomieFilterItemsAdapter.checkedItems.clear()
        retrieveGastronomieSelectedItems.clear()
        sharedPreference.removeValue(GASTRONOMIE_FILTER_MODEL_ITEMS)

        val data = HashMap<String, String>()
        data[GASTRONOMIE_FILTER_URL_PASS] = filterUrl
        data[GASTRONOMIE_FILTER_MARKER_URL_PASS] = filterMarkerUrl
        data[GASTRONOMIE_FILTER_ACTIVE_STATE] = "false"
        NotificationCenter.postNotification(this, NotificationType.GastronomieFilterUrlPass, data)
    }


    /**
     * Extends the stored filterUrl instead of a copy; finishedPressed and clearElements reset
     * filterUrl to the base first. Example: base + "&kategories[]=3&volltext=pizza".
     */
    private fun jsonUrlPrepare(): String {
        // The category pairs are appended before the text pair, so ids come first in the URL.
        if (combinedIdsString.length > 0){
            filterUrl = filterUrl !! + "&"+combinedIdsString!!
        }
        if (combinedSearchText.length > 0){
            filterUrl = filterUrl !! + "&"+combinedSearchText
        }
        return filterUrl
    }

    /**
     * Same as jsonUrlPrepare; finishedPressed resets filterMarkerUrl to the base first.
     */
    private fun jsonMarkerUrlPrepare(): String {
        // Reads combinedIdsString and combinedSearchText as built by finishedPressed, so it must
        // run after them.
        if (combinedIdsString.length > 0){
            filterMarkerUrl = filterMarkerUrl !! + "&"+combinedIdsString!!
        }
        if (combinedSearchText.length > 0){
            filterMarkerUrl = filterMarkerUrl !! + "&"+combinedSearchText
        }
        return filterMarkerUrl
    }


    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout .windowToken, 0)
    }


    /**
     * Saves the search text through the SharedPreference helper, and saves the adapter's checked
     * items as JSON in the default preferences. onCreate and getArrayList read both back on the
     * next start.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut","onPause")
        sharedPreference.save(GASTRONOMIE_SEARCH_TEXT, searchBarTextString)
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()
        val gson = Gson()
        editor.putString(GASTRONOMIE_FILTER_MODEL_ITEMS, gson.toJson(gastronomieFilterItemsAdapter.checkedItems))
        editor.apply()
    }


    /**
     * Each activity started from here slides up while this one stays in place.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Closing pairs a still entry with a slide-down exit; onDestroy also calls this.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change such as rotation recreates the activity, so finish is called only
        // on a real destroy.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut","gastronomie filter on destroy")
    }

    /**
     * Reads the JSON saved in onPause and parses it with a TypeToken for a list of
     * GastronomieFilterSelectedDataModel. A saved "[]" gives an empty list. A missing key returns
     * retrieveGastronomieSelectedItems unchanged.
     */
    private fun getArrayList(key: String): MutableList<GastronomieFilterSelectedDataModel?> {
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json: String? = preferences.getString(key, null)
        return if (json != null) {
            Timber.logMessage("TimberOut","json != null")
            gson.fromJson(json, object : TypeToken<List<GastronomieFilterSelectedDataModel?>>() {}.type) as MutableList<GastronomieFilterSelectedDataModel?>
        } else { // nothing saved, keep the current list
            retrieveGastronomieSelectedItems
        }
    }
}
