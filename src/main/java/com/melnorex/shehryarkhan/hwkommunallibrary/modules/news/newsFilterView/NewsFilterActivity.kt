/*
 * Shows a news filter screen where the user types a full-text query and checks categories, then
 * hands the resulting news URL back through NotificationCenter. The category list, dashboard entry
 * and base URL arrive as intent extras. Checked items from the previous visit are read back as
 * JSON from the default SharedPreferences and merged into that list by id, and the last query is
 * restored through SharedPreference. Leaving the screen builds the URL from the adapter's checked
 * items and the query text, posts it with an active flag, and closes. onPause saves both the query
 * and the checked items so the next visit can restore them.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView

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

import java.net.URLEncoder

class NewsFilterActivity : BaseActivityOrientation() {

    //Views
    private lateinit var searchBarView: SearchView
    private lateinit var finishToolBarTextView: Button
    private lateinit var resetToolBarTextView: Button
    private lateinit var titleToolBarTextView: TextView
    private lateinit var searchTitleTextView: TextView
    private lateinit var recyclerViewTitleTextView: TextView
    private lateinit var filterItemsRecyclerView: RecyclerView
    private lateinit var mainCoordinatorLayout: CoordinatorLayout

    //Others
    private lateinit var sharedPreference: SharedPreference

    /**
     * Category list from the intent; the adapter shows it and edits each entry's isSelected flag.
     */
    private var newsFilterItems: MutableList<NewsFilterSelectedDataModel?> = ArrayList()
    private lateinit var newsFilterItemsAdapter: NewsFilterItemsListAdapter
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * Tracks the current query text; it is updated only by onQueryTextChange and cleared by
     * resetPressed.
     */
    private var searchBarTextString: String = ""
    /**
     * Number of checked categories. With an empty query, zero here means no filter, which hides
     * the reset button and makes finishedPressed post the unfiltered URL.
     */
    private var checkedItemsFromViewCount: Int = 0
    private var limitAmount = 10
    private var selectedIdsInString = ArrayList<String>()
    /**
     * Query parameters for the checked category ids, joined with "&"; it is built in
     * finishedPressed and read by jsonUrlPrepare.
     */
    private var combinedIdsString = ""
    private var combinedSearchText = ""
    private var limitStart: Int = 0
    /**
     * URL that jsonUrlPrepare appends to; clearElements rebuilds it from baseUrl.
     */
    private var filterUrl = ""
    private var baseUrl = ""

    /**
     * Items that were checked on an earlier visit, decoded from JSON by getArrayList.
     */
    private var retrieveNewsSelectedItems: MutableList<NewsFilterSelectedDataModel?> = ArrayList()
    private var dashboardItem: DashboardEntity? = null

    /**
     * initView must run before the query is restored, because setQuery with submit=true fires the
     * query listener that initView registers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.news_filter_activity)

        initView()

        sharedPreference = SharedPreference(this)

        // The restored query passes through onQueryTextChange, which sets searchBarTextString and
        // shows the reset button when the text is not empty.
        if (sharedPreference.getValueString("newsFilterString") != null) {
            Timber.logMessage("TimberOut", "sharedPreference")
            val retrievedText = sharedPreference.getValueString("newsFilterString")!!

            searchBarView.setQuery(retrievedText, true)
        } else Timber.logMessage("TimberOut", "errrorf nullll")
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.news_filter_toolbar)
        finishToolBarTextView = findViewById(R.id.news_toolbar_finish_textView)
        resetToolBarTextView = findViewById(R.id.news_toolbar_reset_textView)
        titleToolBarTextView = findViewById(R.id.news_toolbar_title_textView)
        searchBarView = findViewById(R.id.news_filter_searchView)
        mainCoordinatorLayout = findViewById(R.id.news_filter_coordinator_layout)
        filterItemsRecyclerView = findViewById(R.id.news_filter_recyclerView)
        searchTitleTextView = findViewById(R.id.news_filter_search_view_title_textView)
        recyclerViewTitleTextView = findViewById(R.id.news_filter_list_view_title_textView)

        // All three extras are cast to non-null types, so the caller must supply each of them or
        // the cast throws.
        newsFilterItems = intent.getExtras()?.get("NEWS_FILTER_ITEMS") as MutableList<NewsFilterSelectedDataModel?>


        dashboardItem = intent.getExtras()?.get("NEWS_FILTER_DASHBOARD_ITEM") as DashboardEntity
        Timber.logMessage("dashboardItem!!.url newsFilterItems", "${dashboardItem!!.url}")
        baseUrl = intent.getExtras()?.get("NEWS_FILTER_BASE_URL") as String
        // The unfiltered news URL built from the base URL; finishedPressed posts it when no filter
        // is set.
        filterUrl = AppConfig().newsUrl(baseUrl)

        Timber.logMessage("fffvv newsFilterItems", "$baseUrl")

        retrieveNewsSelectedItems = getArrayList(NEWS_FILTER_MODEL_ITEMS)
        // Seeds the count from the restored selection so the reset button and the active state
        // match what was checked last time.
        checkedItemsFromViewCount = retrieveNewsSelectedItems.size

        for (i in 0 until retrieveNewsSelectedItems.size) {

            Timber.logMessage(
                "TimberOut",
                "retrieve       ${retrieveNewsSelectedItems[i]?.isSelected}${retrieveNewsSelectedItems[i]!!.title}"
            )

            // Restored items are matched to the intent's list by id, because the decoded objects
            // are separate instances; an id with no match is skipped.
            var model = newsFilterItems.firstOrNull { retrieveNewsSelectedItems[i] != null && it!!.id == retrieveNewsSelectedItems[i]!!.id }
            model?.isSelected = true
        }

        for (i in 0 until newsFilterItems.size) {

            Timber.logMessage("TimberOut", "config.newsFilterItemseeee${newsFilterItems[i]?.title ?: "uijjjjj"}")

        }
        searchBarView.clearFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)

        // Returning true consumes every touch on the coordinator layout.
        findViewById<CoordinatorLayout>(R.id.news_filter_coordinator_layout).setOnTouchListener { _, _ ->
            Timber.logMessage("TimberOut", "hbvurebeiufc")

            true
        }

        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            setSupportActionBar(toolbar)
        }

        toolbar.setNavigationOnClickListener { v: View? -> onBackPressed() }
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setSupportActionBar(toolbar)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            title = ""
        }

        finishToolBarTextView.textSize = 17f
        resetToolBarTextView.textSize = 17f
        titleToolBarTextView.textSize = 18f

        resetToolBarTextView.setVisibility(View.GONE)
        // newsTintColor must be a colour string that Color.parseColor accepts, or it throws.
        finishToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.newsTintColor))
        resetToolBarTextView.setTextColor(Color.parseColor(GlobalApplication.newsTintColor))

        toolbar.setNavigationOnClickListener { v: View? -> onBackPressed() }

        val upArrowToolBar = toolbar.navigationIcon

        upArrowToolBar?.setColorFilter(
            Color.parseColor(GlobalApplication.newsTintColor),
            PorterDuff.Mode.SRC_ATOP
        )


        // Looks up SearchView's internal views by platform id name; an unknown name gives id 0,
        // findViewById then returns null, and the ?. calls skip styling.
        val searchPlateId = searchBarView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlate = searchBarView.findViewById<View>(searchPlateId)
        searchPlate?.setBackgroundColor(Color.TRANSPARENT)

        //Search Close Button
        val id = searchBarView.context.resources.getIdentifier("android:id/search_close_btn", null, null)
        val closeButton = searchBarView.findViewById<ImageView>(id)
        closeButton?.setColorFilter(Color.parseColor(GlobalApplication.newsTintColor))

        val textHintColorView = searchBarView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        val txtLabel = searchBarView.findViewById<TextView>(textHintColorView)
        txtLabel?.setHintTextColor(Color.parseColor(mainConfig.colorSearchBarHintText))


        finishToolBarTextView.setOnClickListener {
            finishedPressed()
        }

        resetToolBarTextView.setOnClickListener {
            resetPressed()
        }


        // Clear focus when title is touched
        searchTitleTextView.setOnClickListener {
            searchBarView.clearFocus() // This will remove focus
            hideKeyboard()
        }


        recyclerViewTitleTextView.setOnClickListener {
            searchBarView.clearFocus() // This will remove focus
            hideKeyboard()
        }




        searchBarView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so the search only clears focus and
            // starts nothing else.
            override fun onQueryTextSubmit(query: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextSubmit")
                searchBarView.clearFocus()

                return true
            }

            // Shows the reset button when any text or any checked item exists. Returning false
            // leaves any default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                Timber.logMessage("TimberOut", "onQueryTextChange   $newText")
                searchBarTextString = newText
                if (checkedItemsFromViewCount == 0 && newText == "") {

                    resetToolBarTextView.setVisibility(View.GONE)
                } else resetToolBarTextView.setVisibility(View.VISIBLE)
                return false
            }



        })

        // Runs after each toggle. The count is read back from the adapter's checkedItems, and when
        // nothing is checked and the query is empty, clearElements posts the unfiltered URL right
        // away.
        newsFilterItemsAdapter = NewsFilterItemsListAdapter(this, newsFilterItems, dashboardItem) { item ->
            Timber.logMessage("TimberOut", "listenerjjjj${item.title}")

            searchBarView.clearFocus() // This will remove focus
            hideKeyboard()

            checkedItemsFromViewCount = newsFilterItemsAdapter.checkedItems.size

            Timber.logMessage("TimberOut", "checkedItemsFromViewCount$checkedItemsFromViewCount")

            if (checkedItemsFromViewCount == 0 && searchBarTextString == "") {
                resetToolBarTextView.setVisibility(View.GONE)
                clearElements()


            } else resetToolBarTextView.setVisibility(View.VISIBLE)

        }


        // Puts the restored items into the adapter's checked set, so finishedPressed and onPause
        // include them even if the user changes nothing.
        for (i in 0 until retrieveNewsSelectedItems.size) {

            Timber.logMessage(
                "TimberOut",
                "retrieve checkedItems      ${retrieveNewsSelectedItems[i]?.isSelected}${retrieveNewsSelectedItems[i]!!.title}"
            )
            newsFilterItemsAdapter.checkedItems.add(retrieveNewsSelectedItems[i])

        }

        newsFilterItemsAdapter.setItemClickListener(object : NewsFilterItemClickListener {
            override fun onItemClick(v: View, pos: Int) {
                Timber.logMessage("TimberOut", "onItemClick  $pos")
            }
        })

        filterItemsRecyclerView.layoutManager = LinearLayoutManager(this)
        filterItemsRecyclerView.adapter = newsFilterItemsAdapter
    }


    /**
     * Pressing back also runs finishedPressed, so the current filter is posted even when Finish is
     * not tapped.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Timber.logMessage("back", "pressed")
        finishedPressed()
    }

    /**
     * Builds the filter result, posts it as a string map and closes the screen.
     */
    private fun finishedPressed() {


        val newsConfig = HashMap<String, String>()

        // With no text and no checked items, the unfiltered URL is posted, marked inactive.
        if (searchBarTextString == "" && checkedItemsFromViewCount == 0) {

            newsConfig[NEWS_FILTER_URL_PASS] = filterUrl
            newsConfig[NEWS_FILTER_ACTIVE_STATE] = false.toString()

        } else {

            // URLEncoder uses form encoding, so "a b" becomes "a+b". Because of the prefix, this
            // string is never empty, so "&volltext=" is added even for an empty query.
            combinedSearchText = "volltext=" + URLEncoder.encode(searchBarTextString, "UTF-8")

            for (i in 0 until newsFilterItemsAdapter.checkedItems.size) {

                // Each checked id becomes its own kategories[] parameter; checked ids 3 and 7 give
                // "kategories[]=3&kategories[]=7".
                selectedIdsInString.add("kategories[]=" + newsFilterItemsAdapter.checkedItems.get(i)!!.id)
                Timber.logMessage("TimberOut", "selectedIdsInString$selectedIdsInString")

            }

            combinedIdsString = selectedIdsInString.joinToString(separator = "&")

            Timber.logMessage("TimberOut", "combinedIdsString$combinedIdsString")

            // jsonUrlPrepare appends these parts to filterUrl, giving for example
            // "<url>&kategories[]=3&kategories[]=7&volltext=a+b".
            newsConfig[NEWS_FILTER_URL_PASS] = jsonUrlPrepare()
            newsConfig[NEWS_FILTER_ACTIVE_STATE] = true.toString()
        }

        NotificationCenter.postNotification(
            this,
            NotificationType.NewsFilterUrlPass,
            newsConfig
        )
        finish()
    }

    /**
     * Clears the query and every item's selection, then runs clearElements to drop the saved state
     * and post the unfiltered URL.
     */
    private fun resetPressed() {

        // Passing submit=true fires onQueryTextChange with "", and that call may show the button
        // again while the count is not yet zero.
        searchBarView.setQuery("", true)
        searchBarTextString = ""

        for (i in 0 until newsFilterItems.size) {


            newsFilterItems[i]!!.isSelected = false
            Timber.logMessage("TimberOut", "isSelected${newsFilterItems[i]?.isSelected ?: true}")

        }

        newsFilterItemsAdapter.notifyDataSetChanged()
        // The delayed hide runs after the listener calls above, so the reset button ends up
        // hidden.
        Handler().postDelayed(
            { resetToolBarTextView.setVisibility(View.GONE) }, 400)







        clearElements()
    }

    /**
     * Resets every piece of filter state, removes the saved checked items and posts the unfiltered
     * URL with the active flag set to false.
     */
    private fun clearElements() {

        selectedIdsInString.clear()
        combinedIdsString = ""
        combinedSearchText = ""
        checkedItemsFromViewCount = 0

        // Rebuilding from baseUrl removes any parameters that jsonUrlPrepare added to filterUrl.
        filterUrl = config.newsUrl(baseUrl)

        newsFilterItemsAdapter.checkedItems.clear()
        retrieveNewsSelectedItems.clear()

        sharedPreference.removeValue(NEWS_FILTER_MODEL_ITEMS)

        val newsConfig = HashMap<String, String>()
        newsConfig[NEWS_FILTER_URL_PASS] = filterUrl
        newsConfig[NEWS_FILTER_ACTIVE_STATE] = false.toString()

        NotificationCenter.postNotification(
            this,
            NotificationType.NewsFilterUrlPass,
            newsConfig
        )
    }

    /**
     * Adds each part only when it is not empty, each after an "&", and stores the result back in
     * filterUrl before returning it.
     */
    private fun jsonUrlPrepare(): String {
        if (combinedIdsString.length > 0) {
            filterUrl = filterUrl + "&" + combinedIdsString
        }
        if (combinedSearchText.length > 0) {
            filterUrl = filterUrl + "&" + combinedSearchText
        }
        return filterUrl

    }


    /**
     * Keeps the generic element type, so Gson builds NewsFilterSelectedDataModel objects rather
     * than plain maps.
     */
    private object ArrayListTypeToken : TypeToken<ArrayList<NewsFilterSelectedDataModel?>>()

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mainCoordinatorLayout.windowToken, 0)
    }

    /**
     * Saves the query through SharedPreference and the checked items as JSON in the default
     * SharedPreferences; apply() writes the JSON in the background.
     */
    override fun onPause() {
        super.onPause()
        Timber.logMessage("TimberOut", "onPause")

        sharedPreference.save("newsFilterString", searchBarTextString)


        val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        val gson = Gson()
        editor.putString(
            NEWS_FILTER_MODEL_ITEMS,
            gson.toJson(newsFilterItemsAdapter.checkedItems)
        )
        editor.apply()
    }

    /**
     * Pairs the slide-up entry animation with every activity started from here.
     */
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.slide_up, R.anim.stay)
    }

    /**
     * Pairs the slide-down exit animation with every finish of this screen.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    override fun onDestroy() {
        super.onDestroy()
        // finish is skipped during a configuration change such as a rotation.
        if (!isChangingConfigurations) {
            finish()
        }
        Timber.logMessage("TimberOut", "on destroy")
    }


    /**
     * Decodes the list stored under key as JSON. When nothing is stored, it returns the current
     * retrieveNewsSelectedItems, which is empty on first launch.
     */
    private fun getArrayList(key: String): MutableList<NewsFilterSelectedDataModel?> {
        val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val json: String? = prefs.getString(key, null)
        if (json != null) {
            Timber.logMessage("TimberOut", "json != null")
            return gson.fromJson(json, ArrayListTypeToken.getType())
        }
        return  retrieveNewsSelectedItems
    }

    companion object {

        /**
         * Key in the posted map for the resulting URL.
         */
        const val NEWS_FILTER_URL_PASS = "NEWS_FILTER_URL_PASS"

        /**
         * Key in the posted map for whether a filter is set, stored as the string "true" or
         * "false".
         */
        const val NEWS_FILTER_ACTIVE_STATE = "NEWS_FILTER_ACTIVE_STATE"
        const val NEWS_SEARCH_TEXT = "newsFilterString"
        /**
         * Key for the JSON list of checked items; onPause writes it, getArrayList reads it and
         * clearElements removes it.
         */
        const val NEWS_FILTER_MODEL_ITEMS = "NEWS_FILTER_MODEL_ITEMS"

    }

}
