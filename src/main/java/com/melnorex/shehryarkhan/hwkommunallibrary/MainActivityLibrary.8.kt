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
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardMicrositeLayoutModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import org.json.JSONException

/**
 * Activity that also receives dashboard sub-module item clicks. Its shown work is applying the
 * default microsite layout to the values held in GlobalApplication.
 */
class MainActivityLibrary : BaseActivityOrientation(),
        IDashSubModuleContentItemClickListen {
    /**
     * Supplies the fallback category label colour when the default layout has none.
     */
    private val mainConfig = MainConfig()
    private val config = AppConfig()

    // Reads the microsite layouts from JSON and copies the settings of the
    // default layout into the global layout values.
    private fun dashboardMicrositesSetDefaults(jsonData: String?,
                                               resultHandler: DatabaseService.ResultHandler<String?>
    ) {
        var gson: Gson? = null
        gson = GsonBuilder().create()
        try {
            if (gson !== null) {
                // Gson returns null for null or empty input. The method then returns without
                // calling resultHandler, so the caller gets neither success nor failure.
                val microsite = gson.fromJson(
                        jsonData, DashboardMicrositeLayoutModel::class.java
                ) ?: return

                // The list is emptied only after parsing succeeded. A parse exception leaves the
                // previous contents in place.
                GlobalApplication.dashboardMicrositeLayoutModel.clear()

                // Every entry is scanned, not just the first match. If several entries carry the
                // default id, each later one overwrites the fields it sets. Fields a later entry
                // leaves null keep the earlier entry's values.
                for (i in microsite.micrositelayoutEntity.indices) {

                    //Microsite id not null
                    if (microsite.micrositelayoutEntity[i].id !== null) {

                        // Default layout
                        val idInInt = microsite.micrositelayoutEntity[i].id
                        // Read from the global state on each pass, so the default id must be set
                        // before this runs.
                        val defaultId = GlobalApplication.defaultMicrositeLayoutID

                        // fetch default layout data
                        if (idInInt?.toInt() == defaultId) {
                            // Absent values keep the earlier global value instead of being reset.
                            // The same applies to every field below that has no else branch.
                            if (microsite.micrositelayoutEntity[i].title != null) GlobalApplication.defaultMicrositeLayoutTitle = microsite.micrositelayoutEntity[i].title!!

                            val entity = microsite.micrositelayoutEntity[i]
                            if (entity.dashboardHeaderViewHeight != null) {
                                // Header height goes through getScreenDimension with this activity
                                // as context. The stored value is the converted result, not the
                                // raw JSON value.
                                val h = AppConfig().getScreenDimension(entity.dashboardHeaderViewHeight!!, this)
                                Timber.logMessage("regex-ID", "dashboardHeaderViewHeight-ID $h")
                                GlobalApplication.dashboardHeaderViewHeightLayout = h
                            }
                            if (entity.dashboardHeaderTitleText != null) {
                                GlobalApplication.dashboardHeaderTitleTextLayout = entity.dashboardHeaderTitleText!!
                            }

                            if (entity.dashboardHeaderSubTitleText != null) {
                                GlobalApplication.dashboardHeaderSubTitleTextLayout =
                                        entity.dashboardHeaderSubTitleText!!
                            }
                            // Hex Colors
                            if (entity.dashboardHeaderTitleTextColor != null) {
                                // Colour strings pass through isValidColorHex, and its result is
                                // stored rather than the raw JSON string.
                                GlobalApplication.dashboardHeaderTitleTextColorLayout =
                                        ColorConfig().isValidColorHex(entity.dashboardHeaderTitleTextColor!!)
                            }
                            if (entity.dashboardHeaderSubTitleTextColor != null) {
                                GlobalApplication.dashboardHeaderSubTitleTextColorLayout =
                                        ColorConfig().isValidColorHex(entity.dashboardHeaderSubTitleTextColor!!)
                            }
                            // dimens in dp or px
                            if (entity.dashboardHeaderTextPaddingTop != null) {
                                // Padding values are stored as given. Unlike the header height and
                                // logo sizes, they are not passed through getScreenDimension.
                                GlobalApplication.dashboardHeaderTextPaddingTopLayout =
                                        entity.dashboardHeaderTextPaddingTop!!

                            }
                            if (entity.dashboardHeaderTextPaddingBottom != null) {
                                GlobalApplication.dashboardHeaderTextPaddingBottomLayout =
                                        entity.dashboardHeaderTextPaddingBottom!!

                            }
                            // Hex Color
                            if (entity.categoryLabelTextColor != null) {
                                GlobalApplication.categoryLabelTextColorLayout =
                                        ColorConfig().isValidColorHex(entity.categoryLabelTextColor!!)


                            }else {
                                // Unlike most fields, a missing label colour is not left at its
                                // old value. It falls back to the MainConfig colour, checked the
                                // same way as a JSON colour.
                                GlobalApplication.categoryLabelTextColorLayout =
                                        ColorConfig().isValidColorHex(mainConfig.getCategoryLabelTextColor())
                            }
                            if (entity.topNavigationTransparent != null) {
                                GlobalApplication.topNavigationTransparentLayout =
                                        entity.topNavigationTransparent!!

                            }
                            if (entity.topNavigationStatusBarIconsLight != null) {
                                GlobalApplication.topNavigationStatusBarIconsLightLayout =
                                        entity.topNavigationStatusBarIconsLight!!
                            }
                            // Hex Color
                            if (entity.mitarbeiterSectionIndexColor != null) {

                                GlobalApplication.mitarbeiterSectionIndexColorLayout =
                                        ColorConfig().isValidColorHex(entity.mitarbeiterSectionIndexColor!!)

                            }
                            if (entity.mitarbeiterSingleItemBackgroundImageName != null) {
                                GlobalApplication.mitarbeiterSingleItemBackgroundImageNameLayout =
                                        entity.mitarbeiterSingleItemBackgroundImageName!!


                            }
                            // Hex Color
                            if (entity.progressBarTintColor != null) {
                                GlobalApplication.progressBarTintColorLayout =
                                        ColorConfig().isValidColorHex(entity.progressBarTintColor!!)


                            }
                            if (entity.listSectionTextColor != null) {
                                GlobalApplication.listSectionTextColorLayout =
                                        ColorConfig().isValidColorHex(entity.listSectionTextColor!!)


                            }
                            // Stored as given, without screen-dimension conversion.
                            if (entity.dashboardCellCornerRadius != null) {
                                GlobalApplication.dashboardCellCornerRadiusLayout =
                                        entity.dashboardCellCornerRadius!!
                            }
                            if (entity.curveViewTopFlag != null) {
                                GlobalApplication.curveViewTopFlagLayout =
                                        entity.curveViewTopFlag!!
                            }
                            if (entity.dashboardViewBackgroundColor != null) {
                                GlobalApplication.dashboardViewBackgroundColorLayout =
                                        ColorConfig().isValidColorHex(entity.dashboardViewBackgroundColor!!)


                            }
                            if (entity.listViewBackgroundColor != null) {
                                GlobalApplication.listViewBackgroundColorLayout =
                                        ColorConfig().isValidColorHex(entity.listViewBackgroundColor!!)


                            }
                            if (entity.detailViewBackgroundColor != null) {
                                GlobalApplication.detailViewBackgroundColorLayout =
                                        ColorConfig().isValidColorHex(entity.detailViewBackgroundColor!!)


                            }
                            if (entity.cardViewLogoImageName != null) {
                                // Image names are stored as plain strings; nothing here checks
                                // that such a resource exists.
                                GlobalApplication.cardViewLogoImageNameLayout = entity.cardViewLogoImageName!!

                            }
                            // The card logo and background constants below are stored raw. Only
                            // the fields wrapped in getScreenDimension are converted.
                            if (entity.cardViewLogoLeftConstant != null) {
                                GlobalApplication.cardViewLogoLeftConstantLayout = entity.cardViewLogoLeftConstant!!
                            }
                            if (entity.cardViewLogoRightConstant != null) {
                                GlobalApplication.cardViewLogoRightConstantLayout = entity.cardViewLogoRightConstant!!
                            }
                            if (entity.cardViewLogoTopConstant != null) {
                                GlobalApplication.cardViewLogoTopConstantLayout = entity.cardViewLogoTopConstant!!
                            }
                            if (entity.cardViewLogoBottomConstant != null) {
                                GlobalApplication.cardViewLogoBottomConstantLayout = entity.cardViewLogoBottomConstant!!
                            }
                            if (entity.cardViewBackgroundImageName != null) {
                                GlobalApplication.cardViewBackgroundImageNameLayout = entity.cardViewBackgroundImageName!!
                            }
                            if (entity.contentModeBackground != null) {
                                GlobalApplication.contentModeBackgroundLayout = entity.contentModeBackground!!
                            }
                            if (entity.cardViewBackgroundLeftConstant != null) {
                                GlobalApplication.cardViewBackgroundLeftConstantLayout = entity.cardViewBackgroundLeftConstant!!
                            }
                            if (entity.cardViewBackgroundTopConstant != null) {
                                GlobalApplication.cardViewBackgroundTopConstantLayout = entity.cardViewBackgroundTopConstant!!
                            }
                            if (entity.cardViewBackgroundRightConstant != null) {
                                GlobalApplication.cardViewBackgroundRightConstantLayout = entity.cardViewBackgroundRightConstant!!
                            }
                            if (entity.cardViewBackgroundBottomConstant != null) {
                                GlobalApplication.cardViewBackgroundBottomConstantLayout = entity.cardViewBackgroundBottomConstant!!
                            }
                            if (entity.logoImageName != null) {
                                GlobalApplication.logoImageNameLayout = entity.logoImageName!!

                            }
                            if (entity.dashboardTopLogoHeight != null) {
                                // The top logo height, width and top constraint are converted
                                // through getScreenDimension like the header height, and each
                                // result is logged before being stored.
                                val h = AppConfig().getScreenDimension(entity.dashboardTopLogoHeight!!, this)
                                Timber.logMessage("regex-ID", "dashboardTopLogoHeight-ID $h")
                                GlobalApplication.dashboardTopLogoHeightLayout = h
                            }
                            if (entity.dashboardTopLogoWidth != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardTopLogoWidth!!, this)
                                Timber.logMessage("regex-ID", "dashboardTopLogoWidth-ID $h")
                                GlobalApplication.dashboardTopLogoWidthLayout = h
                            }
                            if (entity.dashboardLogoTopConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardLogoTopConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardLogoTopConstraint-ID $h")
                                GlobalApplication.dashboardLogoTopConstraintLayout = h
                            }
                            if (entity.backgroundImageNameOnlyDashboard != null) {
                                GlobalApplication.backgroundImageNameOnlyDashboardLayout = entity.backgroundImageNameOnlyDashboard!!

                            }
                            if (entity.dashboardBackgroundImgTopConstraint != null) {
                                // The dashboard background image constraints are all converted the
                                // same way before being stored.
                                val h = AppConfig().getScreenDimension(entity.dashboardBackgroundImgTopConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardBackgroundImgTopConstraint-ID $h")
                                GlobalApplication.dashboardBackgroundImgTopConstraintLayout = h
                            }
                            if (entity.dashboardBackgroundImgRightConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardBackgroundImgRightConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardBackgroundImgRightConstraint-ID $h")
                                GlobalApplication.dashboardBackgroundImgRightConstraintLayout = h
                            }
                            if (entity.dashboardBackgroundImgHeightConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardBackgroundImgHeightConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardBackgroundImgHeightConstraint-ID $h")
                                GlobalApplication.dashboardBackgroundImgHeightConstraintLayout = h
                            }
                            if (entity.dashboardBackgroundImgWidthConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.dashboardBackgroundImgWidthConstraint!!, this)
                                Timber.logMessage("regex-ID", "dashboardBackgroundImgWidthConstraint-ID $h")
                                GlobalApplication.dashboardBackgroundImgWidthConstraintLayout = h
                            }
                            if (entity.backgroundImageNameOnlyDetails != null) {
                                GlobalApplication.backgroundImageNameOnlyDetailsLayout = entity.backgroundImageNameOnlyDetails!!
                            }
                            if (entity.detailsViewBackgroundImageBottomConstraint != null) {
                                // The details background image constraints and sizes are likewise
                                // converted before being stored.
                                val h = AppConfig().getScreenDimension(entity.detailsViewBackgroundImageBottomConstraint!!, this)
                                Timber.logMessage("regex-ID", "detailsViewBackgroundImageBottomConstraint-ID $h")
                                GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout = h
                            }
                            if (entity.detailsViewBackgroundImageRightConstraint != null) {
                                val h = AppConfig().getScreenDimension(entity.detailsViewBackgroundImageRightConstraint!!, this)
                                Timber.logMessage("regex-ID", "detailsViewBackgroundImageRightConstraint-ID $h")
                                GlobalApplication.detailsViewBackgroundImageRightConstraintLayout = h
                            }
                            if (entity.detailsViewBackgroundImageWidthConstant != null) {
                                val h = AppConfig().getScreenDimension(entity.detailsViewBackgroundImageWidthConstant!!, this)
                                Timber.logMessage("regex-ID", "detailsViewBackgroundImageWidthConstant-ID $h")
                                GlobalApplication.detailsViewBackgroundImageWidthConstantLayout = h
                            }
                            if (entity.detailsViewBackgroundImageHeightConstant != null) {
                                val h = AppConfig().getScreenDimension(entity.detailsViewBackgroundImageHeightConstant!!, this)
                                Timber.logMessage("regex-ID", "detailsViewBackgroundImageHeightConstant-ID $h")
                                GlobalApplication.detailsViewBackgroundImageHeightConstantLayout = h
                            }
                            if (entity.maengelCityName != null) {
                                GlobalApplication.maengelCityNameLayout = entity.maengelCityName!!

                            }
                            if (entity.maengelCityEmail != null) {
                                GlobalApplication.maengelCityEmailLayout = entity.maengelCityEmail!!

                            }

                            // A missing URL falls back to a server URL built from the base_url
                            // string resource. The global therefore always gets a value whenever
                            // the default entry is found.
                            if (entity.maengelCityUrl != null) {
                                GlobalApplication.maengelCityUrlLayout = entity.maengelCityUrl!!

                            } else {
                                val maengelUrl = AppConfig().maengelmeldungServerUrl(getString(R.string.base_url))
                                Timber.logMessage("defaultServerMaengelUrl", maengelUrl.toString())
                                GlobalApplication.maengelCityUrlLayout = maengelUrl
                            }

                            //custom Accessibility declaration url
                            if (entity.accessibilityDeclarationUrl != null) {
                                GlobalApplication.accessibilityDeclarationUrlLayout = entity.accessibilityDeclarationUrl!!
                            } else {
                                // A missing declaration URL clears the global rather than keeping
                                // a value set by an earlier call.
                                GlobalApplication.accessibilityDeclarationUrlLayout = ""
                            }

                            //show privacy
                            if (entity.showPrivacy != null) {
                                // Privacy and imprint flags keep their earlier values when the
                                // layout omits them.
                                GlobalApplication.showPrivacyLayout = entity.showPrivacy!!

                            }
                            //show imprint
                            if (entity.showImprint != null) {
                                GlobalApplication.showImprintLayout = entity.showImprint!!

                            }
                        }
                    }
                }
                // Reached after the loop whether or not any entry matched or had a non-null id.
                resultHandler.onSuccess("dashboardesSetDefaultsSuccess")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            // Each exception type reports its own code, so the caller can tell which parse failure
            // happened. Exceptions of other types are not caught here and reach the caller.
            resultHandler.onFailure("failedAA", "JSONException")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            // Gson can raise IllegalStateException when the JSON shape does not fit the model.
            // This is reported as a failure, not a crash.
            Timber.logMessage("showInternetErrorDialog", "hhh")
            resultHandler.onFailure("failedBB", "IllegalStateException")
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            Timber.logMessage("showInternetErrorDialog", "syntax")
            // Malformed JSON from Gson ends here. Globals set before the throw are not rolled
            // back.
            resultHandler.onFailure("failedCC", "JsonSyntaxException")
        }
    }

}
