package com.melnorex.shehryarkhan.hwkommunallibrary

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.AppStoreDataEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardBlockCode
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardConfigObjectModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.SubmodulesEntity
import org.json.JSONException

open class MainActivityLibrary : BaseActivityOrientation(), IDashSubModuleContentItemClickListen {
    /**
     * Supplies defaultTintColorHex, the last-resort tint when neither an entry nor its parent
     * defines one.
     */
    private val config = AppConfig()

    /**
     * Parses the dashboard JSON configuration, fills in missing values and url/tint settings,
     * and sorts the results into the global dashboard module and submodule lists.
     */
    private fun parseJson(json: String, handler: DatabaseService.ResultHandler<String>) {
        // Create a new Gson object
        val gson: Gson? = GsonBuilder().create()
        if (gson != null) {
            try {
                    val model = gson.fromJson(json, DashboardConfigObjectModel::class.java)
                    if (model != null) {
                        // Only the module list is cleared here. Submodules are appended to
                        // whatever GlobalApplication.dashboardSubmodulesModel already holds.
                        // Nothing is published to either global list until both loops below
                        // finish, so an exception inside the loop leaves the module list empty.
                        GlobalApplication.dashboardModulesModel.clear()
                        val dashboardModels = ArrayList<DashboardEntity>()
                        val submoduleModels = ArrayList<SubmodulesEntity?>()
                        // One shared instance is assigned to every module and submodule without
                        // store data. A change to it through one entry shows up in all of them.
                        val emptyAppStoreData = AppStoreDataEntity("", "", "", "")
                        // Copy Data from the model object to the dashboardModel
                        for (i in model.dashboardEntity.indices) {
                            if (model.dashboardEntity[i].id == null) model.dashboardEntity[i].id =
                                0

                            // A url is rewritten only when both url and tint are non-empty. An
                            // entry with a url but no tint keeps its url unchanged.
                            if (model.dashboardEntity[i].url != null && model.dashboardEntity[i].url != "" && model.dashboardEntity[i].tintcolor != null && model.dashboardEntity[i].tintcolor != "") {
                                    val removeBaseTintUrl = exchangeBaseColorUrl(
                                        model.dashboardEntity[i].url!!,
                                        model.dashboardEntity[i].tintcolor!!
                                    )
                                Timber.logMessage("removeBaseTintUrl", removeBaseTintUrl.toString())
                                model.dashboardEntity[i].url = removeBaseTintUrl
                                Timber.logMessage("addTintColorUrl", model.dashboardEntity[i].url.toString())
                            }
                            // If the url is still empty, the base_url resource is used as a
                            // fallback, with the entry's tint applied when one is present.
                            if(model.dashboardEntity[i].url == null || model.dashboardEntity[i].url == ""){
                                if(model.dashboardEntity[i].tintcolor != null && model.dashboardEntity[i].tintcolor != "") {
                                        val removeBaseTintUrl = exchangeBaseColorUrl(
                                            getString(R.string.base_url),
                                            model.dashboardEntity[i].tintcolor!!
                                        )
                                    Timber.logMessage("removeBaseTintDefault", removeBaseTintUrl.toString())
                                    model.dashboardEntity[i].url = removeBaseTintUrl
                                    Timber.logMessage("addTintColorDefault", model.dashboardEntity[i].url.toString())
                                } else {
                                    model.dashboardEntity[i].url =  getString(R.string.base_url)
                                }
                            }
                            if (model.dashboardEntity[i].title == null) model.dashboardEntity[i].title =
                                ""
                            if (model.dashboardEntity[i].imagename == null) model.dashboardEntity[i].imagename =
                                "dummy_empty"
                            // Defaulting to true keeps the entry visible in the header/footer
                            // filter below and makes the later dividerLine!! safe.
                            if (model.dashboardEntity[i].dividerLine == null) model.dashboardEntity[i].dividerLine = true
                            Timber.logMessage("microstzrwwdu", model.dashboardEntity[i].microsite.toString())
                            if(model.dashboardEntity[i].moduleType == null) model.dashboardEntity[i].moduleType =  ""
                            // This runs after the url steps, so a tint filled in from the config
                            // default never rewrites the url. Only null is replaced, and an empty
                            // tint string is kept as it is.
                            if(model.dashboardEntity[i].tintcolor == null) model.dashboardEntity[i].tintcolor =  ColorConfig().isValidColorHex(config.defaultTintColorHex)
                            if(model.dashboardEntity[i].pushInternalKey == null || model.dashboardEntity[i].pushInternalKey == ""){
                                // A missing or empty key gets a random 8-character value. That
                                // value differs on every parse, so it is not stable across
                                // reloads.
                                model.dashboardEntity[i].pushInternalKey =  getRandomString(8)
                                Timber.logMessage("randistrzzf", model.dashboardEntity[i].pushInternalKey.toString())
                            }
                            // This relies on tintcolor being non-null, which the step above
                            // guarantees. It must stay below it. The three derived colors start as
                            // the same validated tint.
                            if(model.dashboardEntity[i].secondaryTintcolor == null) model.dashboardEntity[i].secondaryTintcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                            if(model.dashboardEntity[i].mainTextcolor == null) model.dashboardEntity[i].mainTextcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                            if(model.dashboardEntity[i].secondaryTextcolor == null) model.dashboardEntity[i].secondaryTextcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                            if(model.dashboardEntity[i].isWebsite == null) model.dashboardEntity[i].isWebsite = false
                            if(model.dashboardEntity[i].appStoreData == null) model.dashboardEntity[i].appStoreData = emptyAppStoreData

                            // Submodules are normalised and collected only for microsite entries.
                            // Submodules of any other entry never reach the global list.
                            if (model.dashboardEntity[i].microsite) {
                                for (j in model.dashboardEntity[i].submodules.indices) {
                                    if (model.dashboardEntity[i].submodules[j].id == null) model.dashboardEntity[i].submodules[j]
                                        .id = 0
                                    if (model.dashboardEntity[i].submodules[j].title == null) model.dashboardEntity[i].submodules[j]
                                        .title = ""
                                    if (model.dashboardEntity[i].submodules[j].imagename == null) model.dashboardEntity[i].submodules[j].imagename =
                                        "dummy_empty"
                                    if(model.dashboardEntity[i].submodules[j].pushInternalKey == null || model.dashboardEntity[i].submodules[j].pushInternalKey == ""){
                                        model.dashboardEntity[i].submodules[j].pushInternalKey =  getRandomString(8)
                                        Timber.logMessage("randisSubPush", model.dashboardEntity[i].submodules[j].pushInternalKey.toString())
                                    }
                                    if(model.dashboardEntity[i].submodules[j].moduleType == null) model.dashboardEntity[i].submodules[j].moduleType =  ""

                                    if(model.dashboardEntity[i].submodules[j].url != null && model.dashboardEntity[i].submodules[j].url != ""){
                                        if(model.dashboardEntity[i].submodules[j].subTintcolor != null && model.dashboardEntity[i].submodules[j].subTintcolor != ""){
                                            val removeBaseTintUrlSub = exchangeBaseColorUrl(model.dashboardEntity[i].submodules[j].url!!, model.dashboardEntity[i].submodules[j].subTintcolor!!)
                                            Timber.logMessage("removeBaseTintUrlSub", removeBaseTintUrlSub.toString())
                                            model.dashboardEntity[i].submodules[j].url = removeBaseTintUrlSub
                                            Timber.logMessage("addTintColorUrlSub", model.dashboardEntity[i].submodules[j].url.toString())
                                        } else {
                                            Timber.logMessage("DoNothingURLSub", "DoNothingHereSubItemMightUrlExtraColor")
                                            // The parent tint is never null at this point because
                                            // of the defaulting above, so only an empty tint
                                            // leaves the submodule url untouched.
                                            if(model.dashboardEntity[i].tintcolor != null && model.dashboardEntity[i].tintcolor != ""){
                                                val removeBaseTintUrlSubStill = exchangeBaseColorUrl(model.dashboardEntity[i].submodules[j].url!!, model.dashboardEntity[i].tintcolor!!)
                                                Timber.logMessage("removeBaseTintStill", removeBaseTintUrlSubStill.toString())
                                                model.dashboardEntity[i].submodules[j].url = removeBaseTintUrlSubStill
                                                Timber.logMessage("addTintColorUrlStill", model.dashboardEntity[i].submodules[j].url.toString())
                                            } else {
                                                Timber.logMessage("DoNothingURLStill", "DoNothingHereStillItemMightUrlExtraColor")
                                            }
                                        }
                                    }
                                    // A submodule without its own url takes the parent's url,
                                    // which is already final at this point. The submodule tint is
                                    // applied on top of it. With no submodule tint, the parent url
                                    // is copied unchanged and keeps the parent's tint.
                                    if(model.dashboardEntity[i].submodules[j].url == null || model.dashboardEntity[i].submodules[j].url == ""){
                                        if(model.dashboardEntity[i].url != null && model.dashboardEntity[i].url != ""){
                                            if(model.dashboardEntity[i].submodules[j].subTintcolor != null && model.dashboardEntity[i].submodules[j].subTintcolor != ""){
                                                val removeBaseTintUrlSubEmpty = exchangeBaseColorUrl(model.dashboardEntity[i].url!!, model.dashboardEntity[i].submodules[j].subTintcolor!!)
                                                Timber.logMessage("removeBaseTintUrlSubEmpty", removeBaseTintUrlSubEmpty.toString())
                                                model.dashboardEntity[i].submodules[j].url = removeBaseTintUrlSubEmpty
                                                Timber.logMessage("addTintColorUrlSubEmpty", model.dashboardEntity[i].submodules[j].url.toString())
                                            } else {
                                                Timber.logMessage("AddParentUrlToChild", "ParentBaseTintColorStay")
                                                model.dashboardEntity[i].submodules[j].url = model.dashboardEntity[i].url
                                                Timber.logMessage("AddParentUrlToChild", model.dashboardEntity[i].submodules[j].url.toString())
                                            }
                                        } else {
                                            model.dashboardEntity[i].submodules[j].url =  getString(R.string.base_url)
                                        }
                                    }

                                    // This runs after the url steps, so a subTintcolor inherited
                                    // here does not alter the url. The fallback order is the
                                    // submodule's own tint, then the parent tint, then the config
                                    // default.
                                    if(model.dashboardEntity[i].submodules[j].subTintcolor == null  || model.dashboardEntity[i].submodules[j].subTintcolor == ""){
                                        if(model.dashboardEntity[i].tintcolor != null && model.dashboardEntity[i].tintcolor != "") {
                                            model.dashboardEntity[i].submodules[j].subTintcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                                        } else {
                                            model.dashboardEntity[i].submodules[j].subTintcolor =  ColorConfig().isValidColorHex(config.defaultTintColorHex)
                                        }
                                    }
                                    if(model.dashboardEntity[i].submodules[j].dividerLine == null) model.dashboardEntity[i].submodules[j].dividerLine = true
                                    // The submodule's secondary and text colors come from the
                                    // parent tint, not from subTintcolor.
                                    if(model.dashboardEntity[i].submodules[j].secondaryTintcolor == null) model.dashboardEntity[i].submodules[j].secondaryTintcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                                    if(model.dashboardEntity[i].submodules[j].mainTextcolor == null) model.dashboardEntity[i].submodules[j].mainTextcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                                    if(model.dashboardEntity[i].submodules[j].secondaryTextcolor == null) model.dashboardEntity[i].submodules[j].secondaryTextcolor =  ColorConfig().isValidColorHex(model.dashboardEntity[i].tintcolor!!)
                                    if(model.dashboardEntity[i].submodules[j].appStoreData == null) {
                                        model.dashboardEntity[i].submodules[j].appStoreData = emptyAppStoreData
                                    } else {
                                        Timber.logMessage("subModuleAppStoreData", "appStoreAvaoie"+model.dashboardEntity[i].submodules[j].title)
                                        model.dashboardEntity[i].submodules[j].appStoreData =  model.dashboardEntity[i].submodules[j].appStoreData
                                    }
                                    if(model.dashboardEntity[i].submodules[j].navTitle == null){
                                        Timber.logMessage("TimberOut", "dashboardEntityNulll    I am null")
                                        if(model.dashboardEntity[i].submodules[j].title != null){
                                            model.dashboardEntity[i].submodules[j].navTitle = model.dashboardEntity[i].submodules[j].title.toString()
                                        } else {
                                            model.dashboardEntity[i].submodules[j].navTitle = ""
                                        }
                                    } else {
                                        Timber.logMessage("TimberOut", "dashdelnavTitleNotNull   "+model.dashboardEntity[i].submodules[j].navTitle)
                                    }

                                    // submoduleModels collects the submodules of all microsite
                                    // entries in encounter order. It is not reset per parent.
                                    submoduleModels.add(model.dashboardEntity[i].submodules[j])
                                    Timber.logMessage(
                                        "TimberOut",
                                        "dashboardSubmodulesModel    " + submoduleModels.size
                                    )
                                    Timber.logMessage(
                                        "TimberOut",
                                        "dashboardSubmodulesModelin    " + submoduleModels[j]!!.title
                                    )
                                }
                                // This pass covers every submodule collected so far, including
                                // those of earlier parents.
                                val dashboardModelsSize: Int = submoduleModels.size
                                for (k in 0 until dashboardModelsSize) {
                                    if(submoduleModels[k]?.navTitle == null){
                                        Timber.logMessage("TimberOut", "dashboardSubmodulesModelnavTitleNull   "+submoduleModels[k]!!.navTitle)
                                        if(submoduleModels[k]?.title != null){
                                            submoduleModels[k]!!.navTitle = submoduleModels[k]!!.title.toString()
                                        } else {
                                            submoduleModels[k]!!.navTitle = ""
                                        }

                                    }
                                }
                            }
                            // Every entity is added here, whether or not it is a microsite.
                            // Removal happens only in the filter further down.
                            dashboardModels.add(model.dashboardEntity[i])
                            Timber.logMessage("TimberOut", "dashboardModulesModel    " + dashboardModels.size)
                            // Every pass adds exactly one entity, so index i always points at the
                            // entity just added.
                            if (dashboardModels[i]?.navTitle == null) {
                                Timber.logMessage("TimberOut", "dashboardModulesModelinnavTitleNull   " + dashboardModels[i]!!.navTitle)
                                if (dashboardModels[i]!!.title != null) {
                                    dashboardModels[i]!!.navTitle = dashboardModels[i]!!.title.toString()
                                } else {
                                    dashboardModels[i]!!.navTitle = ""
                                }
                            }
                            Timber.logMessage("TimberOut", "dashboardModulesModelinnavTitle   " + dashboardModels[i]!!.navTitle)
                        }
                        // Skip header/footer blocks without divider line (headers also need an empty title)
                        for (itemj in submoduleModels) {
                            if(itemj!!.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode && !itemj.dividerLine!! && itemj.title == ""){
                                Timber.logMessage("dividerFoundConH", "removeIt")
                            } else if(itemj.block == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode && !itemj.dividerLine!! && itemj.title == "") {
                                Timber.logMessage("dividerFoundThemH", "removeIt")
                            } else if(itemj.block == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode && !itemj.dividerLine!!) {
                                Timber.logMessage("dividerFoundConF", "removeIt")
                            } else if(itemj.block == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode && !itemj.dividerLine!!) {
                                Timber.logMessage("dividerFoundThemF", "removeIt")
                            } else {
                                GlobalApplication.dashboardSubmodulesModel.add(itemj)
                            }
                        }
                        // The same header/footer rules apply to top-level modules. Kept modules
                        // are appended in their original order.
                        for(itemi in dashboardModels){
                            if(itemi.block == DashboardBlockCode.RECTANGLECONTENTHEADER.blockCode && !itemi.dividerLine!! && itemi.title == ""){
                                Timber.logMessage("dividerFoundConH", "removeIt")
                            } else if(itemi.block == DashboardBlockCode.RECTANGLETHEMENHEADER.blockCode && !itemi.dividerLine!! && itemi.title == "") {
                                Timber.logMessage("dividerFoundThemH", "removeIt")
                            } else if(itemi.block == DashboardBlockCode.RECTANGLECONTENTFOOTER.blockCode && !itemi.dividerLine!!) {
                                Timber.logMessage("dividerFoundConF", "removeIt")
                            } else if(itemi.block == DashboardBlockCode.RECTANGLETHEMENFOOTER.blockCode && !itemi.dividerLine!!) {
                                Timber.logMessage("dividerFoundThemF", "removeIt")
                            } else {
                                GlobalApplication.dashboardModulesModel.add(itemi)
                            }
                        }
                    } else {
                        // A null model, as Gson returns for empty input, leaves without calling
                        // the handler, so neither onSuccess nor onFailure fires and the module
                        // list stays cleared.
                        return
                    }
                // Reached only after both global lists have been filled.
                handler.onSuccess("dashboardModuleSuccess")
            } catch (e: JSONException) {
                e.printStackTrace()
                handler.onFailure("failedA", "doubleFailedAA")
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                Timber.logMessage("showInternetErrorDialog", "hhh")
                handler.onFailure("failedB", "doubleFailedBB")
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                Timber.logMessage("showInternetErrorDialog", "syntax")
                handler.onFailure("failedC", "doubleFailedCC")
            }
        }
        }

}
