/*
 * Builds a list of accessibility-statement links from three lists passed in as intent extras
 * (dashboard items, submodules and microsite layouts), and opens the chosen statement's URL in a
 * Custom Tab. onCreate reads the extras and then calls initView. initView sets up the toolbar from
 * the title extra, fills accessibilityItemsList and hands that list to the adapter. The list holds
 * one blank section header, then one entry for each microsite item with a declaration URL, then an
 * app-wide entry with id 0. Clicks return through onItemTextViewClick, which looks up the layout
 * by id and otherwise falls back to the layout with GlobalApplication.defaultMicrositeLayoutID.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity

/**
 * The activity is the adapter's row-click listener, so each tapped entry ends up in
 * onItemTextViewClick.
 */
class SettingsMicrositeAccessibilityMainActivity: BaseActivityOrientation(), SettingsMicrositeAccessibilityListAdapter.SettingsMicroAccessibilityItemClickListener{

    // MARK: - [variable declaration]
    private lateinit var listView: ListView
    private lateinit var mainTopCoordinatorLayout: CoordinatorLayout
    /**
     * This layout is used only to switch pull-to-refresh off in initView, because the list is
     * never reloaded here.
     */
    private lateinit var swipeToRefreshLayout: SwipeRefreshLayout
    private val mainConfig = MainConfig()
    private var accessibilityTitle:String=""
    /**
     * These three lists start empty and are replaced whole when the matching extra is present, so
     * a missing extra leaves an empty list rather than null.
     */
    private var dashboardItemsAll:MutableList<DashboardEntity> = mutableListOf()
    private var dashboardSubmodulesAll: MutableList<SubmodulesEntity> = mutableListOf()
    private var dashboardMicrositeLayoutAll: MutableList<MicrositelayoutEntity> = mutableListOf()

    // MARK: - [List of data]
    var accessibilityItemsList = ArrayList<SettingAccessibilityItem>()

    /**
     * A row is either a section header or an entry wrapping a DashboardEntity; isSection tells
     * which, and the getter that does not apply returns an empty string or null.
     */
    interface SettingAccessibilityItem {
        fun isSection(): Boolean
        fun getSectionTitle(): String?
        fun getDashboardMicrositeItemAccessibility(): DashboardEntity?
    }

    /**
     * An entry's section title is the empty string, never null.
     */
    class SettingAccessibilityEntryItem(private val dashboardMicrositeItemAccessibility: DashboardEntity) : SettingAccessibilityItem {
        override fun isSection(): Boolean {
            return false
        }

        override fun getSectionTitle(): String? {
            return ""
        }

        override fun getDashboardMicrositeItemAccessibility(): DashboardEntity? {
            return dashboardMicrositeItemAccessibility
        }
    }

    /**
     * A header returns null as its entity, so code that dereferences the entity with !! must only
     * receive entry rows.
     */
    class SettingAccessibilitySectionItem(private val sectionTitle: String) : SettingAccessibilityItem {
        override fun isSection(): Boolean {
            return true
        }

        override fun getSectionTitle(): String? {
            return sectionTitle
        }

        override fun getDashboardMicrositeItemAccessibility(): DashboardEntity? {
            return null
        }

    }

