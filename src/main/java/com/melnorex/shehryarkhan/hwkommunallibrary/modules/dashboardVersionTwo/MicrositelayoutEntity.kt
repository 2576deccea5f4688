package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import java.io.Serializable

/**
 * A microsite layout as the screens read it: parseMicrositeJson builds one from each
 * MicrositelayoutPreEntity, with every field filled and the dimension expressions already turned
 * into pixels (AppConfig.getScreenDimension).
 */
class MicrositelayoutEntity(var id: Int, var title: String) : Serializable {
    var dashboardHeaderViewHeight: Number = 0
    var dashboardHeaderTitleText: String = ""
    var dashboardHeaderSubTitleText: String = ""
    var dashboardHeaderTitleTextColor: String = ""
    var dashboardHeaderSubTitleTextColor: String = ""
    var dashboardHeaderTextPaddingTop: Number = 0
    var dashboardHeaderTextPaddingBottom: Number = 0
    var categoryLabelTextColor: String = ""
    var topNavigationTransparent: Boolean = false
    var topNavigationStatusBarIconsLight: Boolean = false
    var mitarbeiterSectionIndexColor: String = ""
    var mitarbeiterSingleItemBackgroundImageName: String = ""
    var progressBarTintColor: String = ""
    var listSectionTextColor: String = ""
    var dashboardCellCornerRadius: Double = 0.0
    var curveViewTopFlag: Boolean = false
    var dashboardViewBackgroundColor: String = ""
    var listViewBackgroundColor: String = ""
    var detailViewBackgroundColor: String = ""
    var cardViewLogoImageName: String = ""
    var cardViewLogoLeftConstant: Number = 0
    var cardViewLogoRightConstant: Number = 0
    var cardViewLogoTopConstant: Number = 0
    var cardViewLogoBottomConstant: Number = 0
    var cardViewBackgroundImageName: String = ""
    var contentModeBackground: String = ""
    var cardViewBackgroundLeftConstant: Number = 0
    var cardViewBackgroundTopConstant: Number = 0
    var cardViewBackgroundRightConstant: Number = 0
    var cardViewBackgroundBottomConstant: Number = 0
    var logoImageName: String = ""
    var dashboardTopLogoHeight: Number = 0
    var dashboardTopLogoWidth: Number = 0
    var dashboardLogoTopConstraint: Number = 0
    var backgroundImageNameOnlyDashboard: String = ""
    var dashboardBackgroundImgTopConstraint: Number = 0
    var dashboardBackgroundImgRightConstraint: Number = 0
    var dashboardBackgroundImgHeightConstraint: Number = 0
    var dashboardBackgroundImgWidthConstraint: Number = 0
    var backgroundImageNameOnlyDetails: String = ""
    var detailsViewBackgroundImageBottomConstraint: Number = 0
    var detailsViewBackgroundImageRightConstraint: Number = 0
    var detailsViewBackgroundImageWidthConstant: Number = 0
    var detailsViewBackgroundImageHeightConstant: Number = 0
    var maengelCityName: String = ""
    var maengelCityEmail: String = ""
    var maengelCityUrl: String = ""
    var accessibilityDeclarationUrl: String = ""
    var showPrivacy: Boolean = true
    var showImprint: Boolean = true
}
