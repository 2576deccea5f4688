package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView

import android.content.Context
import android.content.Intent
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
 *  This class is used for filtering vereins.
 */
class VereinsFilterActivity : BaseActivityOrientation() {

    /**
     * These keys are shared with the screen that receives the notification and with the preference
     * store, so renaming one breaks the other side.
     */
    companion object {
        // Vereins , User selected items are stored in the preferences under this key.
        const val VEREINS_FILTER_MODEL_ITEMS = "VEREINS_FILTER_MODEL_ITEMS"
        // Vereins, User finished adding filter element and passing URL as String to this key will be called by this key in Notification center.
        const val VEREINS_FILTER_URL_PASS = "VEREINS_FILTER_URL_PASS"
        // Vereins, User finished adding filter element and passing Marker URL as String to this key will be called by this key in Notification center.
        const val VEREINS_FILTER_MARKER_URL_PASS = "VEREINS_FILTER_MARKER_URL_PASS"
        // Vereins,if filter element active will call this key in Notification center.
        const val VEREINS_FILTER_ACTIVE_STATE = "VEREINS_FILTER_ACTIVE_STATE"
        // Vereins,Text entered for search is stored in the shared preference under this key.
        const val VEREINS_SEARCH_TEXT = "VEREINS_SEARCH_TEXT"
    }

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var searchBarView: SearchView
    private lateinit var filterItemsRecyclerView : RecyclerView
    private lateinit var vereinsFilterItemsAdapter : VereinsFilterItemsListAdapter
    private lateinit var finishToolBarTextView : Button
    private lateinit var resetToolBarTextView : Button
    private lateinit var titleToolBarTextView : TextView
    private lateinit var searchTitleTextView : TextView
    private lateinit var recyclerViewTitleTextView : TextView
    private var checkedItemsFromViewCount = 0
    private lateinit var dashboardItem: DashboardEntity
    private lateinit var sharedPreference: SharedPreference

    private var searchBarTextString = ""
    private var selectedIdsInString  = ArrayList<String>()
    private var combinedIdsString = ""
    private var combinedSearchText = ""
    private var baseUrl = ""
    private var retrieveVereinsSelectedItems : MutableList<VereinsFilterSelectedDataModel?> = mutableListOf()