    // MARK: - [onCreate]
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_microsite_accessibility_main_activity)
        // Getting items required from main host activity
        val intentDashboardItemsFetched = intent.extras
        // If the activity has no extras, the safe call yields null and the else branch runs, which
        // logs a size of 0. The cast below checks only that the extra is a list, and its element
        // type is not checked until elements are used.
        if (intentDashboardItemsFetched?.get("DASHBOARD_ITEMS_ALL")!=null){
            dashboardItemsAll = intentDashboardItemsFetched.get("DASHBOARD_ITEMS_ALL") as MutableList<DashboardEntity>
            Timber.logMessage("dashboardItemsFetched", dashboardItemsAll.size.toString()+" " +this.javaClass.name)
        }else{
            Timber.logMessage("baseUrl", dashboardItemsAll.size.toString()+" "+this.javaClass.name)
        }
        val intentDashboardSubItemsFetched = intent.extras
        // The submodules list is read and logged but not used anywhere else in this activity.
        if (intentDashboardSubItemsFetched?.get("DASHBOARD_SUB_ITEMS_ALL")!=null){
            dashboardSubmodulesAll = intentDashboardSubItemsFetched.get("DASHBOARD_SUB_ITEMS_ALL") as MutableList<SubmodulesEntity>
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:"+dashboardSubmodulesAll.size+ this.javaClass.name)
        }else{
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull"+ this.javaClass.name)
        }
        val intentDashboardItemsMicrositeFetched = intent.extras
        if (intentDashboardItemsMicrositeFetched?.get("DASHBOARD_MICROSITE_ITEMS_ALL")!=null){
            dashboardMicrositeLayoutAll =intentDashboardItemsMicrositeFetched.get("DASHBOARD_MICROSITE_ITEMS_ALL") as MutableList<MicrositelayoutEntity>
            Timber.logMessage("MicrositeItemFD", dashboardMicrositeLayoutAll.size.toString()+ this.javaClass.name)
        }else{
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+ this.javaClass.name)
        }
        // This must run after all three lists are read, because initView builds its rows from
        // them.
        initView()
    }
    // MARK: - [Get application name]
    fun Context.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()


    //  MARK: - [initView]
    private fun initView() {
        mainTopCoordinatorLayout=findViewById(R.id.settings_microsite_accessibility_list_main_coordinatorLayout)
        swipeToRefreshLayout=findViewById(R.id.settings_microsite_accessibility_list_swipeContainer)
        swipeToRefreshLayout.isRefreshing=false
        swipeToRefreshLayout.isEnabled=false
        listView=findViewById(R.id.settings_microsite_accessibility_list_listView)
        // MARK: - [Getting accessibility title from extras]
        val intent=this.intent
        val extraList = intent.extras
        // A missing key gives an empty title instead of null.
        accessibilityTitle = extraList?.getString("ACCESSIBILITY_LIST_TITLE", "") as String
        Timber.logMessage("accessibilityTitle $accessibilityTitle" ,this.javaClass.name)
        // The toolbar is set up only after accessibilityTitle is assigned, because it sets its
        // title from that field.
        toolbarSetup()
        // MARK: - [Initialize]
        accessibilityItemsList.apply {
            // The blank header always sits at position 0, so entries start at position 1.
            add(SettingAccessibilitySectionItem(""))
        }
        // MARK: - [Accessibility item : dashboardItemsAll ]
        for (item in dashboardItemsAll){
            // A microsite item is listed only if a layout with the same id exists and its
            // declaration URL is non-empty. For example, item 5 with layout 5 whose URL is "" is
            // logged as hidden, and item 6 with no layout 6 is skipped silently.
            if (item.microsite){
                val accessibilityItem: MicrositelayoutEntity? = dashboardMicrositeLayoutAll.firstOrNull {i -> i.id == item?.id }
                if (accessibilityItem==null){ continue}
                if (accessibilityItem.accessibilityDeclarationUrl!=""){
                    accessibilityItemsList.apply {
                        add(SettingAccessibilityEntryItem(item))
                    }
                    Timber.logMessage("itemAccessibility", item.navTitle.toString())
                }else{
                    Timber.logMessage("accessibilityMicroHidden", " "+item.navTitle)
                }
            }
        }
        // MARK: - [Setting listView for accessibility]
        val accessibilityApp: MicrositelayoutEntity? = dashboardMicrositeLayoutAll.firstOrNull {i -> i.id == GlobalApplication.defaultMicrositeLayoutID }
        // MARK: - [The given accessibility statement is applicable to the entire app]
        if(accessibilityApp!=null && accessibilityApp.accessibilityDeclarationUrl!=""){
            accessibilityItemsList.apply {
                // This builds a stand-alone entity titled with the app label, with id 0, the base
                // URL and a single placeholder submodule. Clicking it looks up layout id 0, and
                // unless such a layout exists the click falls through to the default layout.
                add(SettingAccessibilityEntryItem(
                        DashboardEntity(
                                getAppName(),
                                getAppName(),
                                "",
                                microsite =false,
                                id=0,
                                url = GlobalApplication.resoursesIn!!.getString(R.string.base_url),
                                imagename = "header",
                                submodules = arrayListOf(SubmodulesEntity(block = "", title = "emoty", navTitle = "emoty", id = 0, imagename = "header")),
                                tintcolor = "#D00218")
                )) }
        }else{
            Timber.logMessage("accessibilityMicroHidden", " Default-17000")
        }
        // The activity is passed both as the context and as the click listener.
        val adapter = SettingsMicrositeAccessibilityListAdapter(
                this,
                accessibilityItemsList,
                this,
                false
        )
        listView.adapter = adapter
        // A transparent divider with zero height removes the separator lines between rows.
        listView.divider = ColorDrawable(Color.TRANSPARENT)
        listView.dividerHeight = 0
    }
    // MARK: - [browser]
    private fun browserExternal(url:String) {
        // Only http and https URLs are opened; any other scheme, including an empty string, is
        // just logged.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            try {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                // NEW_TASK starts the tab in its own task, and EXCLUDE_FROM_RECENTS keeps that
                // task out of the recents screen.
                customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                customTabsIntent.launchUrl(this, Uri.parse(url))
            } catch (e: ActivityNotFoundException) {
                Timber.logMessage("TimberOut", "ActivityNotFoundException https $e")
            }
        } else {
            Timber.logMessage("TimberOut", "invalidUrlFound")
        }
    }
    //   MARK: - [toolbarSetup]
    private fun toolbarSetup() {
        // deal with the toolbar
        val toolbar = findViewById<Toolbar>(R.id.settings_microsite_accessibility_list_toolbar)
        // The action bar is set and configured more than once below, and the net result is an up
        // arrow that calls onBackPressed and a black title taken from accessibilityTitle.
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.let {
            // Get the ActionBar here to configure the way it behaves.
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        toolbar.setNavigationOnClickListener { v -> onBackPressed() }
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.let {
            setSupportActionBar(toolbar)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            toolbar.setTitleTextColor(Color.BLACK)
            toolbar.setSubtitleTextColor(Color.BLACK)
            it.setTitle(accessibilityTitle)
            // This relies on the toolbar's first child being its title TextView.
            val textView = toolbar.getChildAt(0) as TextView
            textView.textSize = 18.0f
        }
        toolbar.setNavigationOnClickListener { v -> onBackPressed() }
        val upArrow = toolbar.navigationIcon
        // The up arrow is tinted with colorDefaultTint using SRC_ATOP, so the icon takes that
        // colour while keeping its shape.
        upArrow?.setColorFilter(toolbar.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)

    }
    //  MARK: - [Termination] on itemTitleClick
    override fun onItemTextViewClick(itemSettings: SettingAccessibilityItem, pos: Int) {
        // This assumes the clicked row is an entry, because a header's null entity would throw
        // here.
        Timber.logMessage("clickuuisdjiww", itemSettings.getDashboardMicrositeItemAccessibility()!!.navTitle)
        val dashboardItemAccessibility: MicrositelayoutEntity?=
                try {
                    // first throws when no layout id matches, and the catch turns that into null
                    // so the app-wide fallback is used.
                    dashboardMicrositeLayoutAll.first {
                        it.id== itemSettings.getDashboardMicrositeItemAccessibility()!!.id
                    }
                }catch (e: NoSuchElementException){
                    Timber.logMessage("micrositeItemNotFound", "noMicrosite")
                    null
                }
        // MARK: - [Specific microsite accessibility items]
        if(dashboardItemAccessibility!=null){
            Timber.logMessage("browserAccessibility", dashboardItemAccessibility.accessibilityDeclarationUrl.toString())
            browserExternal(dashboardItemAccessibility.accessibilityDeclarationUrl)
        }else{
            Timber.logMessage("NoContentUrl" , "noContent")
            // MARK: - [Default accessibility for complete App]
            val accessibilityApp: MicrositelayoutEntity? = dashboardMicrositeLayoutAll.firstOrNull { it.id== GlobalApplication.defaultMicrositeLayoutID }
            // If there is no default layout either, the click does nothing beyond logging.
            if (accessibilityApp==null){return}
            Timber.logMessage("browserAccessibilityApp", accessibilityApp.accessibilityDeclarationUrl.toString())
            browserExternal(accessibilityApp.accessibilityDeclarationUrl)
        }
    }



}
