package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.BavarianCircumstancesMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.employeesBavaria.activities.EmployeesBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.formulaBavaria.activities.FormulaBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.process.activities.ProcessBavariaMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaMainActivity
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCollapseBlockObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardModuleType
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.Span.SpaceItemDecorator
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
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
import java.io.Serializable

/**
 * Shows the submodules of one dashboard entry in a two-column staggered grid and opens the module
 * screen that matches a tapped tile. It also serves as the content click listener handed to the
 * adapter through setClickItem.
 */
class DashboardSubTextModuleMainActivity : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    /**
     * Must be set before setUpLayout runs. The adapter call and every tap dereference it with !!,
     * so a null here throws NullPointerException.
     */
    private var dashboardItem: DashboardEntity? = null
    /**
     * May stay null for the adapter. The tap branches, however, cast it with "as Serializable",
     * and a non-null cast of null throws, so it must be set before a navigating tile is tapped.
     */
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null



    private lateinit var mainTopRelativeLayout: RelativeLayout

    private var hud: KProgressHUD? = null
    /**
     * Passed to the adapter as is, so it stays 0 unless assigned before setUpLayout.
     */
    private var screenWidth = 0

    /**
     * Taps look up their entry here by adapter position, not in dashboardBlockObjectModel. Both
     * lists must list tiles in the same order and length, or a tap opens the wrong module or goes
     * out of bounds.
     */
    private var dashboardSubmodulesModel: List<SubmodulesEntity?> = ArrayList()
    /**
     * This is the list the adapter renders, so it fixes the positions that tap handling later uses
     * to index dashboardSubmodulesModel.
     */
    private var dashboardBlockObjectModel: List<DashboardCollapseBlockObjectModel> = ArrayList()

    /**
     * Adds an item decoration and a touch listener on every call. Running it twice on the same
     * RecyclerView would stack the spacing and handle each tap twice.
     */
    fun setUpLayout() {

        Timber.logMessage("setUpLayoutCalled", "(dashboardContentSizeObjectModel.size).toString()")


        // The adapter is built after the fields above are filled, because it receives their
        // current values. dashboardItem!! fails fast here if the entry was never set.
        adapter = DashboardSubModuleAdapter(dashboardSubViewRecyclerView, this, this, screenWidth, dashboardBlockObjectModel, dashboardItem!!, dashboardMicrositeItem)
        adapter.setClickItem(this)

        // Creating Layout type for the Recycler View
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Two columns, scrolling vertically. Staggered layout lets tiles of different heights pack
        // without aligning rows.
        dashboardSubViewRecyclerView.layoutManager = layoutManager



        // Item spacing is added once here; see the note on repeated setUpLayout calls.
        dashboardSubViewRecyclerView.addItemDecoration(SpaceItemDecorator(5, 3, 5, 3))
        (dashboardSubViewRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (dashboardSubViewRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Tells RecyclerView that adapter content changes do not resize the list view itself, so
        // it can skip full relayout on item updates.
        dashboardSubViewRecyclerView.setHasFixedSize(true)

        dashboardSubViewRecyclerView.setHasFixedSize(true)
        // Keeps up to 50 off-screen item views bound before they return to the recycled pool, so
        // scrolling back over a typical dashboard avoids rebinding.
        dashboardSubViewRecyclerView.setItemViewCacheSize(50)

        // The adapter is attached last, after layout manager, decoration and animator settings, so
        // the first layout pass already uses them.
        dashboardSubViewRecyclerView.adapter = adapter

        // Reveal the layout and dismiss the progress indicator after a short delay
        Handler().postDelayed({
            // Runs 800 ms after setup on the main looper. It makes both views fully opaque and
            // closes the progress HUD; with hud null only the opacity changes.
            mainTopRelativeLayout.alpha = 1f
            dashboardSubViewRecyclerView.alpha = 1f
            hud?.dismiss()
        }, 800)

        // Creating an Item Listener for Each Item of Grid Crads
        val itemListener = object : DashboardRecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {

                // Position is used as an index into dashboardSubmodulesModel. An out-of-range
                // position throws IndexOutOfBoundsException, and a null entry throws at the !!.
                val moduleTypeTemp =dashboardSubmodulesModel[position]!!.moduleType
                val blockTypeTemp = dashboardSubmodulesModel[position]!!.block
                val dashboardSubItemEntity = dashboardSubmodulesModel[position]!!

                // Header and footer blocks are checked before the microsite flag and module type.
                // A header or footer tile therefore never navigates, whatever moduleType it
                // carries.
                if (blockTypeTemp == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode || blockTypeTemp == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode ||
                    blockTypeTemp == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode || blockTypeTemp == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode) {

                    Timber.logMessage("Header", "Footer Tapped")

                } else if (dashboardItem!!.microsite) {
                    // Reached only for microsite entries. Module types are compared in order and
                    // the first match wins. Content tiles are matched first and deliberately do
                    // nothing.
                    if (moduleTypeTemp == DashboardModuleType.CONTENTTILE.moduleType) {
                        // Content tiles open nothing
                    } else if (moduleTypeTemp == DashboardModuleType.CALENDAR.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Calendar", "" + position + " " + dashboardItem!!.title)
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, CalendarMainActivity::class.java)
                        // Every navigating branch sends the same three extras under the same keys:
                        // the dashboard entry, the tapped submodule and the microsite layout. Keep
                        // these keys identical across all branches.
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.NOTDIENSTE.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Notdienste", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, NotdiensteMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.NEWS.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Newssxs", dashboardItem!!.title.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, NewsMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.ABFALLKALENDAR.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Abfall", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, AbfallMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.FIRMENLISTE.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Firmen", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, FirmenlisteMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.GASTRONOMIE.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Gastro", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, GastronomieMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.WETTER.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Weaher", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, WeatherMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.VEREINSLISTE.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Vereins", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, VereinsMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.MITARBEITER.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Mitarbeiter", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, MitarbeiterMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    } else if (moduleTypeTemp == DashboardModuleType.MAENGELMELDUNG.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Maengel", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, MaengelmeldungsMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }else if (moduleTypeTemp == DashboardModuleType.GEOMAP.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module GeoMap2", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, GeoMapIIMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }else if (moduleTypeTemp == DashboardModuleType.GEOMAPOLD.moduleType) {
                        Timber.logMessage("DashboardSubTextModuleMainActivity module GeoMap1", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, GeoMapIMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }
                    else if (moduleTypeTemp == DashboardModuleType.SERVICES.moduleType) {
                        // From here on, the log tag differs from the earlier branches, but
                        // navigation and extras follow the same pattern.
                        Timber.logMessage("MainActivityLibrary module Dienstleistungen", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, ServicesMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.CIRCUMSTANCES.moduleType) {
                        Timber.logMessage("MainActivityLibrary module Circumstances", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, CircumstancesMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }else if (moduleTypeTemp == DashboardModuleType.FORMULA.moduleType) {
                        Timber.logMessage("MainActivityLibrary module FORMULA", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, FormulaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.PROCESS.moduleType) {
                        Timber.logMessage("MainActivityLibrary module PROCESS", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, ProcessMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.PROCESSBAVARIAN.moduleType) {
                        // The Bavarian variants open their own activities, separate from the
                        // non-Bavarian screens of the same kind above.
                        Timber.logMessage(" ${position}", "ProcessBavariaViewController")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, ProcessBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.FORMULABAVARIAN.moduleType) {
                        Timber.logMessage(" ${position}", "FormulaBavariaViewController")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, FormulaBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.EMPLOYEESBAVARIA.moduleType) {
                        Timber.logMessage("EMPLOYEESBAVARIA", "EmployeesBavariaMainActivity ${position}")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, EmployeesBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }

                    else if (moduleTypeTemp == DashboardModuleType.ORGANISATIONS.moduleType) {
                        Timber.logMessage(" ${position}", "ORGANISATIONS")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, OrganisationMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)
                    }
                    else if (moduleTypeTemp == DashboardModuleType.ORGANISATIONSBAVARIA.moduleType) {
                        Timber.logMessage("ORGANISATIONSBAVARIA", "OrganisationBavariaMainActivity ${position}")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, OrganisationBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }
                    else if (moduleTypeTemp == DashboardModuleType.CIRCUMSTANCESBAVARIAN.moduleType) {
                        Timber.logMessage("CIRCUMSTANCESBAVARIAN", "BavarianCircumstancesMainActivity ${position}")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, BavarianCircumstancesMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }
                    else if (moduleTypeTemp == DashboardModuleType.SERVICESBAVARIAN.moduleType) {
                        Timber.logMessage("SERVICESBAVARIAN", "ServicesBavariaMainActivity ${position}")
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, ServicesBavariaMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                    }
                    else if (moduleTypeTemp == DashboardModuleType.APPSTORE.moduleType) {
                        Timber.logMessage(" ${position}", "APPSTORE")


                        // Both the Android URL and the bundle id must be non-empty for a launch.
                        // appStoreData, androidURL and androidBundleId must all be non-null,
                        // because each !! throws before the emptiness test is reached.
                        if (dashboardSubItemEntity!!.appStoreData!!.androidURL!!.isNotEmpty() && dashboardSubItemEntity!!.appStoreData!!.androidBundleId!!.isNotEmpty()) {
                            try {
                                // Only PackageManager.NameNotFoundException from launchApp is
                                // caught and logged. Any other exception propagates out of the tap
                                // handler.
                                launchApp(dashboardSubItemEntity!!.appStoreData!!.androidBundleId!!, dashboardSubItemEntity!!.appStoreData!!.androidURL!!)

                            } catch (e: PackageManager.NameNotFoundException) {
                                Timber.logMessage("AppNotFound", position.toString())
                            }

                        } else {
                            // This log also dereferences both fields with !!. It covers the
                            // empty-string case only, not null.
                            Timber.logMessage("appStoreDataFetchError", "URL: " + dashboardSubItemEntity.appStoreData!!.androidURL!! + ", bundle: " + dashboardSubItemEntity.appStoreData!!.androidBundleId!!)
                        }
                    }else if (blockTypeTemp == DashboardBlockCode.RECTANGLECONTENT.blockCode) {
                        // Checked only after every known module type. A RECTANGLECONTENT block
                        // with a recognised moduleType still navigates above, and only an
                        // unrecognised one ends here, logging without opening anything.
                        Timber.logMessage("MainACContent", "ContentBlock")
                    } else {
                        // Catch-all for any microsite tile whose module type matched none of the
                        // cases above and whose block is not RECTANGLECONTENT. It opens the
                        // homepage module with the usual three extras.
                        Timber.logMessage("DashboardSubTextModuleMainActivity module Homepage", position.toString())
                        val intent = Intent(this@DashboardSubTextModuleMainActivity, HomepageMainActivity::class.java)
                        intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                        intent.putExtra("DASHBOARD_SUB_SINGLE_ITEM", dashboardSubItemEntity as Serializable)
                        intent.putExtra("DASHBOARD_MICROSITE_ITEM", dashboardMicrositeItem as Serializable)
                        startActivity(intent)

                        return
                    }
                } else {
                    // Entries whose microsite flag is false produce no navigation from this grid
                    // on tap. They only print to standard output.
                    print("not microsite")
                }
            }

            // Long presses have no action; the listener interface requires this override.
            override fun onItemLongClick(view: View, position: Int) {
                print("wvdveveerv")
            }
        }
        // Taps reach itemListener through this touch listener, not through the adapter. The
        // handler's position is the one reported by DashboardRecyclerItemClickListener for the
        // touched child.
        dashboardSubViewRecyclerView.addOnItemTouchListener(
            DashboardRecyclerItemClickListener(this, dashboardSubViewRecyclerView, itemListener))
    }

}