    private var filterUrl = ""
    private var filterMarkerUrl = ""
    private var vereinsFilterItems : MutableList<VereinsFilterSelectedDataModel?> = mutableListOf()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vereins_filter_activity)

        initView()

        sharedPreference = SharedPreference(this)

        // This runs after initView, so the query listener and the restored checked count already
        // exist. Submitting the restored text fires onQueryTextChange, which refills
        // searchBarTextString and sets the reset button.
        if (sharedPreference.getValueString(VEREINS_SEARCH_TEXT) != null){

            Timber.logMessage("TimberOut", "sharedPreference")

            searchBarView.setQuery(sharedPreference.getValueString(VEREINS_SEARCH_TEXT)!!,true)
        } else{
            Timber.logMessage("TimberOut", "errrorf nullll")
        }

    }

    /**
     *  This [initView] is used to initialize views and other properties of view.
     *  The data passed from the previous view is read from the intent extras.
     */
    private fun initView() {

        val toolbar = findViewById<Toolbar>(R.id.vereins_filter_toolbar)

        finishToolBarTextView = findViewById(R.id.vereins_toolbar_finish_textView)

        resetToolBarTextView = findViewById(R.id.vereins_toolbar_reset_textView)

        titleToolBarTextView = findViewById(R.id.vereins_toolbar_title_textView)

        searchBarView = findViewById(R.id.vereins_filter_searchView)

        mainCoordinatorLayout = findViewById(R.id.vereins_filter_coordinator_layout)

        filterItemsRecyclerView = findViewById(R.id.vereins_filter_recyclerView)

        searchTitleTextView = findViewById(R.id.vereins_filter_search_view_title_textView)

        recyclerViewTitleTextView = findViewById(R.id.vereins_filter_list_view_title_textView)

        // Get the objects passed from the previous view.
        vereinsFilterItems = intent.extras?.get("VEREINS_FILTER_ITEMS") as MutableList<VereinsFilterSelectedDataModel?>
        dashboardItem = intent.extras?.get("VEREINS_FILTER_DASHBOARD_ITEM") as DashboardEntity
        baseUrl = intent.extras?.get("VEREINS_FILTER_BASE_URL") as String

        // Prepare filter url for vereins
        filterUrl = AppConfig().vereinsUrl(baseUrl)
        filterMarkerUrl = AppConfig().vereinsMarkersUrl(baseUrl)

        Timber.logMessage("TimberOut", "fffvv vereinsFilterItems"+getArrayList(VEREINS_FILTER_MODEL_ITEMS))

        // Retrieves the previously selected filter items from the preferences.
        retrieveVereinsSelectedItems = getArrayList(VEREINS_FILTER_MODEL_ITEMS)
        // Keeps the count for filter items.
        checkedItemsFromViewCount = retrieveVereinsSelectedItems.size
        // Checks the filtered item form user selected and presets them in the filter list.
        for (i in 0 until retrieveVereinsSelectedItems.size){
            // Saved entries must be non-null, because title is read with !!.
            Timber.logMessage("TimberOut", "retrieve       " + retrieveVereinsSelectedItems[i]?.isSelected + retrieveVereinsSelectedItems[i]!!.title)

            // Saved selections are matched to the passed-in items by id only, because the saved
            // objects are separate instances read from JSON. A saved id with no matching item
            // marks nothing.
            val vereinsFilter = vereinsFilterItems.firstOrNull{ retrieveVereinsSelectedItems[i]?.let { selected -> it!!.id == selected.id } == true }
            vereinsFilter?.isSelected  =  true
        }
        for (i in 0 until vereinsFilterItems.size) {
            Timber.logMessage("TimberOut", "config.vereinsFilterItemseeee" + (vereinsFilterItems[i]?.title ?: "uijjjjj"))
        }
        searchBarView.clearFocus()
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
        // Returning true consumes every touch on the background layout.
        findViewById<CoordinatorLayout>(R.id.vereins_filter_coordinator_layout).setOnTouchListener { view, motionEvent ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")
            return@setOnTouchListener true
        }

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        // Set the custom ToolBar as the action bar
        setSupportActionBar(toolbar)

        // Get the ActionBar here to configure the way it behaves.
        val actionBar = supportActionBar
        if (actionBar != null) {
            setSupportActionBar(toolbar)

            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)

            actionBar.setTitle("")

        }
        finishToolBarTextView.textSize = 17F
        resetToolBarTextView.textSize = 17F
        titleToolBarTextView.textSize = 18F

        resetToolBarTextView.visibility = View.GONE
        // vereinsTintColor must be a color string that Color.parseColor accepts, or this throws
        // IllegalArgumentException.
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.vereinsTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.vereinsTintColor))

        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.getNavigationIcon()?.setColorFilter(
            Color.parseColor(GlobalApplication.vereinsTintColor),
            PorterDuff.Mode.SRC_ATOP
        )

        // The SearchView's inner views are found by their framework names. getIdentifier returns 0
        // when a name is missing, which makes findViewById return null, hence the nullable
        // handling.
        val searchPlateId: Int = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlateView: View? = searchBarView.findViewById(searchPlateId)
        searchPlateView?.setBackgroundColor(Color.TRANSPARENT)

        val searchTextView :TextView? = searchBarView.findViewById(searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null))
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

        // This listener stores the searchBar text and shows or hides the reset button.
        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            // Returning true marks the submit as handled, so only the focus change happens.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                searchBarView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("onQueryTextChange",newText)
                searchBarTextString = newText
                if (checkedItemsFromViewCount == 0 && newText == ""){
                    resetToolBarTextView.visibility = View.GONE
                } else{
                    resetToolBarTextView.visibility = View.VISIBLE
                }
                // Returning false leaves the SearchView's default handling of text changes in
                // place.
                return false
            }

        })
        // This uses the same name lookup for the close button, which has its own click handling
        // below.
        val searchButton = searchBarView.findViewById<ImageView>(searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null))

        searchButton?.setColorFilter(Color.parseColor(GlobalApplication.vereinsTintColor))
        searchButton.setOnClickListener {

            Timber.logMessage("TimberOut", "closeButton")

            resetToolBarTextView.visibility = View.GONE

            searchBarView.clearFocus()

            // Clearing the query fires onQueryTextChange. That sets searchBarTextString to "" and
            // shows the reset button again if items are still checked.
            searchBarView.setQuery("",true)

            combinedSearchText = ""

            // The filter is cleared only when no item is checked. Otherwise the checked items keep
            // the filter active with just the text removed.
            if (checkedItemsFromViewCount == 0){

                clearElements()
            }

        }

        // Adapter is set here.
        vereinsFilterItemsAdapter = VereinsFilterItemsListAdapter(this,vereinsFilterItems,dashboardItem) { vereinsFilterModelItem ->

            Timber.logMessage("TimberOut", "listenerjjjj"+vereinsFilterModelItem.title)

            searchBarView.clearFocus()
            hideKeyboard()

            // The count is taken from the adapter's checked list after each toggle, not tracked by
            // increments.
            checkedItemsFromViewCount = vereinsFilterItemsAdapter.getCheckedItems().size

            Timber.logMessage("TimberOut", "checkedItemsFromViewCount"+checkedItemsFromViewCount)

            // With nothing checked and no text, the stored selection is dropped and listeners are
            // told at once, without waiting for the finish button.
            if (checkedItemsFromViewCount == 0 && searchBarTextString == ""){

                resetToolBarTextView.visibility = View.GONE

                Timber.logMessage("checkedItems zero","searchBarTextString == empty ")

                clearElements()

            } else{
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }

        // Add the previously selected items to the adapter's checked items.
        for (i in 0 until retrieveVereinsSelectedItems.size){
            Timber.logMessage("TimberOut", "retrieve checkedItems      " + retrieveVereinsSelectedItems[i]?.isSelected + retrieveVereinsSelectedItems[i]!!.title)
            // The saved entries are added to the adapter's checked list. They then count toward
            // the URL and are saved again in onPause, even though they are not the same objects as
            // vereinsFilterItems.
            vereinsFilterItemsAdapter.getCheckedItems().add(retrieveVereinsSelectedItems[i])
        }
        vereinsFilterItemsAdapter.setItemClickListener(object : NewsFilterItemClickListener {
            override fun onItemClick(v: View, pos: Int) {
                Timber.logMessage("TimberOut", "onItemClick  "+pos)
            }
        })
        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = vereinsFilterItemsAdapter
    }

    /**
     *  This [onBackPressed] method is used to pass data back to the previous view using [finishedPressed] method.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed runs first, then the filter result is still posted and finish is
        // called from finishedPressed.
        finishedPressed()
    }

    /**
     *  This [finishedPressed] method is used to pass data back to the previous view.
     */
    private fun finishedPressed() {

        val objectMap = HashMap<String, String>()

        // Checks if the user has selected any items from the list or not.
        if (searchBarTextString == "" && checkedItemsFromViewCount == 0){

            Timber.logMessage("search bar is empty","checkedItemsFromViewCount is zero also ")

            objectMap[VEREINS_FILTER_URL_PASS] = filterUrl
            objectMap[VEREINS_FILTER_MARKER_URL_PASS] = filterMarkerUrl

            // Nothing is filtered, so the inactive state is sent, as clearElements does.
            objectMap[VEREINS_FILTER_ACTIVE_STATE] = "false"

        } else{
            Timber.logMessage("search bar is not empty","checkedItemsFromViewCount is not zero ")

            // Prepare an array for selected items and add "&" after every element for JSON url read using API.
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")

            // Pairs from an earlier call are dropped first.
            selectedIdsInString.clear()
            for (i in 0 until vereinsFilterItemsAdapter.getCheckedItems().size){
                selectedIdsInString.add("kategories[]=" + vereinsFilterItemsAdapter.getCheckedItems()[i]!!.id)

                Timber.logMessage("TimberOut", "selectedIdsInString"+selectedIdsInString)
            }

            // For checked ids 3 and 7 this gives "kategories[]=3&kategories[]=7". With text
            // "sport", the final URL is filterUrl +
            // "&kategories[]=3&kategories[]=7&volltext=sport".
            combinedIdsString = selectedIdsInString.joinToString(separator = "&")

            Timber.logMessage("TimberOut", "combinedIdsString"+combinedIdsString)

            filterUrl = config.vereinsUrl(baseUrl)
            filterMarkerUrl = config.vereinsMarkersUrl(baseUrl)
            objectMap[VEREINS_FILTER_URL_PASS] = jsonUrlPrepare()
            objectMap[VEREINS_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()

            objectMap[VEREINS_FILTER_ACTIVE_STATE] = "true"
        }
        // Pass the filter urls through the notification center and finish the filter activity.
        NotificationCenter.postNotification(this, NotificationType.VereinsFilterUrlPass, objectMap)

        finish()
    }

    /**
     *  This [resetPressed] is used to set all the filter values to default state.
     */
    private fun resetPressed() {

        searchBarView.setQuery("",true)

        searchBarTextString = ""

        for (i in 0 until vereinsFilterItems.size){
            // Every entry must be non-null here, or this throws.
            vereinsFilterItems[i]!!.isSelected = false

            Timber.logMessage("TimberOut", "isSelected"+(vereinsFilterItems[i]?.isSelected ?: true))
        }
        vereinsFilterItemsAdapter.notifyDataSetChanged()

        val hideResetButton = Runnable {
            resetToolBarTextView.visibility = View.GONE
        }

        // setQuery above fires onQueryTextChange while the checked count may still be nonzero,
        // which shows the reset button. The delayed post hides it only after that and after
        // clearElements have run.
        Handler().postDelayed(hideResetButton, 400)

        clearElements()

    }

    /**
     *  This [clearElements] is used to clear all the elements in the list.
     */
    private fun clearElements() {

        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        filterUrl = config.vereinsUrl(baseUrl)
        vereinsFilterItemsAdapter.getCheckedItems().clear()
        retrieveVereinsSelectedItems.clear()
        sharedPreference.removeValue(VEREINS_FILTER_MODEL_ITEMS)

        val objectMap = HashMap<String, String>()
        objectMap[VEREINS_FILTER_URL_PASS] = filterUrl
        objectMap[VEREINS_FILTER_MARKER_URL_PASS] = filterMarkerUrl
        // This reports the filter as inactive, as finishedPressed does with nothing chosen. It
        // also removes the saved selection so the next launch starts empty.
        objectMap[VEREINS_FILTER_ACTIVE_STATE] = "false"

        NotificationCenter.postNotification(this, NotificationType.VereinsFilterUrlPass, objectMap)
    }

    /**
     * This [jsonUrlPrepare] method returns a string of prepared JSON url.
     */
    private fun jsonUrlPrepare() : String{

        // Prepare Api call url.
        if (combinedIdsString.length > 0){
            // Parameters are appended to the stored filterUrl itself, always with "&" and never
            // with "?". finishedPressed and clearElements rebuild it from baseUrl first.
            filterUrl = filterUrl + "&" + combinedIdsString
        }
        if (combinedSearchText.length > 0){
            filterUrl = filterUrl + "&" + combinedSearchText
        }
        return filterUrl
    }

    /**
     * This [jsonMarkerUrlPrepare] method returns a string of prepared JSON url.
     */
    private fun jsonMarkerUrlPrepare() : String{

        // Prepare marker url.
        if (combinedIdsString.length > 0){
            filterMarkerUrl = filterMarkerUrl + "&" + combinedIdsString
        }
        if (combinedSearchText.length > 0){
            filterMarkerUrl = filterMarkerUrl + "&" + combinedSearchText
        }
        return filterMarkerUrl
    }

    /**
     * This [hideKeyboard] is used to hide the keyboard.
     */
    private fun hideKeyboard() {

        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    // Saving the search text and the checked items.
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        // The search text and the checked items are persisted on every pause, so onCreate and
        // getArrayList can restore them on the next launch.
        sharedPreference.save(VEREINS_SEARCH_TEXT,searchBarTextString)
        // Save the checked items as JSON.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        val gson = Gson()
        // Only the adapter's checked list is saved, not the isSelected flags of all items.
        val json = gson.toJson(vereinsFilterItemsAdapter.getCheckedItems())
        editor.putString(VEREINS_FILTER_MODEL_ITEMS, json)
        editor.apply()
    }

    /**
     *  This [startActivity] method is used to animate  the transition .
     */
    override fun startActivity(intent: Intent) {
        // Activities started from here slide up while this screen stays in place.
        super.startActivity(intent)
        overridePendingTransition(
            R.anim.slide_up, R.anim.stay
        )
    }

    /**
     *  This [finish] method is overridden and  pending transition is added.
     */
    override fun finish() {
        // The slide-down animation is applied on every finish, including the one from
        // finishedPressed.
        super.finish()
        overridePendingTransition(
            R.anim.stay, R.anim.slide_down
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "vereins filter on destroy")
    }

    // Read the saved items list from the default shared preferences as JSON.
    private fun getArrayList(key: String): MutableList<VereinsFilterSelectedDataModel?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json = prefs.getString(key, null)

        if (json != null) {
            Timber.logMessage("TimberOut", "json != null")
            val type = object : TypeToken<MutableList<VereinsFilterSelectedDataModel?>>() {}.type
            return gson.fromJson(json, type)
        }
        // When nothing was saved, the current list is returned, which is empty on first launch.
        return retrieveVereinsSelectedItems
    }

}
