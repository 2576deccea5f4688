package com.melnorex.shehryarkhan.hwkommunallibrary

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.BavarianCircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities.FormulaBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities.ProcessBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenTechnicalService.processTSA.activities.ProcessTSAMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity.AbfallMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity.CalendarMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.formula.activities.FormulaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.process.activities.ProcessMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServicesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.DashboardRecyclerItemClickListener
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardParentAdapter
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardSubModuleMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree.DashboardSubTextModuleMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardContentSizeObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardModuleType
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.Span.SpaceItemDecorator
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenlisteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.HomepageMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity.MaengelmeldungsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.NewsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import io.github.rupinderjeet.kprogresshud.KProgressHUD
import java.util.ArrayList

// This file holds one part of MainActivityLibrary: the dashboard list setup, its scroll
// handling and the routing of item clicks. The other parts hold the rest of the class.
// Members used here and declared elsewhere:
//   val dashboardRecyclerView: RecyclerView
//   var adapter: DashboardParentAdapter
//   val dashboardSubViewNestedScrollView: NestedScrollView
//   private fun launchApp(pack: String, storeLink: String)
//   private fun screenSize()
open class MainActivityLibrary : BaseActivityOrientation(),
    IDashSubModuleContentItemClickListen {

    /**
     * Dismissed by the delayed reveal in setUpLayout; stays null if never shown.
     */
    private var hud: KProgressHUD? = null
    private lateinit var mainTopRelativeLayout: RelativeLayout
    /**
     * Vertical scroll offset in pixels that drives the settings button fade. Written by both the
     * nested scroll view listener and the RecyclerView listener.
     */
    var overallXScroll: Int = 0
    private var screenWidth: Int = 0
    private lateinit var settingsImageView: ImageButton
    /**
     * Passed to the adapter as it is; it may be null.
     */
    private var singleContentRawItem: DashboardEntity? = null
    /**
     * These lists are handed to the adapter when it is constructed in setUpLayout.
     */
    private var dashboardBlockObjectModel: MutableList<DashboardCollapseBlockObjectModel> = ArrayList()
    private var dashboardContentSizeObjectModel: MutableList<DashboardContentSizeObjectModel> = ArrayList()

    companion object {
    }
    /**
     * Builds the dashboard grid, schedules the reveal and attaches the scroll and click listeners.
     * Each call adds another decoration and another set of listeners, so it should run once per
     * view. mainTopRelativeLayout and settingsImageView must be initialised first, or the runnable
     * and scroll listeners throw UninitializedPropertyAccessException.
     */
    fun setUpLayout() {

        Timber.logMessage("setUpLayoutCalled", dashboardContentSizeObjectModel.size.toString())
        // screenWidth is handed to the adapter as an Int value at construction. Whatever sets it
        // must run before the adapter is built, and later changes do not reach this adapter.
        screenSize()
        adapter = DashboardParentAdapter(
            dashboardRecyclerView,
            this,
            this,
            screenWidth,
            dashboardBlockObjectModel,
            GlobalApplication.dashboardModulesModel,
            singleContentRawItem
        )
        // The activity also registers itself as the adapter's IDashSubModuleContentItemClickListen
        // for sub-module content taps.
        adapter.setClickItem(this)
        // Two columns, scrolling vertically; items of differing heights pack into whichever column
        // is shorter.
        val layoutManager: StaggeredGridLayoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        dashboardRecyclerView.layoutManager = layoutManager

        // The cast below throws if the RecyclerView has no item animator or one that is not a
        // SimpleItemAnimator. Disabling change animations makes notifyItemChanged rebind in place
        // without a cross-fade.
        dashboardRecyclerView.addItemDecoration(SpaceItemDecorator(5, 3, 5, 3))
        (dashboardRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (dashboardRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Tells the RecyclerView that adapter content changes never change its own size, so item
        // updates skip a full relayout of the list view itself.
        dashboardRecyclerView.setHasFixedSize(true)
        dashboardRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen item views ready for reuse at their position without
        // rebinding, trading memory for smoother scrolling back.
        dashboardRecyclerView.setItemViewCacheSize(50)

        dashboardRecyclerView.adapter = adapter

        // Makes the top layout and the grid fully opaque and dismisses the progress HUD. A null
        // hud is skipped.
        val runnable = Runnable {
            mainTopRelativeLayout.alpha = 1.0f
            dashboardRecyclerView.alpha = 1.0f
            hud?.dismiss()
        }

        // Handler() binds to the calling thread's Looper, so setUpLayout must run on a thread that
        // has one. The reveal fires after a fixed 800 ms, not when the grid has finished laying
        // out.
        Handler().postDelayed(runnable, 800)


        // This listener stores the absolute scrollY in overallXScroll. The RecyclerView listener
        // below adds dy to the same field, so whichever fires last sets the offset the other one
        // continues from.
        dashboardSubViewNestedScrollView.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, _: Int, _: Int ->
            val lastView = v.getChildAt(v.getChildCount() - 1)
            var diff: Int = 0
            if (lastView != null) {
                // Integer division truncates, so an odd height loses its half pixel. When scrollY
                // equals lastHeight exactly, neither branch runs and the button keeps its previous
                // state.
                val lastHeight: Int = lastView.getMeasuredHeight() / 2
                overallXScroll = scrollY
                if (overallXScroll > lastHeight) {
                    settingsImageView.alpha = 0.0f
                    settingsImageView.isEnabled = false
                } else if (overallXScroll < lastHeight) {
                    // Calculate alpha and apply fade out effect
                    val alphaValue =
                        1 - overallXScroll.toFloat() / (lastHeight / 2.3).toFloat()
                    settingsImageView.alpha = alphaValue
                    settingsImageView.isEnabled = true
                }
                diff = v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()
            }
        }

        dashboardRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Scroll state changes are only logged; they do not affect the fade.
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> Timber.logMessage("scroll", "idle")
                    RecyclerView.SCROLL_STATE_DRAGGING -> Timber.logMessage("scroll", "dragging")
                    RecyclerView.SCROLL_STATE_SETTLING -> Timber.logMessage("scroll", "settling")
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // The offset is a running sum of dy and is not reset here. At exactly 500 neither
                // branch runs and the previous alpha and enabled state stay.
                overallXScroll += dy
                if (overallXScroll > 500) {
                    settingsImageView.alpha = 0.0f
                    settingsImageView.isEnabled = false
                } else if (overallXScroll < 500) {
                    // Calculate alpha and apply fade out effect
                    val alphaValue = 1 - overallXScroll / 500f
                    settingsImageView.alpha = alphaValue
                    settingsImageView.isEnabled = true
                }

            }


        })

        dashboardRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(
                this,
                dashboardRecyclerView!!,
                object : DashboardRecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        Timber.logMessage("toast reform", "$position. item clicked.")
                        Timber.logMessage("module", "$position")
                        // The click position is used directly as an index into
                        // GlobalApplication.dashboardModulesModel. That list's order must match
                        // the adapter's item order. This log runs before any branch, so a null
                        // entry there throws on every tap at that position.
                        Timber.logMessage("moduleTypeCk", "${GlobalApplication.dashboardModulesModel[position]!!.moduleType}")

                        // Tapping one of the four header or footer blocks only logs and opens
                        // nothing. The infix or evaluates all four comparisons; it does not
                        // short-circuit.
                        if (((GlobalApplication.dashboardModulesModel[position] as DashboardEntity).block == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode) or ((GlobalApplication.dashboardModulesModel[position] as DashboardEntity).block == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode)
                            or ((GlobalApplication.dashboardModulesModel[position] as DashboardEntity).block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode) or ((GlobalApplication.dashboardModulesModel[position] as DashboardEntity).block == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode)
                        ) {
                            Timber.logMessage("Header", "Footer Tapped")
                        } else if ((GlobalApplication.dashboardModulesModel[position] as DashboardEntity).microsite) {
                            Timber.logMessage("click", "Microsites")

                            // first() throws NoSuchElementException when no microsite layout has
                            // this tile's id, and it!! throws on a null layout entry. The tile's
                            // id must therefore exist in
                            // GlobalApplication.dashboardMicrositeLayoutModel before a microsite
                            // tile can be tapped.
                            val microSiteModuleList: MicrositelayoutEntity? =
                                GlobalApplication.dashboardMicrositeLayoutModel.first { it!!.id == (GlobalApplication.dashboardModulesModel[position] as DashboardEntity).id }

                            if (microSiteModuleList != null) {
                                // Only an explicit true counts; a null isWebsite takes the
                                // microsite layout route.
                                if ((GlobalApplication.dashboardModulesModel[position] as DashboardEntity).isWebsite == true) {
                                    Timber.logMessage("ThemenTapped", "isWebsite: ${(GlobalApplication.dashboardModulesModel[position] as DashboardEntity).url}")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        HomepageMainActivity::class.java
                                    )
                                    // Every target screen receives the tapped tile under the
                                    // "DASHBOARD_ITEM" key. The microsite routes also add the
                                    // layout under "DASHBOARD_MICROSITE_ITEM". The putExtra
                                    // overloads used require both objects to be Parcelable or
                                    // Serializable.
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        GlobalApplication.dashboardModulesModel[position] as DashboardEntity
                                    )
                                    startActivity(intent)
                                } else {
                                    // Routing rule: both header texts empty and no logo opens
                                    // DashboardSubTextModuleMainActivity; both empty with a logo
                                    // opens DashboardSubModuleMainActivity; any non-empty header
                                    // text opens DashboardSubTextModuleMainActivity. A null title,
                                    // subtitle or logo name throws at its !!.
                                    if ((microSiteModuleList.dashboardHeaderTitleText!!
                                            .isEmpty()
                                        ) && (microSiteModuleList.dashboardHeaderSubTitleText!!
                                            .isEmpty())
                                    ) {
                                        if ((microSiteModuleList.dashboardHeaderTitleText!!
                                                .isEmpty()) && (microSiteModuleList.dashboardHeaderSubTitleText!!
                                                .isEmpty())
                                        ) {
                                            if (microSiteModuleList.logoImageName!!.isEmpty()) {
                                                Timber.logMessage("click", "MicrositeWithTopNothing(Nil)")
                                                val intent = Intent(
                                                    this@MainActivityLibrary,
                                                    DashboardSubTextModuleMainActivity::class.java
                                                )
                                                intent.putExtra(
                                                    "DASHBOARD_ITEM",
                                                    GlobalApplication.dashboardModulesModel[position] as DashboardEntity
                                                )
                                                intent.putExtra(
                                                    "DASHBOARD_MICROSITE_ITEM",
                                                    microSiteModuleList
                                                )
                                                startActivity(intent)
                                                // Returning here leaves onItemClick, so the logo
                                                // route below is not also started for the same tap.
                                                return
                                            }
                                        }
                                        Timber.logMessage("click", "Microsite with Top Logo")

                                        val intent = Intent(
                                            this@MainActivityLibrary,
                                            DashboardSubModuleMainActivity::class.java
                                        )
                                        intent.putExtra(
                                            "DASHBOARD_ITEM",
                                            GlobalApplication.dashboardModulesModel[position] as DashboardEntity
                                        )
                                        intent.putExtra(
                                            "DASHBOARD_MICROSITE_ITEM",
                                            microSiteModuleList
                                        )
                                        Timber.logMessage(
                                            "categoryColor", "FindColorBB: ${
                                                GlobalApplication.categoryLabelTextColorLayout
                                            }"
                                        )

                                        startActivity(intent)

                                    } else {
                                        Timber.logMessage("click", "Microsite with top text and details")

                                        val intent = Intent(
                                            this@MainActivityLibrary,
                                            DashboardSubTextModuleMainActivity::class.java
                                        )
                                        intent.putExtra(
                                            "DASHBOARD_ITEM",
                                            GlobalApplication.dashboardModulesModel[position] as DashboardEntity
                                        )
                                        intent.putExtra(
                                            "DASHBOARD_MICROSITE_ITEM",
                                            microSiteModuleList
                                        )
                                        Timber.logMessage(
                                            "categoryColor", "FindColor: ${
                                                GlobalApplication.categoryLabelTextColorLayout
                                            }"
                                        )

                                        startActivity(intent)

                                    }
                                }
                            }
                        }
                        else {
                            Timber.logMessage("click Not", "Microsite")

                            // The tile is read once here and passed unchanged to whichever screen
                            // the branch below opens.
                            val grideSubObject = (GlobalApplication.dashboardModulesModel[position] as DashboardEntity)
                            val moduleType =
                                (GlobalApplication.dashboardModulesModel[position] as DashboardEntity).moduleType
                            val block =
                                (GlobalApplication.dashboardModulesModel[position] as DashboardEntity).block
                            // The first matching branch wins. Every moduleType is tested before
                            // block, and anything unmatched falls through to HomepageMainActivity.
                            when {
                                moduleType == DashboardModuleType.CALENDAR.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Calendar",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        CalendarMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.NOTDIENSTE.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Notdienst",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        NotdiensteMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.NEWS.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Newsr",
                                        "${grideSubObject.title}"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        NewsMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.ABFALLKALENDAR.moduleType -> {
                                    Timber.logMessage("MainActivityLibrary module Abfall", "$position")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        AbfallMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.FIRMENLISTE.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Firmen",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        FirmenlisteMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.GASTRONOMIE.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Gastro",
                                        "$position"
                                    )

                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        GastronomieMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.WETTER.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Weather",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        WeatherMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.VEREINSLISTE.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Verein",
                                        "$position"
                                    )
                                    val intent =
                                        Intent(this@MainActivityLibrary, VereinsMainActivity::class.java)
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.MITARBEITER.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Mitarbeiter",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        MitarbeiterMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.MAENGELMELDUNG.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Maengelmeldung",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        MaengelmeldungsMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.GEOMAP.moduleType -> {
                                    Timber.logMessage("MainActivityLibrary module GeoMap 2", "$position")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        GeoMapIIMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.GEOMAPOLD.moduleType -> {
                                    Timber.logMessage("MainActivityLibrary module  GeoMap 1", "$position")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        GeoMapIMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.SERVICES.moduleType -> {
                                    Timber.logMessage("$position", "DienstleistungenMainact")
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ServicesMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.CIRCUMSTANCES.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module Circumstances",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        CircumstancesMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.FORMULA.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module FORMULA",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        FormulaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.PROCESS.moduleType -> {
                                    Timber.logMessage(
                                        "MainActivityLibrary module PROCESS",
                                        "$position"
                                    )

                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ProcessMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                // Content tiles are matched by moduleType but open nothing; they
                                // only log.
                                moduleType == DashboardModuleType.CONTENTTILE.moduleType -> {
                                    Timber.logMessage("MainActivContent", "$position")
                                }

                                moduleType == DashboardModuleType.PROCESSBAVARIAN.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "ProcessBavariaViewController"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ProcessBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.FORMULABAVARIAN.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "formulaBavariaViewController"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        FormulaBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.EMPLOYEESBAVARIA.moduleType -> {
                                    Timber.logMessage(
                                        "EMPLOYEESBAVARIA",
                                        "MainActivityLibrary module EMPLOYEESBAVARIA $position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        EmployeesBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.SERVICESBAVARIAN.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "MBavarianDienstleistungen"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ServicesBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.CIRCUMSTANCESBAVARIAN.moduleType -> {
                                    Timber.logMessage(
                                        "BavarianCircumstances",
                                        "$position"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        BavarianCircumstancesMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.ORGANISATIONS.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "ORGANISATIONS"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        OrganisationMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.ORGANISATIONSBAVARIA.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "ORGANISATIONSBAVARIA"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        OrganisationBavariaMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                moduleType == DashboardModuleType.PROCESSTSA.moduleType -> {
                                    Timber.logMessage(
                                        " $position",
                                        "PROCESSTSA"
                                    )
                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        ProcessTSAMainActivity::class.java
                                    )
                                    intent.putExtra(
                                        "DASHBOARD_ITEM",
                                        grideSubObject
                                    )
                                    startActivity(intent)
                                }

                                // App-store tiles open another installed app through launchApp
                                // instead of starting a screen of this library.
                                moduleType == DashboardModuleType.APPSTORE.moduleType -> {
                                    Timber.logMessage(" $position", "APPSTORE")

                                    val appStoreDate =
                                        (GlobalApplication.dashboardModulesModel[position] as DashboardEntity).appStoreData!!

                                    // Both the store URL and the bundle id must be non-empty to
                                    // try launching. A null in either field throws at its !!
                                    // before the emptiness check.
                                    if (appStoreDate.androidURL!!.isNotEmpty() && appStoreDate.androidBundleId!!.isNotEmpty()) {
                                        try {
                                            launchApp(appStoreDate.androidBundleId!!, appStoreDate.androidURL!!)
                                        } catch (ex: PackageManager.NameNotFoundException) {
                                            Timber.logMessage("AppNotFound", "$position")
                                        }
                                    } else {
                                        // Reached only when both fields are non-null and at least
                                        // one is empty, so these !! do not throw here.
                                        Timber.logMessage("appStoreDataFetchError", "URL: ${appStoreDate.androidURL!!}, bundle: ${appStoreDate.androidBundleId!!}")
                                    }
                                }

                                // Only reached when no moduleType above matched. A content block
                                // then does nothing instead of opening the homepage fallback.
                                block == DashboardBlockCode.RECTANGLECONTENT.blockCode -> {
                                    Timber.logMessage("MainACContent", "ContentBlock")
                                }

                                else -> {
                                    Timber.logMessage("unKnowMTypeHomepageMAc", "$position")

                                    val intent = Intent(
                                        this@MainActivityLibrary,
                                        HomepageMainActivity::class.java
                                    )
                                    intent.putExtra("DASHBOARD_ITEM", grideSubObject)
                                    startActivity(intent)
                                }
                            }
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                        print("wvdveveerv")
                    }
                }
            )
        )
    }

}
