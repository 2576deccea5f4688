package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboard.dashboardVersionThree

import android.app.Activity
import android.content.Intent
import androidx.core.view.WindowInsetsCompat
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.circumstancesBavaria.activities.CircumstancesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.organisationBavaria.activities.OrganisationBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.citizenBavaria.servicesBavaria.activities.ServicesBavariaDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BrowserExternalComposer
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.circumstances.activities.CircumstancesDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.organisation.activities.OrganisationDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.citizen.services.activities.ServiceDetailsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardCitizenModule
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks
import java.io.Serializable

class DashboardSubTextModuleMainActivity : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    private var dashboardItem: DashboardEntity? = null
    private var dashboardMicrositeItem: MicrositelayoutEntity? = null
    private val mainConfig = MainConfig()


    fun getStatusBarHeight(): Int {
        var result = 0
        // getIdentifier returns 0 when the platform has no such dimension, so only a positive id
        // is resolved to pixels.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        } else {
            // Fallback: read the status bar inset from the window
            val insets = window.decorView.rootWindowInsets
            // Read from the window instead, so the result reflects the actual status bar inset on
            // this device.
            val compatInsets = WindowInsetsCompat.toWindowInsetsCompat(insets)
            result = compatInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        }
        return result
    }

    fun getActionBarHeight(): Int {
        var actionBarHeight = 0

        // Get the raw attribute from the application theme
        val typedArray = applicationContext.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        // Falls back to 0 pixels when the theme does not define actionBarSize.
        actionBarHeight = typedArray.getDimensionPixelSize(0, 0)
        // TypedArray instances are pooled and must be recycled once read.
        typedArray.recycle()

        return actionBarHeight
    }


    /**
     * Picks the tint in order: the submodule's own colour, then the dashboard item's colour, then
     * the app default.
     */
    private fun tintString(dashboardSubSingleItemIntern: SubmodulesEntity): String {
        var returnTintColor: String = ""
        // Only an empty string counts as unset and falls through to the next source.
        if (dashboardSubSingleItemIntern.subTintcolor != "") {
            returnTintColor = dashboardSubSingleItemIntern.subTintcolor.toString()
        } else {
            if( dashboardItem != null)
                returnTintColor = dashboardItem!!.tintcolor.toString()
            else{
                returnTintColor = AppConfig().defaultTintColorHex
            }
        }

        return returnTintColor
    }

    /**
     * Routes a tapped link by its urlType. The first matching branch wins, so the order only
     * matters if two module types share a citizenType.
     */
    override fun contentChildClickPass(itemChild: ContentLinks) {
        // Routes a tapped content link to its detail screen or the external browser
        Timber.logMessage("clickChild", itemChild.urlType.toString())
        when {
            itemChild.urlType == DashboardCitizenModule.BROWSER.citizenType -> {
                Timber.logMessage("BROWSER", " " + itemChild.url)
                // Browser links leave the app and carry no dashboard context.
                BrowserExternalComposer().browserOpenInDefault(
                    this as Activity,
                    itemChild.url
                )
            }
            itemChild.urlType == DashboardCitizenModule.SERVICES.citizenType -> {
                Timber.logMessage("SERVICES", " " + itemChild.url)

                //Service single model page callback
                val intent = Intent(this, ServiceDetailsMainActivity::class.java)


                // dashboardItem must already be set when a service link is tapped, since the
                // non-null assertion throws otherwise. The tint is stored globally before the
                // screen is started.
                GlobalApplication.servicesTintColor = dashboardItem!!.tintcolor.toString()
                intent.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleServices as String)
                // A non-null cast, so dashboardItem and dashboardMicrositeItem must both be
                // non-null here or the cast throws.
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            // Same extras and keys as the plain services branch, so one detail contract serves
            // both, only the target screen and tint field differ.
            itemChild.urlType == DashboardCitizenModule.SERVICES_BAVARIA.citizenType -> {
                Timber.logMessage("SERVICES_BAVARIA", " " + itemChild.url)

                //Service single model page callback
                val intent = Intent(this, ServicesBavariaDetailsMainActivity::class.java)


                GlobalApplication.servicesBavariaTintColor = dashboardItem!!.tintcolor.toString()
                intent.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleServices as String)
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            itemChild.urlType == DashboardCitizenModule.CIRCUMSTANCES.citizenType -> {
                Timber.logMessage("CIRCUMSTANCES", " " + itemChild.url)

                //Circumstances single model page callback
                val intent = Intent(this, CircumstancesDetailsMainActivity::class.java)

                GlobalApplication.circumstancesTintColor = dashboardItem!!.tintcolor.toString()
                intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances as String)
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }

            itemChild.urlType == DashboardCitizenModule.CIRCUMSTANCES_BAVARIA.citizenType -> {
                Timber.logMessage("CIRCUMSTANCES_BAVARIA", " " + itemChild.url)

                //Circumstances single model page callback
                val intent = Intent(this, CircumstancesBavariaDetailsMainActivity::class.java)

                // This branch writes the same circumstancesTintColor field as the plain
                // circumstances branch, not a Bavaria-specific one.
                GlobalApplication.circumstancesTintColor = dashboardItem!!.tintcolor.toString()
                intent.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances as String)
                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            // Process links of both variants go to the external browser, not an in-app screen.
            itemChild.urlType == DashboardCitizenModule.PROCESS.citizenType ||
                    itemChild.urlType == DashboardCitizenModule.PROCESS_BAVARIA.citizenType -> {
                Timber.logMessage("PROCESS", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this as Activity,
                    itemChild.url
                )
            }
            // Form links of both variants also open externally.
            itemChild.urlType == DashboardCitizenModule.FORMULA.citizenType ||
                    itemChild.urlType == DashboardCitizenModule.FORMULA_BAVARIA.citizenType -> {
                Timber.logMessage("FORMULA", " " + itemChild.url)
                BrowserExternalComposer().browserOpenInDefault(
                    this as Activity,
                    itemChild.url
                )
            }
            itemChild.urlType == DashboardCitizenModule.ORGANISATION.citizenType -> {
                Timber.logMessage("ORGANISATION", " " + itemChild.url)
                //Organisation single model page callback
                val intent = Intent(this, OrganisationDetailsMainActivity::class.java)

                GlobalApplication.organisationTintColor = dashboardItem!!.tintcolor.toString()
                // The title is both stored globally and passed as an extra, so both paths see the
                // same value.
                GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations as String)

                // The fetch URL extra is added only for a non-empty url, so the started screen
                // finds no such extra when it is empty.
                if(itemChild.url.isNotEmpty())
                    intent.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)

                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            itemChild.urlType == DashboardCitizenModule.ORGANISATION_BAVARIA.citizenType -> {
                Timber.logMessage("ORGANISATION_BAVARIA", " " + itemChild.url)
                //Organisation single model page callback
                val intent = Intent(this, OrganisationBavariaDetailsMainActivity::class.java)

                GlobalApplication.organisationBavariaTintColor = dashboardItem!!.tintcolor.toString()
                GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
                intent.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations as String)

                if(itemChild.url.isNotEmpty())
                    intent.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)

                intent.putExtra("DASHBOARD_ITEM", dashboardItem as Serializable)
                intent.putExtra(
                    "DASHBOARD_MICROSITE_ITEM",
                    dashboardMicrositeItem as Serializable
                )
                startActivity(intent)
            }
            // An EMPTY link only logs and opens nothing.
            itemChild.urlType == DashboardCitizenModule.EMPTY.citizenType -> {
                Timber.logMessage("ModuleEmpty", "NoURLFound")
            }
            else -> {
                // Unknown urlType values are logged and ignored, never routed.
                Timber.logMessage("ModuleNotFound", "NoValidModule")
            }
        }
    }

}
