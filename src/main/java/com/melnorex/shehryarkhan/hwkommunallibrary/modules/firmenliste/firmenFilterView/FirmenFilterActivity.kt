/*
 * Lets the user narrow a company list by free text and by checked categories, then turns that
 * choice into two filter URLs and posts them through NotificationCenter. onCreate inflates the
 * layout and calls initView, which reads the items, dashboard entity and base URL from the intent
 * extras. It then restores earlier checked items from default shared preferences and builds the
 * adapter. The adapter callback, the query listener and the close button keep
 * checkedItemsFromViewCount and searchBarTextString current and show or hide Reset.
 * finishedPressed (Finish or back) appends query pairs to the URLs, clearElements posts unfiltered
 * URLs at once, and onPause saves text and checked items for the next open.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView

import android.app.Activity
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

class FirmenFilterActivity : BaseActivityOrientation() {

    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var firmenFilterItemsAdapter: FirmenFilterItemsListAdapter
    /**
     * Rows shown in the list, taken from the intent; restored selections are marked on these
     * objects by id.
     */
    private var firmenFilterItems: MutableList<FirmenFilterSelectedDataModel?> = ArrayList()
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var searchBarView: SearchView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout
    private lateinit var recyclerViewTitleTextView: TextView
    private lateinit var searchTitleTextView: TextView
    private lateinit var dashboardItem: DashboardEntity
    private lateinit var sharedPreference: SharedPreference
    private val mainConfig = MainConfig()
    private var baseUrl = ""
    /**
     * Count of checked rows; together with searchBarTextString it decides whether Reset shows and
     * whether finishedPressed sends an active filter.
     */
    private var checkedItemsFromViewCount = 0
    private val config = AppConfig()
    private val helper = HelperDate()
    /**
     * Latest query text, recorded by onQueryTextChange; the query is only turned into a URL pair
     * in finishedPressed.
     */
    private var searchBarTextString = ""
    /**
     * Holds the "kategories[]=id" pairs that are joined into combinedIdsString.
     */
    private val selectedIdsInString = ArrayList<String>()
    private var combinedIdsString = ""
    private var combinedSearchText = ""
    /**
     * Checked items restored from preferences; also the fallback list that getArrayList returns
     * when nothing is saved.
     */
    private var retrieveFirmenSelectedItems: MutableList<FirmenFilterSelectedDataModel?> =
        ArrayList()
    /**
     * Both URLs start from AppConfig built on baseUrl; jsonUrlPrepare and jsonMarkerUrlPrepare
     * append pairs to them in place.
     */
    private var filterUrl = ""
    private var filterMarkerUrl = ""

    companion object {
        /**
         * The first three keys name entries of the map posted with FirmenFilterUrlPass; the last
         * two are preference keys for saved state.
         */
        const val FIRMEN_FILTER_URL_PASS = "FIRMEN_FILTER_URL_PASS"
        const val FIRMEN_FILTER_MARKER_URL_PASS = "FIRMEN_FILTER_MARKER_URL_PASS"
        const val FIRMEN_FILTER_ACTIVE_STATE = "FIRMEN_FILTER_ACTIVE_STATE"
        const val FIRMEN_FILTER_MODEL_ITEMS = "FIRMEN_FILTER_MODEL_ITEMS"
        const val FIRMEN_SEARCH_TEXT = "FIRMEN_SEARCH_TEXT"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.firmen_filter_activity)
        initView()
        sharedPreference = SharedPreference(this)

        // Needs initView to have run first, because setQuery changes the text and so reaches the
        // listener set there, which updates searchBarTextString and Reset.
        if (sharedPreference.getValueString(FIRMEN_SEARCH_TEXT) != null) {
            Timber.logMessage("TimberOut", "sharedPreference")
            searchBarView.setQuery(sharedPreference.getValueString(FIRMEN_SEARCH_TEXT)!!, true)
        } else {
            Timber.logMessage("TimberOut", "errrorf nullll")
        }

    }

    private fun initView() {

        val toolbar =
            this.findViewById<Toolbar>(R.id.firmen_filter_toolbar)
        finishToolBarTextView =
            findViewById(R.id.firmen_toolbar_finish_textView)

        resetToolBarTextView =
            findViewById(R.id.firmen_toolbar_reset_textView)

        titleToolBarTextView =
            findViewById(R.id.firmen_toolbar_title_textView)

        searchBarView = findViewById(R.id.firmen_filter_searchView)
        mainCoordinatorLayout =
            findViewById(R.id.firmen_filter_coordinator_layout) as CoordinatorLayout
        filterItemsRecyclerView =
            findViewById(R.id.firmen_filter_recyclerView) as RecyclerView

        searchTitleTextView = findViewById(R.id.firmen_filter_search_view_title_textView)

        recyclerViewTitleTextView =
            findViewById(R.id.firmen_filter_list_view_title_textView)

        // Each extra is cast to a non-null type, so the item list, dashboard entity and base URL
        // must all be in the intent or the cast throws.
        intent.extras?.get("FIRMEN_FILTER_ITEMS")
            .apply {
                firmenFilterItems =
                    this as MutableList<FirmenFilterSelectedDataModel?>
            }

        intent.extras?.get("FIRMEN_FILTER_DASHBOARD_ITEM")
            .apply {
                dashboardItem = this as DashboardEntity
            }

        intent.extras?.get("FIRMEN_FILTER_BASE_URL").apply { baseUrl = this as String }

        // These are the unfiltered URLs, sent as they are whenever the filter is inactive.
        filterUrl = AppConfig().firmenUrl(baseUrl)
        filterMarkerUrl = AppConfig().firmenMarkersUrl(baseUrl)

        Timber.logMessage("TimberOut", "fffvv firmenFilterItems" + getArrayList(FIRMEN_FILTER_MODEL_ITEMS))

            // On first use nothing is saved, so getArrayList hands back this same empty list and
            // the count stays 0.
            retrieveFirmenSelectedItems =
                getArrayList(FIRMEN_FILTER_MODEL_ITEMS)
            checkedItemsFromViewCount = retrieveFirmenSelectedItems.size
            retrieveFirmenSelectedItems.forEachIndexed { index, _ ->
                Timber.logMessage(
                    "TimberOut",
                    "retrieve       ${retrieveFirmenSelectedItems[index]?.isSelected}${retrieveFirmenSelectedItems[index]!!.title}"
                )

                // Example: saved ids [5] and intent ids 3, 5, 7 give only row 5 marked selected
                // and a count of 1.
                firmenFilterItems.find {
                    retrieveFirmenSelectedItems[index]?.let { selected -> it!!.id == selected.id } ?: false
                }?.isSelected = true
            }

        firmenFilterItems.forEach {
            Timber.logMessage(
                "TimberOut",
                "config.firmenFilterItemseeee" + (it?.title ?: "uijjjjj")
            )
        }

        // Starts with the search field unfocused and the keyboard hidden, so it does not open over
        // the list.
        searchBarView.clearFocus()

        val imm: InputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)


        // Returning true consumes touches that reach the coordinator layout itself.
        findViewById<View>(R.id.firmen_filter_coordinator_layout).setOnTouchListener { _, _ ->

            Timber.logMessage("TimberOut", "hbvurebeiufc")
            return@setOnTouchListener true
        }

        // Toolbar with view
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener { this.onBackPressed() }
        setSupportActionBar(toolbar)
        // The action bar title is set empty; the title is shown by titleToolBarTextView instead.
        val ab: ActionBar? = supportActionBar
        if (ab != null) {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            ab.title = ""
        }

        finishToolBarTextView.textSize = 17F
        resetToolBarTextView.textSize = 17F
        titleToolBarTextView.textSize = 18F

        // Reset starts hidden; the onQueryTextChange fired by onCreate restoring a saved query
        // shows it again when the text or the count is non-zero.
        resetToolBarTextView.visibility = View.GONE

        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.firmenTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.firmenTintColor))

        toolbar.setNavigationOnClickListener { this.onBackPressed() }
        toolbar.navigationIcon?.setColorFilter(
            Color.parseColor(GlobalApplication.firmenTintColor),
            PorterDuff.Mode.SRC_ATOP
        )

        // make the search plate background transparent
        val searchPlateId = searchBarView.context.resources.getIdentifier(
            "android:id/search_plate",
            null,
            null
        )
        val searchPlateView = searchBarView.findViewById<View>(searchPlateId)
        searchPlateView?.setBackgroundColor(Color.TRANSPARENT)

        // hint text color
        val searchTextViewId =
            searchBarView.context.resources.getIdentifier(
                "android:id/search_src_text",
                null,
                null
            )
        val searchTextView = searchBarView.findViewById<TextView>(searchTextViewId)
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

        searchBarView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so the SearchView takes no default
            // action; the text is already recorded by onQueryTextChange.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                searchBarView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("onQueryTextChange", newText)
                searchBarTextString = newText
                // Example: count 0 and text "" hide Reset, while count 2 with empty text keeps it
                // visible.
                if (checkedItemsFromViewCount == 0 && newText == "") {
                    resetToolBarTextView.visibility = View.GONE
                } else {
                    resetToolBarTextView.visibility = View.VISIBLE
                }

                // Returning false leaves the SearchView's default handling in place.
                return false
            }
        })

        // access the close button
        val closeButtonId = searchBarView.context.resources.getIdentifier(
            "android:id/search_close_btn", null, null
        )
        val closeIcon = searchBarView.findViewById<ImageView>(closeButtonId)
        closeIcon?.setColorFilter(Color.parseColor(GlobalApplication.firmenTintColor))
        closeIcon.setOnClickListener {
            Timber.logMessage("TimberOut", "closeButton")
            resetToolBarTextView.visibility = View.GONE
            searchBarView.clearFocus()
            searchBarView.setQuery("", true)
            combinedSearchText = ""

            if (checkedItemsFromViewCount == 0) {
                clearElements()
            }

        }

        // The callback reads the size of the adapter's checkedItems. When that size and the query
        // are both empty, clearElements posts the inactive state without waiting for Finish.
        firmenFilterItemsAdapter = FirmenFilterItemsListAdapter(
            this,
            firmenFilterItems,
            dashboardItem
        ) { item ->
            Timber.logMessage("TimberOut", "listenerjjjj" + item?.title)
            searchBarView.clearFocus()
            hideKeyboard()
            checkedItemsFromViewCount = firmenFilterItemsAdapter.checkedItems.size
            Timber.logMessage("TimberOut", "checkedItemsFromViewCount$checkedItemsFromViewCount")
            if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                resetToolBarTextView.visibility = View.GONE
                Timber.logMessage("checkedItems zero", "searchBarTextString == empty ")
                clearElements()
            } else {
                resetToolBarTextView.visibility = View.VISIBLE
            }
        }
        // Seeds the adapter's checkedItems with the restored items, so finishedPressed sends their
        // ids even if the user touches no row.
        for (valueFilterModel in 0 until retrieveFirmenSelectedItems.size) {
            Timber.logMessage(
                "TimberOut",
                "retrieve checkedItems      ${retrieveFirmenSelectedItems[valueFilterModel]?.isSelected}${retrieveFirmenSelectedItems[valueFilterModel]!!.title}"
            )
            firmenFilterItemsAdapter.checkedItems.add(retrieveFirmenSelectedItems[valueFilterModel])
        }
        // This listener only logs the position; selection is tracked through the constructor
        // callback above.
        firmenFilterItemsAdapter.setItemClickListener(object :
            NewsFilterItemClickListener {
            override fun onItemClick(v: View, pos: Int) {
                Timber.logMessage("TimberOut", "onItemClick  $pos")
            }
        })

        filterItemsRecyclerView.layoutManager =
            LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = firmenFilterItemsAdapter
    }

    /**
     * Back also applies the filter: finishedPressed posts the current state and then calls finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishedPressed()
    }

    private fun finishedPressed() {
        val firmenFilterActiveState = HashMap<String, String?>()

        // With no text and no checked items, the unmodified base URLs are sent, marked
        // active "false".
        if (searchBarTextString == "" && checkedItemsFromViewCount == 0) {
            Timber.logMessage("search bar is empty", "checkedItemsFromViewCount is zero also ")
            firmenFilterActiveState[FIRMEN_FILTER_URL_PASS] = filterUrl
            firmenFilterActiveState[FIRMEN_FILTER_MARKER_URL_PASS] = filterMarkerUrl
            firmenFilterActiveState[FIRMEN_FILTER_ACTIVE_STATE] = "false"

        } else {
            Timber.logMessage("search bar is not empty", "checkedItemsFromViewCount is not zero ")
            // URLEncoder uses form encoding, so "a b" becomes "volltext=a+b". With empty text the
            // value is "volltext=", which is still non-empty, so the pair is appended anyway.
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")

            // Each checked id becomes one "kategories[]=id" pair. selectedIdsInString is cleared
            // first, so pairs from earlier calls do not stay in the list.
            selectedIdsInString.clear()
            for (valueFilterModel in 0 until firmenFilterItemsAdapter.checkedItems.size) {
                selectedIdsInString.add("kategories[]=" + firmenFilterItemsAdapter.checkedItems[valueFilterModel]!!.id)
                Timber.logMessage("TimberOut", "selectedIdsInString$selectedIdsInString")

            }
            // Example: checked ids 3 and 7 give "kategories[]=3&kategories[]=7".
            combinedIdsString = selectedIdsInString.joinToString(separator = "&")
            Timber.logMessage("TimberOut", "combinedIdsString$combinedIdsString")
            // Rebuilding both URLs from baseUrl keeps pairs from an earlier call from stacking on
            // this one.
            filterUrl = config.firmenUrl(baseUrl)
            filterMarkerUrl = config.firmenMarkersUrl(baseUrl)
            // Example: ids 3, 7 and text "a b" give firmenUrl(baseUrl) +
            // "&kategories[]=3&kategories[]=7&volltext=a+b".
            firmenFilterActiveState[FIRMEN_FILTER_URL_PASS] = jsonUrlPrepare()
            firmenFilterActiveState[FIRMEN_FILTER_MARKER_URL_PASS] = jsonMarkerUrlPrepare()
            firmenFilterActiveState[FIRMEN_FILTER_ACTIVE_STATE] = "true"

        }

        // The map carries both URLs and "true" or "false" under the companion keys, for whatever
        // observes FirmenFilterUrlPass.
        NotificationCenter.postNotification(
            this@FirmenFilterActivity,
            NotificationType.FirmenFilterUrlPass,
            firmenFilterActiveState
        )
        finish()

    }

    /**
     * Every row must be non-null here because of the !! on each element.
     */
    private fun resetPressed() {
        searchBarView.setQuery("", true)
        searchBarTextString = ""
        for (firmenItemsSelected in 0 until firmenFilterItems.size) {
            firmenFilterItems[firmenItemsSelected]!!.isSelected = false
            Timber.logMessage(
                "TimberOut", "isSelected" +
                        (firmenFilterItems[firmenItemsSelected]?.isSelected ?: true)
            )
        }

        // Redraws the rows so their cleared isSelected flags show.
        firmenFilterItemsAdapter.notifyDataSetChanged()
        // setQuery("") above runs onQueryTextChange while the count is still non-zero and shows
        // Reset again. The 400 ms delayed post on the main thread hides it after that has
        // happened.
        Handler().postDelayed({

            resetToolBarTextView.visibility = View.GONE

        }, 400)
        // clearElements zeroes the count, empties the adapter's checked list, drops the saved
        // items and posts the inactive state.
        clearElements()
    }


    /**
     * Returns the state to "no filter" and posts it at once, so observers see the unfiltered URL
     * while this screen is still open.
     */
    private fun clearElements() {
        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0
        filterUrl = config.firmenUrl(baseUrl)
        firmenFilterItemsAdapter.checkedItems.clear()
        retrieveFirmenSelectedItems.clear()
        // Removes the saved checked items, so a later getArrayList finds nothing to restore.
        sharedPreference.removeValue(FIRMEN_FILTER_MODEL_ITEMS)

        val firmenFilterActiveState = HashMap<String, String?>()
        firmenFilterActiveState[FIRMEN_FILTER_URL_PASS] = filterUrl
        // filterMarkerUrl is not rebuilt here and is sent with whatever value the field holds.
        firmenFilterActiveState[FIRMEN_FILTER_MARKER_URL_PASS] = filterMarkerUrl
        firmenFilterActiveState[FIRMEN_FILTER_ACTIVE_STATE] = "false"


        NotificationCenter.postNotification(
            this@FirmenFilterActivity,
            NotificationType.FirmenFilterUrlPass,
            firmenFilterActiveState
        )
    }

    /**
     * Category pairs come first and the text pair second, each joined with "&".
     */
    private fun jsonUrlPrepare(): String {

        if (combinedIdsString.isNotEmpty()) {
            // This appends to the filterUrl field itself rather than to a fresh base. clearElements
            // and finishedPressed reset filterUrl from baseUrl.
            filterUrl = "$filterUrl&$combinedIdsString"
        }

        if (combinedSearchText.isNotEmpty()) {
            filterUrl = "$filterUrl&$combinedSearchText"
        }
        return filterUrl
    }

    /**
     * Builds the marker URL the same way as jsonUrlPrepare, with the same pairs in the same order,
     * on filterMarkerUrl.
     */
    private fun jsonMarkerUrlPrepare(): String {

        if (combinedIdsString.isNotEmpty()) {
            filterMarkerUrl = "$filterMarkerUrl&$combinedIdsString"
        }

        if (combinedSearchText.isNotEmpty()) {
            filterMarkerUrl = "$filterMarkerUrl&$combinedSearchText"
        }
        return filterMarkerUrl
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    /**
     * Saves the query text and the adapter's checked items as Gson JSON under
     * FIRMEN_FILTER_MODEL_ITEMS. The next initView reads them back through getArrayList and
     * onCreate restores the text.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")
        sharedPreference.save(FIRMEN_SEARCH_TEXT, searchBarTextString)

        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        val gson = Gson()
        val json: String = gson.toJson(firmenFilterItemsAdapter.checkedItems)
        editor.putString(FIRMEN_FILTER_MODEL_ITEMS, json)
        editor.apply()
    }

    /**
     * Pairs with finish below: screens opened from here slide up, and this screen slides down when
     * it closes.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped during a configuration change such as rotation, so only a real destroy runs
        // finish and its exit animation.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "firmen filter on destroy")
    }

    /**
     * Parses the saved JSON list back into models with a TypeToken. The inner return exits
     * getArrayList with the parsed list, and the elvis branch returns the current
     * retrieveFirmenSelectedItems object itself when the key has no value.
     */
    private fun getArrayList(key: String): MutableList<FirmenFilterSelectedDataModel?> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        return prefs.getString(key, null)?.let {
            Timber.logMessage("TimberOut", "json != null")
            val type = object : TypeToken<MutableList<FirmenFilterSelectedDataModel?>>() {}.type
            return gson.fromJson(it, type)
        } ?: retrieveFirmenSelectedItems
    }


}
