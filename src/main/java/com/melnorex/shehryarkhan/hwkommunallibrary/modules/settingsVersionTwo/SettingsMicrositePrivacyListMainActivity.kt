/*
 * Builds a settings list of privacy (Datenschutz) or imprint entries for microsite dashboard
 * items. onCreate reads three entity lists from intent extras, and initView then reads the title
 * extra, sets up the toolbar and fills privacyItemsList. Each dashboard item whose matching
 * microsite layout has the relevant flag set becomes a row, and one extra row is built for the
 * default layout. The activity registers itself as the adapter's click listener, so
 * onItemTextViewClick opens DatenPrivacyMicrositeActivity with the chosen entity. privacyTitle is
 * the shared state that selects the mode, and it must be set before the toolbar and click handling
 * use it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.DatenPrivacyMicrositeActivity
import java.io.Serializable

/**
 * Acts both as the screen and as the SettingsMicroPrivacyItemClickListener handed to the adapter
 * in initView.
 */
class SettingsMicrositePrivacyListMainActivity : BaseActivityOrientation(), SettingsMicrositePrivacyListAdapter.SettingsMicroPrivacyItemClickListener {


    private lateinit var mainTopCoordinatorLayout : CoordinatorLayout
    private lateinit var swipeToRefreshLayout:SwipeRefreshLayout

    private val mainConfig  = MainConfig()

    private  lateinit var listView:ListView

    /**
     * Filled from the PRIVACY_LIST_TITLE extra and compared with mainConfig.dateschutz and
     * mainConfig.impresum; any other value leaves the list with only its section row.
     */
    private var privacyTitle = ""

    /**
     * These start as empty lists, so the loops in initView run zero times when an extra is
     * missing.
     */
    private var dashboardItemsAll: List<DashboardEntity> = ArrayList()
    private var dashboardSubmodulesAll: List<SubmodulesEntity> = ArrayList()
    private var dashboardMicrositeLayoutAll: List<MicrositelayoutEntity> = ArrayList()

