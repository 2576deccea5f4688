package com.melnorex.shehryarkhan.hwkommunallibrary

import android.content.Intent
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.models.ContentLinks
import java.io.Serializable

/**
 * Dashboard host screen that turns a tapped content link into either an external browser launch or
 * one of the citizen details screens.
 */
class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {

    /*Dashboard item to pass to details activity*/
    private var singleContentRawItem: DashboardEntity? = null

    private val mainConfig: MainConfig = MainConfig()

    /*Click event for content link item from the main dashboard item*/
    override fun contentChildClickPass(itemChild: ContentLinks) {

        Timber.logMessage("clickMainCrtze", itemChild.urlType)

        // Plain browser links, PROCESS and FORMULA links (the Bavaria variants included) all take
        // the same path: the url is handed to the device's default browser and no in-app screen
        // opens.
        if (itemChild.urlType == DashboardCitizenModule.BROWSER.citizenType) {
            Timber.logMessage("BROWSER", " " + itemChild.url)
            BrowserExternalComposer().browserOpenInDefault(this, itemChild.url)
        }
        else if (itemChild.urlType == DashboardCitizenModule.SERVICES.citizenType) {
            Timber.logMessage("SERVICES", " " + itemChild.url)
            val intentDashboardDetailsActivity = Intent(this, ServiceDetailsMainActivity::class.java)
            // The tint colour goes into shared GlobalApplication state instead of the Intent. It
            // is assigned before startActivity so it is already in place when the details screen
            // starts.
            GlobalApplication.servicesTintColor = AppConfig().defaultTintColorHex
            // The standard and Bavaria services screens use the same extra keys, so either screen
            // receives an identical set of extras.
            intentDashboardDetailsActivity.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleServices as String)
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.SERVICES_BAVARIA.citizenType) {
            Timber.logMessage("SERVICES_BAVARIA", " " + itemChild.url)
            val intentDashboardDetailsActivity = Intent(this, ServicesBavariaDetailsMainActivity::class.java)
            GlobalApplication.servicesBavariaTintColor = AppConfig().defaultTintColorHex
            intentDashboardDetailsActivity.putExtra("SERVICES_SINGLE_ITEM_URL", itemChild.url as String)
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleServices as String)
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.CIRCUMSTANCES.citizenType) {
            Timber.logMessage("CIRCUMSTANCES", " " + itemChild.url)
            val intentDashboardDetailsActivity = Intent(this, CircumstancesDetailsMainActivity::class.java)
            GlobalApplication.circumstancesTintColor = AppConfig().defaultTintColorHex
            // Circumstances links use their own url key, CIRCUMSTANCES_SINGLE_ITEM_URL, while both
            // services branches use SERVICES_SINGLE_ITEM_URL.
            intentDashboardDetailsActivity.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances as String)
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.CIRCUMSTANCES_BAVARIA.citizenType) {
            Timber.logMessage("CIRCUMSTANCES_BAVARIA", " " + itemChild.url)
            val intentDashboardDetailsActivity = Intent(this, CircumstancesBavariaDetailsMainActivity::class.java)
            GlobalApplication.circumstancesTintColor = AppConfig().defaultTintColorHex
            intentDashboardDetailsActivity.putExtra("CIRCUMSTANCES_SINGLE_ITEM_URL", itemChild.url as String)
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleCircumstances as String)
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.PROCESS.citizenType || itemChild.urlType == DashboardCitizenModule.PROCESS_BAVARIA.citizenType) {
            Timber.logMessage("PROCESS", " " + itemChild.url)
            BrowserExternalComposer().browserOpenInDefault(this, itemChild.url)
        }
        else if (itemChild.urlType == DashboardCitizenModule.FORMULA.citizenType || itemChild.urlType == DashboardCitizenModule.FORMULA_BAVARIA.citizenType) {
            Timber.logMessage("FORMULA", " " + itemChild.url)
            BrowserExternalComposer().browserOpenInDefault(this, itemChild.url)
        }
        else if (itemChild.urlType == DashboardCitizenModule.ORGANISATION.citizenType) {
            val intentDashboardDetailsActivity = Intent(this, OrganisationDetailsMainActivity::class.java)
            GlobalApplication.organisationTintColor = AppConfig().defaultTintColorHex
            // The organisation title is set in two places: GlobalApplication keeps it for later
            // reads, and the Intent carries it for this launch.
            GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations as String)
            // When the url is empty, ORGANISATION_FETCH_URL is left out of the Intent entirely
            // rather than being sent as an empty string.
            if(itemChild.url.isNotEmpty()){
                intentDashboardDetailsActivity.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)
            }
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.ORGANISATION_BAVARIA.citizenType) {
            val intentDashboardDetailsActivity = Intent(this, OrganisationBavariaDetailsMainActivity::class.java)
            GlobalApplication.organisationBavariaTintColor = AppConfig().defaultTintColorHex
            GlobalApplication.organisationGlobalTitle = mainConfig.titleOrganisations
            intentDashboardDetailsActivity.putExtra("NAVIGATION_TITLE", mainConfig.titleOrganisations as String)
            // Same rule as the non-Bavaria branch: the fetch url extra is added only when the url
            // is non-empty.
            if(itemChild.url.isNotEmpty()){
                intentDashboardDetailsActivity.putExtra("ORGANISATION_FETCH_URL", itemChild.url as Serializable)
            }
            intentDashboardDetailsActivity.putExtra("DASHBOARD_ITEM", singleContentRawItem as Serializable)
            startActivity(intentDashboardDetailsActivity)
        }
        else if (itemChild.urlType == DashboardCitizenModule.EMPTY.citizenType) {
            Timber.logMessage("ModuleEmpty", "NoURLFound")
        }
        else {
            Timber.logMessage("ModuleNotFound", "NoValidModule")
        }
    }
}
