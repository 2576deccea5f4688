package com.melnorex.shehryarkhan.hwkommunallibrary

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.BaseActivityOrientation
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.ColorConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.DashboardMicrositeLayoutModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.IDashSubModuleContentItemClickListen
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo.MicrositelayoutPreEntity
import org.json.JSONException

/**
 * Activity whose parseMicrositeJson turns a microsite layout payload into
 * GlobalApplication.dashboardMicrositeLayoutModel. It also refreshes the GlobalApplication default
 * layout fields from the entry with the default id.
 */
class MainActivityLibrary : BaseActivityOrientation(),IDashSubModuleContentItemClickListen{

    private val config = AppConfig()

    companion object {

    }


    /**
     * Results go through dbResultHandlerMicrositeLayout. onSuccess is called after both passes.
     * onFailure is called with a distinct code pair for each of the three caught exception types.
     * An empty payload or an uncaught exception reports neither.
     */
    private fun parseMicrositeJson(responseData: String, dbResultHandlerMicrositeLayout: DatabaseService.ResultHandler<String>) {
        // This list holds the defaulted entries between the two passes. It is local, so a failure
        // before the second pass adds nothing to GlobalApplication.
        val tempMicrositeLayoutList = mutableListOf<MicrositelayoutPreEntity>()
        val gsonMicrositeLayout = GsonBuilder().create()
        if (gsonMicrositeLayout != null)
            try {
                // Gson returns null for an empty payload, and then the method returns without
                // calling onSuccess or onFailure. The existing list in GlobalApplication is left
                // untouched because clearing comes after this.
                val dashboardMicrositeLayoutModelResponse = gsonMicrositeLayout.fromJson(
                    responseData,
                    DashboardMicrositeLayoutModel::class.java
                ) ?: return
                // The list is cleared only after a successful parse, so a parse failure above
                // leaves the previous layouts in place. Once past this point, an exception in
                // either pass leaves the list empty or only partly filled.
                GlobalApplication.dashboardMicrositeLayoutModel.clear()
                // First pass: every null field is filled in place. Most defaults are read from the
                // GlobalApplication *Layout fields, and the block at the end of this method
                // overwrites those from the default layout. So defaults come from the default
                // entry of the previous parse (or the initial globals), not from the default entry
                // in this payload. For example, if the last parse set categoryLabelTextColorLayout
                // from its default entry, an entry here with no categoryLabelTextColor takes that
                // color.
                for (m in 0 until dashboardMicrositeLayoutModelResponse.micrositelayoutEntity.size) {
                    // An entry without an id takes the default id, which makes it a candidate for
                    // the default-layout lookup further down. If several entries lack an id they
                    // all share it, and only the first in payload order becomes the default.
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].id == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].id =
                            GlobalApplication.defaultMicrositeLayoutID
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].title == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].title =
                            GlobalApplication.defaultMicrositeLayoutTitle
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderViewHeight == null)
                        // Dimension fields stay strings until the second pass hands them to
                        // AppConfig().getScreenDimension. Their null default is always this
                        // literal expression. The resolved dimension globals written at the end
                        // never feed back into these defaults.
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderViewHeight =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTitleText == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTitleText =
                            GlobalApplication.dashboardHeaderTitleTextLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderSubTitleText == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderSubTitleText =
                            GlobalApplication.dashboardHeaderSubTitleTextLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTitleTextColor == null)
                        // The result of isValidColorHex is stored as the color itself. A default
                        // color goes through it here and again when the entry is copied in the
                        // second pass. A color taken from the payload goes through it only in the
                        // second pass.
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTitleTextColor =
                            ColorConfig().isValidColorHex(GlobalApplication.dashboardHeaderTitleTextColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderSubTitleTextColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderSubTitleTextColor =
                            ColorConfig().isValidColorHex(GlobalApplication.dashboardHeaderSubTitleTextColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTextPaddingTop == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTextPaddingTop =
                            GlobalApplication.dashboardHeaderTextPaddingTopLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTextPaddingBottom == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardHeaderTextPaddingBottom =
                            GlobalApplication.dashboardHeaderTextPaddingBottomLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].categoryLabelTextColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].categoryLabelTextColor =
                            ColorConfig().isValidColorHex(GlobalApplication.categoryLabelTextColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].topNavigationTransparent == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].topNavigationTransparent =
                            GlobalApplication.topNavigationTransparentLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].topNavigationStatusBarIconsLight == null)
                        // Unlike the other flags, this default is the literal false rather than
                        // topNavigationStatusBarIconsLightLayout. The value written back from the
                        // default layout therefore never becomes a default here.
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].topNavigationStatusBarIconsLight =
                            false
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].mitarbeiterSectionIndexColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].mitarbeiterSectionIndexColor =
                            ColorConfig().isValidColorHex(GlobalApplication.mitarbeiterSectionIndexColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].mitarbeiterSingleItemBackgroundImageName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].mitarbeiterSingleItemBackgroundImageName =
                            GlobalApplication.mitarbeiterSingleItemBackgroundImageNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].progressBarTintColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].progressBarTintColor =
                            ColorConfig().isValidColorHex(GlobalApplication.progressBarTintColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].listSectionTextColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].listSectionTextColor =
                            ColorConfig().isValidColorHex(GlobalApplication.listSectionTextColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardCellCornerRadius == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardCellCornerRadius =
                            GlobalApplication.dashboardCellCornerRadiusLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].curveViewTopFlag == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].curveViewTopFlag =
                            GlobalApplication.curveViewTopFlagLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardViewBackgroundColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardViewBackgroundColor =
                            ColorConfig().isValidColorHex(GlobalApplication.dashboardViewBackgroundColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].listViewBackgroundColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].listViewBackgroundColor =
                            ColorConfig().isValidColorHex(GlobalApplication.listViewBackgroundColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailViewBackgroundColor == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailViewBackgroundColor =
                            ColorConfig().isValidColorHex(GlobalApplication.detailViewBackgroundColorLayout)
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoImageName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoImageName =
                            GlobalApplication.cardViewLogoImageNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoLeftConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoLeftConstant =
                            GlobalApplication.cardViewLogoLeftConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoRightConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoRightConstant =
                            GlobalApplication.cardViewLogoRightConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoTopConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoTopConstant =
                            GlobalApplication.cardViewLogoTopConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoBottomConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewLogoBottomConstant =
                            GlobalApplication.cardViewLogoBottomConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundImageName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundImageName =
                            GlobalApplication.cardViewBackgroundImageNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].contentModeBackground == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].contentModeBackground =
                            GlobalApplication.contentModeBackgroundLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundLeftConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundLeftConstant =
                            GlobalApplication.cardViewBackgroundLeftConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundTopConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundTopConstant =
                            GlobalApplication.cardViewBackgroundTopConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundRightConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundRightConstant =
                            GlobalApplication.cardViewBackgroundRightConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundBottomConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].cardViewBackgroundBottomConstant =
                            GlobalApplication.cardViewBackgroundBottomConstantLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].logoImageName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].logoImageName =
                            GlobalApplication.logoImageNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardTopLogoHeight == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardTopLogoHeight =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardTopLogoWidth == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardTopLogoWidth =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardLogoTopConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardLogoTopConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].backgroundImageNameOnlyDashboard == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].backgroundImageNameOnlyDashboard =
                            GlobalApplication.backgroundImageNameOnlyDashboardLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgTopConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgTopConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgRightConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgRightConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgHeightConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgHeightConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgWidthConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].dashboardBackgroundImgWidthConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].backgroundImageNameOnlyDetails == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].backgroundImageNameOnlyDetails =
                            GlobalApplication.backgroundImageNameOnlyDetailsLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageBottomConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageBottomConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageRightConstraint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageRightConstraint =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageWidthConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageWidthConstant =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageHeightConstant == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].detailsViewBackgroundImageHeightConstant =
                            "SCREENHEIGHT / 4.5"
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityName == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityName =
                            GlobalApplication.maengelCityNameLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityEmail == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityEmail =
                            GlobalApplication.maengelCityEmailLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityUrl == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].maengelCityUrl =
                            GlobalApplication.maengelCityUrlLayout
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].accessibilityDeclarationUrl == null)
                        // These three defaults are literals as well and ignore
                        // accessibilityDeclarationUrlLayout, showPrivacyLayout and
                        // showImprintLayout, which are set at the end. If the default layout is
                        // missing these values, they do not carry over to the next parse.
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].accessibilityDeclarationUrl =
                            ""
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].showPrivacy == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].showPrivacy =
                            true
                    if (dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].showImprint == null)
                        dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m].showImprint =
                            true
                    // Every entry is kept, whether defaulted or not, in payload order. Duplicate
                    // ids are not removed.
                    tempMicrositeLayoutList.add(dashboardMicrositeLayoutModelResponse.micrositelayoutEntity[m])
                }
                // Second pass. Each !! here relies on the first pass having filled that field. A
                // field added to the model without a null default above throws
                // NullPointerException here. None of the catch blocks below handles it, so it
                // reaches the caller and the handler is never told.
                tempMicrositeLayoutList.forEach {
                    // Only id and title go through the constructor, and the rest are assigned one
                    // by one below. A new field needs a line here as well as a null default in the
                    // first pass.
                    val microsite = MicrositelayoutEntity(it.id!!, it.title!!)
                    // The activity is passed along with the expression string. The returned value,
                    // not the string, is stored on the entry and logged below.
                    val headerViewHeight =
                        AppConfig().getScreenDimension(it.dashboardHeaderViewHeight!!, this)
                    microsite.dashboardHeaderViewHeight = headerViewHeight
                    microsite.dashboardHeaderTitleText = it.dashboardHeaderTitleText!!
                    microsite.dashboardHeaderSubTitleText = it.dashboardHeaderSubTitleText!!
                    microsite.dashboardHeaderTitleTextColor =
                        ColorConfig().isValidColorHex(it.dashboardHeaderTitleTextColor!!)
                    microsite.dashboardHeaderSubTitleTextColor =
                        ColorConfig().isValidColorHex(it.dashboardHeaderSubTitleTextColor!!)
                    microsite.dashboardHeaderTextPaddingTop =
                        (it.dashboardHeaderTextPaddingTop!!)
                    microsite.dashboardHeaderTextPaddingBottom =
                        (it.dashboardHeaderTextPaddingBottom!!)
                    microsite.categoryLabelTextColor =
                        ColorConfig().isValidColorHex(it.categoryLabelTextColor!!)
                    microsite.topNavigationTransparent = (it.topNavigationTransparent!!)
                    microsite.topNavigationStatusBarIconsLight =
                        (it.topNavigationStatusBarIconsLight!!)
                    microsite.mitarbeiterSectionIndexColor =
                        ColorConfig().isValidColorHex(it.mitarbeiterSectionIndexColor!!)
                    microsite.mitarbeiterSingleItemBackgroundImageName =
                        (it.mitarbeiterSingleItemBackgroundImageName!!)
                    microsite.progressBarTintColor =
                        ColorConfig().isValidColorHex(it.progressBarTintColor!!)
                    microsite.listSectionTextColor =
                        ColorConfig().isValidColorHex(it.listSectionTextColor!!)
                    microsite.dashboardCellCornerRadius =
                        (it.dashboardCellCornerRadius!!)
                    microsite.curveViewTopFlag = (it.curveViewTopFlag!!)
                    microsite.dashboardViewBackgroundColor =
                        ColorConfig().isValidColorHex(it.dashboardViewBackgroundColor!!)
                    microsite.listViewBackgroundColor =
                        ColorConfig().isValidColorHex(it.listViewBackgroundColor!!)
                    microsite.detailViewBackgroundColor =
                        ColorConfig().isValidColorHex(it.detailViewBackgroundColor!!)
                    microsite.cardViewLogoImageName = (it.cardViewLogoImageName!!)
                    microsite.cardViewLogoLeftConstant = (it.cardViewLogoLeftConstant!!)
                    microsite.cardViewLogoRightConstant = (it.cardViewLogoRightConstant!!)
                    microsite.cardViewLogoTopConstant = (it.cardViewLogoTopConstant!!)
                    microsite.cardViewLogoBottomConstant = (it.cardViewLogoBottomConstant!!)
                    microsite.cardViewBackgroundImageName = it.cardViewBackgroundImageName!!
                    microsite.contentModeBackground = it.contentModeBackground!!
                    microsite.cardViewBackgroundLeftConstant =
                        it.cardViewBackgroundLeftConstant!!
                    microsite.cardViewBackgroundTopConstant = it.cardViewBackgroundTopConstant!!
                    microsite.cardViewBackgroundRightConstant =
                        it.cardViewBackgroundRightConstant!!
                    microsite.cardViewBackgroundBottomConstant =
                        it.cardViewBackgroundBottomConstant!!
                    microsite.logoImageName = (it.logoImageName!!)
                    microsite.dashboardTopLogoHeight =
                        AppConfig().getScreenDimension(it.dashboardTopLogoHeight!!, this)
                    microsite.dashboardTopLogoWidth =
                        AppConfig().getScreenDimension(it.dashboardTopLogoWidth!!, this)
                    microsite.dashboardLogoTopConstraint =
                        AppConfig().getScreenDimension(it.dashboardLogoTopConstraint!!, this)
                    microsite.backgroundImageNameOnlyDashboard =
                        (it.backgroundImageNameOnlyDashboard!!)
                    microsite.dashboardBackgroundImgTopConstraint =
                        AppConfig().getScreenDimension(
                            it.dashboardBackgroundImgTopConstraint!!,
                            this
                        )
                    microsite.dashboardBackgroundImgRightConstraint =
                        AppConfig().getScreenDimension(
                            it.dashboardBackgroundImgRightConstraint!!,
                            this
                        )
                    microsite.dashboardBackgroundImgHeightConstraint =
                        AppConfig().getScreenDimension(
                            it.dashboardBackgroundImgHeightConstraint!!,
                            this
                        )
                    microsite.dashboardBackgroundImgWidthConstraint =
                        AppConfig().getScreenDimension(
                            it.dashboardBackgroundImgWidthConstraint!!,
                            this
                        )
                    microsite.backgroundImageNameOnlyDetails =
                        (it.backgroundImageNameOnlyDetails!!)
                    val detailsBottomConstraint =
                        AppConfig()
                            .getScreenDimension(
                                it.detailsViewBackgroundImageBottomConstraint!!,
                                this
                            )
                    microsite.detailsViewBackgroundImageBottomConstraint = detailsBottomConstraint
                    microsite.detailsViewBackgroundImageRightConstraint =
                        AppConfig()
                            .getScreenDimension(
                                it.detailsViewBackgroundImageRightConstraint!!,
                                this
                            )
                    microsite.detailsViewBackgroundImageWidthConstant =
                        AppConfig().getScreenDimension(
                            it.detailsViewBackgroundImageWidthConstant!!,
                            this
                        )
                    microsite.detailsViewBackgroundImageHeightConstant =
                        AppConfig().getScreenDimension(
                            it.detailsViewBackgroundImageHeightConstant!!,
                            this
                        )
                    microsite.maengelCityName = it.maengelCityName!!
                    microsite.maengelCityEmail = it.maengelCityEmail!!
                    microsite.maengelCityUrl = it.maengelCityUrl!!
                    microsite.accessibilityDeclarationUrl =
                        it.accessibilityDeclarationUrl!!
                    microsite.showPrivacy = it.showPrivacy!!
                    microsite.showImprint = it.showImprint!!

                    Timber.logMessage(
                        "findMegz",
                        headerViewHeight.toString()
                    )
                    Timber.logMessage(
                        "findwe",
                        detailsBottomConstraint.toString()
                    )
                    Timber.logMessage(
                        "findMegedz",
                        AppConfig().getScreenHeight(this).toString()
                    )
                    AppConfig().getScreenWidthAndHeight(this)

                    // Entries are added in payload order, which decides the entry that first()
                    // picks below when ids repeat.
                    GlobalApplication.dashboardMicrositeLayoutModel.add(microsite)
                }

                Timber.logMessage(
                    "dashbofindSIzedel",
                    GlobalApplication.dashboardMicrositeLayoutModel.size.toString()
                )
                // first() throws NoSuchElementException when no entry carries the default id.
                // Catching it and yielding null sends the lookup into the null branch of the
                // ?.also / ?: chain.
                try {
                    GlobalApplication.dashboardMicrositeLayoutModel.first {
                        it.id == GlobalApplication.defaultMicrositeLayoutID
                    }
                } catch (e: NoSuchElementException) {
                    Timber.logMessage("micrositezzzNotExist", "noDefaultMicrositeLayout")
                    null
                }?.also {
                    Timber.logMessage("micrositeExist", "defaultMicrositeLayout")
                    GlobalApplication.defaultMicrositeLayoutTitle = it.title
                    GlobalApplication.dashboardHeaderViewHeightLayout = it.dashboardHeaderViewHeight
                    GlobalApplication.dashboardHeaderTitleTextLayout = it.dashboardHeaderTitleText
                    GlobalApplication.dashboardHeaderSubTitleTextLayout = it.dashboardHeaderSubTitleText
                    // Colors pass through isValidColorHex once more on their way into the globals.
                    GlobalApplication.dashboardHeaderTitleTextColorLayout = ColorConfig().isValidColorHex(it.dashboardHeaderTitleTextColor)
                    GlobalApplication.dashboardHeaderSubTitleTextColorLayout =  ColorConfig().isValidColorHex(it.dashboardHeaderSubTitleTextColor)
                    GlobalApplication.dashboardHeaderTextPaddingTopLayout = it.dashboardHeaderTextPaddingTop
                    GlobalApplication.dashboardHeaderTextPaddingBottomLayout = it.dashboardHeaderTextPaddingBottom
                    GlobalApplication.categoryLabelTextColorLayout =  ColorConfig().isValidColorHex(it.categoryLabelTextColor)
                    GlobalApplication.topNavigationTransparentLayout = it.topNavigationTransparent
                    GlobalApplication.topNavigationStatusBarIconsLightLayout = it.topNavigationStatusBarIconsLight
                    GlobalApplication.mitarbeiterSectionIndexColorLayout =  ColorConfig().isValidColorHex(it.mitarbeiterSectionIndexColor)
                    GlobalApplication.mitarbeiterSingleItemBackgroundImageNameLayout = it.mitarbeiterSingleItemBackgroundImageName
                    GlobalApplication.progressBarTintColorLayout =  ColorConfig().isValidColorHex(it.progressBarTintColor)
                    GlobalApplication.listSectionTextColorLayout =  ColorConfig().isValidColorHex(it.listSectionTextColor)
                    GlobalApplication.dashboardCellCornerRadiusLayout = it.dashboardCellCornerRadius
                    GlobalApplication.curveViewTopFlagLayout = it.curveViewTopFlag
                    GlobalApplication.dashboardViewBackgroundColorLayout =  ColorConfig().isValidColorHex(it.dashboardViewBackgroundColor)
                    GlobalApplication.listViewBackgroundColorLayout =  ColorConfig().isValidColorHex(it.listViewBackgroundColor)
                    GlobalApplication.detailViewBackgroundColorLayout =  ColorConfig().isValidColorHex(it.detailViewBackgroundColor)
                    GlobalApplication.cardViewLogoImageNameLayout = it.cardViewLogoImageName
                    GlobalApplication.cardViewLogoLeftConstantLayout = it.cardViewLogoLeftConstant
                    GlobalApplication.cardViewLogoRightConstantLayout = it.cardViewLogoRightConstant
                    GlobalApplication.cardViewLogoTopConstantLayout = it.cardViewLogoTopConstant
                    GlobalApplication.cardViewLogoBottomConstantLayout = it.cardViewLogoBottomConstant
                    GlobalApplication.cardViewBackgroundImageNameLayout = it.cardViewBackgroundImageName
                    GlobalApplication.contentModeBackgroundLayout = it.contentModeBackground
                    GlobalApplication.cardViewBackgroundLeftConstantLayout = it.cardViewBackgroundLeftConstant
                    GlobalApplication.cardViewBackgroundTopConstantLayout = it.cardViewBackgroundTopConstant
                    GlobalApplication.cardViewBackgroundRightConstantLayout = it.cardViewBackgroundRightConstant
                    GlobalApplication.cardViewBackgroundBottomConstantLayout = it.cardViewBackgroundBottomConstant
                    GlobalApplication.logoImageNameLayout = it.logoImageName
                    GlobalApplication.dashboardTopLogoHeightLayout = it.dashboardTopLogoHeight
                    GlobalApplication.dashboardTopLogoWidthLayout = it.dashboardTopLogoWidth
                    GlobalApplication.dashboardLogoTopConstraintLayout = it.dashboardLogoTopConstraint
                    GlobalApplication.backgroundImageNameOnlyDashboardLayout = it.backgroundImageNameOnlyDashboard
                    GlobalApplication.dashboardBackgroundImgTopConstraintLayout = it.dashboardBackgroundImgTopConstraint
                    GlobalApplication.dashboardBackgroundImgRightConstraintLayout = it.dashboardBackgroundImgRightConstraint
                    GlobalApplication.dashboardBackgroundImgHeightConstraintLayout = it.dashboardBackgroundImgHeightConstraint
                    GlobalApplication.dashboardBackgroundImgWidthConstraintLayout = it.dashboardBackgroundImgWidthConstraint
                    GlobalApplication.backgroundImageNameOnlyDetailsLayout = it.backgroundImageNameOnlyDetails
                    GlobalApplication.detailsViewBackgroundImageBottomConstraintLayout = it.detailsViewBackgroundImageBottomConstraint
                    GlobalApplication.detailsViewBackgroundImageRightConstraintLayout = it.detailsViewBackgroundImageRightConstraint
                    GlobalApplication.detailsViewBackgroundImageWidthConstantLayout = it.detailsViewBackgroundImageWidthConstant
                    GlobalApplication.detailsViewBackgroundImageHeightConstantLayout = it.detailsViewBackgroundImageHeightConstant
                    GlobalApplication.maengelCityNameLayout = it.maengelCityName
                    GlobalApplication.maengelCityEmailLayout = it.maengelCityEmail
                    GlobalApplication.maengelCityUrlLayout = it.maengelCityUrl
                    GlobalApplication.accessibilityDeclarationUrlLayout = it.accessibilityDeclarationUrl
                    GlobalApplication.showPrivacyLayout = it.showPrivacy
                    GlobalApplication.showImprintLayout = it.showImprint
                    Timber.logMessage(
                        "maenLayout",
                        GlobalApplication.maengelCityNameLayout.toString()
                    )
                    Timber.logMessage(
                        "maenERtLayout",
                        GlobalApplication.maengelCityEmailLayout.toString()
                    )
                } ?: kotlin.run {
                    // No default entry was found. The globals keep their previous values, and the
                    // method still reports success below.
                    Timber.logMessage("micrositewwNotExist", "noDefaultMicrositeLayoutWWERE")
                }

                // This is reached whether or not a default layout matched. It is also reached when
                // the payload held no entries, in which case the list stays empty.
                dbResultHandlerMicrositeLayout.onSuccess("dashboardMicrositeLayoutModelSuccess")

            } catch (e: JSONException) {
                e.printStackTrace()
                dbResultHandlerMicrositeLayout.onFailure("failedAA", "JSONException")
            } catch (e: IllegalStateException) {
                // This catches any IllegalStateException thrown inside the try block, not only
                // those from parsing.
                e.printStackTrace()
                Timber.logMessage("showInternetErrorDialog", "hhh")
                dbResultHandlerMicrositeLayout.onFailure("failedBB", "IllegalStateException")
            } catch (e: JsonSyntaxException) {
                // When fromJson raises this, the list has not been cleared yet, so earlier layouts
                // remain.
                e.printStackTrace()
                Timber.logMessage("showInternetErrorDialog", "syntax")
                dbResultHandlerMicrositeLayout.onFailure("failedCC", "JsonSyntaxException")

            }
    }

    //Helper func for generating random string
    private fun getRandomString(length: Int) : String {
        // There are 26 + 26 + 10 = 62 allowed characters. A length of 4 gives 62^4 = 14,776,336
        // possible results. A length of 0 or less gives an empty string, because 1..length is then
        // empty.
        val allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..length)
            .map { allowedChars.random() }
            .joinToString("")
    }

}