    /**
     * Rows in display order: index 0 is the empty section row, and entry rows follow it.
     */
    var privacyItemsList = ArrayList<SettingPrivacyItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_microsite_privacy_list_main_activity)

        val extras = intent.extras
        // The safe call yields null when the intent has no extras or no such key; the generic cast
        // below is unchecked, so element types are not verified here.
        val dashboardItemsAllReceived = extras?.get("DASHBOARD_ITEMS_ALL")
        if (dashboardItemsAllReceived != null) {
            dashboardItemsAll = dashboardItemsAllReceived as MutableList<DashboardEntity>

            Timber.logMessage("dashboardItemsFetched", dashboardItemsAll.size.toString()+" "+javaClass.name) } else {
            // On this branch the list is still the empty default, so the logged size is 0.
            Timber.logMessage("baseUrl", dashboardItemsAll.size.toString()+" "+javaClass.name)  }

        val submoduleExtras = intent.extras
        val dashboardSubmoduleFromLayoutFetched = submoduleExtras?.get("DASHBOARD_SUB_ITEMS_ALL")
        if (dashboardSubmoduleFromLayoutFetched != null) {
            dashboardSubmodulesAll = dashboardSubmoduleFromLayoutFetched as MutableList<SubmodulesEntity>
            Timber.logMessage("SubmoduleMicro", "SubmodulesEntity is Micro:" + dashboardSubmodulesAll.size.toString()+javaClass.name) }
        else {
            Timber.logMessage("SubmodulesNull", "SubmodulesEntityISNull"+javaClass.name)
        }

        val micrositeExtras = intent.extras
        val dashboardMicrositeItemsFetched = micrositeExtras?.get("DASHBOARD_MICROSITE_ITEMS_ALL")
        if (dashboardMicrositeItemsFetched != null) {
            // If absent, the layout list stays empty. Any microsite item or the default lookup
            // below then finds no layout and is skipped.
            dashboardMicrositeLayoutAll = dashboardMicrositeItemsFetched as MutableList<MicrositelayoutEntity>
            Timber.logMessage("MicrositeItemFD", dashboardMicrositeLayoutAll.size.toString()+javaClass.name)
        } else {
            Timber.logMessage("MicrositeItemNull", "dashboardMicrositeItem is null: "+javaClass.name)
        }

        // Runs only after all three lists are assigned, because it filters them.
        initView()

    }

    /**
     * Reads the application label through PackageManager; initView uses it for the first two
     * fields of the default-layout entry.
     */
    fun Context.getAppName(): String {
        return applicationInfo.loadLabel(packageManager).toString()
    }


    private fun initView() {

        mainTopCoordinatorLayout = findViewById(R.id.settings_microsite_privacy_list_main_coordinatorLayout)

        swipeToRefreshLayout = findViewById(R.id.settings_microsite_privacy_list_swipeContainer)
        // Refreshing is turned off and the layout disabled, so a swipe gesture does nothing here.
        swipeToRefreshLayout.isRefreshing = false
        swipeToRefreshLayout.isEnabled = false

        listView = findViewById(R.id.settings_microsite_privacy_list_listView) as ListView

        val extras = intent.extras
        // If the intent carries extras but not this key, the default "" is used; if it has no
        // extras at all, the safe call yields null and the cast to String throws.
        privacyTitle = extras?.getString("PRIVACY_LIST_TITLE", "") as String
        Timber.logMessage("privacyTitle "+privacyTitle, javaClass.name)

        // Called after privacyTitle is read, because the toolbar shows it as the title.
        toolbarSetup()

        // The section row carries an empty title and no entity.
        privacyItemsList.add(SettingPrivacySectionItem(""))

        // Example: with items A (id 5, microsite) and B (id 7, not microsite) and layouts [id 5
        // with showPrivacy true], only A is added; B is skipped before any lookup.
        if (privacyTitle == mainConfig.dateschutz) {
             // see if Datenschutz is active for any item
            for (dashItem in dashboardItemsAll){
                if (dashItem.microsite){
                    // firstOrNull gives null when no layout has this id, so a dashboard item
                    // flagged as a microsite without a matching entry in the layout list is
                    // skipped.
                    val microsite = dashboardMicrositeLayoutAll.firstOrNull { it.id == dashItem.id }
                    if (microsite != null) {
                        if(microsite.showPrivacy) { privacyItemsList.add(SettingPrivacyEntryItem(dashItem))
                            Timber.logMessage("itemPrivacy", dashItem.navTitle.toString())}
                        else { Timber.logMessage("privacyMicroHidden", " "+dashItem.navTitle)}
                    }
                }
            }

            // check default microsite layout
                val defaultMicrositeLayout =
                    dashboardMicrositeLayoutAll.firstOrNull { it.id == GlobalApplication.defaultMicrositeLayoutID }
                // The layout whose id equals GlobalApplication.defaultMicrositeLayoutID adds one
                // entry that belongs to no dashboard item, appended after all matched items.
                if (defaultMicrositeLayout != null) {
                    if (defaultMicrositeLayout.showPrivacy) {
                        // The entity is built positionally, with the app name twice, a colour
                        // string, the base_url string resource and a single placeholder submodule;
                        // resoursesIn!! throws if that global is unset.
                        val singlePrivacyItem = SettingPrivacyEntryItem(

                                DashboardEntity(
                                        this.getAppName(),
                                        this.getAppName(),
                                        "",
                                        null,
                                        false,
                                        "",
                                        0,
                                        "#D00218",
                                        null,
                                        null,
                                        null,
                                        "",
                                        GlobalApplication.resoursesIn!!.getString(R.string.base_url),
                                        "header",
                                        null,
                                        null,
                                        arrayListOf(SubmodulesEntity("",
                                                "emoty", "emoty", null, null,
                                                0, "header", null, null, null,
                                                "", "", null, null)),
                                        null
                                ))
                        privacyItemsList.add(singlePrivacyItem)
                    }
                    else { Timber.logMessage("privacyMicroHidden", " Default-17000")}
                }
        }
        else  if  (privacyTitle == mainConfig.impresum) {

            // see if Impresum is active for any item
            for (dashItem in dashboardItemsAll){
                // Mirrors the Datenschutz branch but filters on showImprint instead of
                // showPrivacy.
                if (dashItem.microsite){
                    // As above, an item is skipped when no layout has this item's
                    // id.
                    val microsite = dashboardMicrositeLayoutAll.firstOrNull { it.id == dashItem.id }
                    if (microsite != null) {
                        if (microsite.showImprint) {
                            privacyItemsList.add(SettingPrivacyEntryItem(dashItem))
                            Timber.logMessage("itemImprints", dashItem.navTitle.toString())
                        } else {
                            Timber.logMessage("imprintMicroHidden", " " + dashItem.navTitle)
                        }
                    }
                }
            }

            // check default microsite layout

                val defaultMicrositeLayout = dashboardMicrositeLayoutAll.firstOrNull{it.id == GlobalApplication.defaultMicrositeLayoutID }
                // Builds the same synthetic entry as the Datenschutz branch, here gated on
                // showImprint.
                if (defaultMicrositeLayout != null) {
                if (defaultMicrositeLayout.showImprint) {
                    privacyItemsList.add(SettingPrivacyEntryItem(DashboardEntity(
                            this.getAppName(),
                            this.getAppName(),
                            "",
                            null,
                            false,
                            "",
                            0,
                            "#D00218",
                            null,
                            null,
                            null,
                            "",
                            GlobalApplication.resoursesIn!!.getString(R.string.base_url),
                            "header",
                            null,
                            null,
                            arrayListOf(SubmodulesEntity("",
                                    "emoty", "emoty", null, null,
                                    0, "header", null, null, null,
                                    "", "", null, null)),
                            null
                    )))
                }
                    else { Timber.logMessage("imprintMicroHidden", " Default-17000")}

                }
        }

        // Passes the activity as both context and click listener, so taps come back to
        // onItemTextViewClick.
        val settingAdapter = SettingsMicrositePrivacyListAdapter(this, privacyItemsList, this, false)
        listView.adapter = settingAdapter
        // A transparent divider with zero height removes the separators between rows.
        listView.divider = ColorDrawable(Color.TRANSPARENT)
        listView.dividerHeight = 0

    }



    // Toolbar
    private fun toolbarSetup() {
        // The lookup is typed nullable, but the !! further down throws if the layout lacks this
        // toolbar.
        val toolbarCommunity = findViewById<Toolbar?>(R.id.settings_microsite_privacy_list_toolbar)

        setSupportActionBar(toolbarCommunity)
        val actionBar = this.supportActionBar
        if (actionBar != null) {
            this.setSupportActionBar(toolbarCommunity)
            actionBar?.setDisplayHomeAsUpEnabled(true)
            actionBar?.setDisplayShowHomeEnabled(true)
        }

        toolbarCommunity!!.setNavigationOnClickListener {
            onBackPressed()
        }

        this.setSupportActionBar(toolbarCommunity)

        // change colour and size of the text in toolbar programatically
        val titledActionBar = this.supportActionBar
        if (titledActionBar != null) {
            this.setSupportActionBar(toolbarCommunity)
            titledActionBar.setDisplayHomeAsUpEnabled(true)
            titledActionBar.setDisplayShowHomeEnabled(true)
            toolbarCommunity.setTitleTextColor(Color.BLACK)
            toolbarCommunity.setSubtitleTextColor(Color.BLACK)
            titledActionBar.setTitle(privacyTitle)
            // Relies on the toolbar's first child being the title TextView; if another view comes
            // first, this cast throws.
            val navigationPrivacyListToolbar = toolbarCommunity.getChildAt(0) as TextView
            navigationPrivacyListToolbar.textSize = 18f
        }

        // Replaces the listener set earlier; both versions call onBackPressed.
        toolbarCommunity.setNavigationOnClickListener { onBackPressed() }

        // change colour of back button
        val upArrow: Drawable? = toolbarCommunity!!.getNavigationIcon()
        if (upArrow != null) {
            // SRC_ATOP keeps the icon's shape from its alpha while replacing its colour with
            // colorDefaultTint.
            upArrow.setColorFilter(toolbarCommunity.resources.getColor(R.color.colorDefaultTint), PorterDuff.Mode.SRC_ATOP)
        }
    }


    /**
     * Common row type for the adapter: section rows have a title and a null entity, while entry
     * rows have an entity and an empty title.
     */
    interface SettingPrivacyItem {
        val sectionTitle: String
        val dashboardMicrositeItemPrivacy: DashboardEntity?
        fun isSection(): Boolean
    }


    /**
     * Its sectionTitle is always empty and its isSection is false.
     */
    class SettingPrivacyEntryItem(override val dashboardMicrositeItemPrivacy: DashboardEntity) : SettingPrivacyItem {
        override val sectionTitle: String
            get() = ""
        override fun isSection() = false
    }

    /**
     * Its entity is always null and its isSection is true.
     */
    class SettingPrivacySectionItem(override val sectionTitle: String) : SettingPrivacyItem {
        override val dashboardMicrositeItemPrivacy: DashboardEntity?
            get() = null

        override fun isSection() = true
    }


    /**
     * Both branches start DatenPrivacyMicrositeActivity with the tapped entity; only the extra key
     * (DATENSCHUTZ or IMPRESSUM) differs, and it carries the matching mainConfig value.
     */
    override fun onItemTextViewClick(itemSettings: SettingPrivacyItem, pos: Int) {

        // The !! assumes an entry row here, since only entry rows return a non-null entity.
        Timber.logMessage("clickuuisdjiww", itemSettings.dashboardMicrositeItemPrivacy!!.url.toString())

        if (privacyTitle == mainConfig.dateschutz) {
            val datenschutzListIntent = Intent(this, DatenPrivacyMicrositeActivity::class.java)
            datenschutzListIntent.putExtra("DATENSCHUTZ", mainConfig.dateschutz)
            // The entity is cast to Serializable to pick the Serializable putExtra overload; the
            // cast throws at runtime if DashboardEntity does not implement it.
            datenschutzListIntent.putExtra("DASHBOARD_ITEM", itemSettings.dashboardMicrositeItemPrivacy as Serializable)
            startActivity(datenschutzListIntent)
        }
        else if (privacyTitle == mainConfig.impresum) {
            val impresumListIntent = Intent(this, DatenPrivacyMicrositeActivity::class.java)
            impresumListIntent.putExtra("IMPRESSUM", mainConfig.impresum)
            impresumListIntent.putExtra("DASHBOARD_ITEM", itemSettings.dashboardMicrositeItemPrivacy as Serializable)
            startActivity(impresumListIntent)
        }

    }
}
