/*
 * Holds per-deployment dashboard layout settings read from JSON with Gson: header texts, colours
 * and padding, navigation-bar flags, card logo and background image names with their edge
 * constants, dashboard and detail background images with size and position values, city contact
 * settings, and privacy/imprint visibility flags. Every property is nullable and defaults to null,
 * so Kotlin generates a no-argument constructor; Gson can build the object and leaves any key
 * missing from the JSON as null. Consumers must therefore null-check each value before applying
 * it. Size and position values arrive either as Number or as String depending on the field, so
 * String ones need parsing before use.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.dashboardVersionTwo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MicrositelayoutPreEntity(
    @SerializedName("title") var title: String? = null,
    @SerializedName("id") var id: Int? = null,
    @SerializedName("dashboardHeaderViewHeight") var dashboardHeaderViewHeight: String? = null,
    @SerializedName("dashboardHeaderTitleText") var dashboardHeaderTitleText: String? = null,
    @SerializedName("dashboardHeaderSubTitleText") var dashboardHeaderSubTitleText: String? = null,
    @SerializedName("dashboardHeaderTitleTextColor") var dashboardHeaderTitleTextColor: String? = null,
    @SerializedName("dashboardHeaderSubTitleTextColor") var dashboardHeaderSubTitleTextColor: String? = null,
    @SerializedName("dashboardHeaderTextPaddingTop") var dashboardHeaderTextPaddingTop: Number? = null,
    @SerializedName("dashboardHeaderTextPaddingBottom") var dashboardHeaderTextPaddingBottom: Number? = null,
    @SerializedName("categoryLabelTextColor") var categoryLabelTextColor: String? = null,
    @SerializedName("topNavigationTransparent") var topNavigationTransparent: Boolean? = null,
    @SerializedName("topNavigationStatusBarIconsLight") var topNavigationStatusBarIconsLight: Boolean? = null,
    @SerializedName("mitarbeiterSectionIndexColor") var mitarbeiterSectionIndexColor: String? = null,
    @SerializedName("mitarbeiterSingleItemBackgroundImageName") var mitarbeiterSingleItemBackgroundImageName: String? = null,
    @SerializedName("progressBarTintColor") var progressBarTintColor: String? = null,
    @SerializedName("listSectionTextColor") var listSectionTextColor: String? = null,
    @SerializedName("dashboardCellCornerRadius") var dashboardCellCornerRadius: Double? = null,
    @SerializedName("curveViewTopFlag") var curveViewTopFlag: Boolean? = null,
    @SerializedName("dashboardViewBackgroundColor") var dashboardViewBackgroundColor: String? = null,
    @SerializedName("listViewBackgroundColor") var listViewBackgroundColor: String? = null,
    @SerializedName("detailViewBackgroundColor") var detailViewBackgroundColor: String? = null,
    // Card view logo constants
    @SerializedName("cardViewLogoImageName") var cardViewLogoImageName: String? = null,
    @SerializedName("cardViewLogoLeftConstant") var cardViewLogoLeftConstant: Number? = null,
    @SerializedName("cardViewLogoRightConstant") var cardViewLogoRightConstant: Number? = null,
    @SerializedName("cardViewLogoTopConstant") var cardViewLogoTopConstant: Number? = null,
    @SerializedName("cardViewLogoBottomConstant") var cardViewLogoBottomConstant: Number? = null,
    // Card background image constants
    @SerializedName("cardViewBackgroundImageName") var cardViewBackgroundImageName: String? = null,
    @SerializedName("contentModeBackground") var contentModeBackground: String? = null,
    @SerializedName("cardViewBackgroundLeftConstant") var cardViewBackgroundLeftConstant: Number? = null,
    @SerializedName("cardViewBackgroundTopConstant") var cardViewBackgroundTopConstant: Number? = null,
    @SerializedName("cardViewBackgroundRightConstant") var cardViewBackgroundRightConstant: Number? = null,
    @SerializedName("cardViewBackgroundBottomConstant") var cardViewBackgroundBottomConstant: Number? = null,
    // Dashboard for Logo configs
    @SerializedName("logoImageName") var logoImageName: String? = null,
    @SerializedName("dashboardTopLogoHeight") var dashboardTopLogoHeight: String? = null,
    @SerializedName("dashboardTopLogoWidth") var dashboardTopLogoWidth: String? = null,
    @SerializedName("dashboardLogoTopConstraint") var dashboardLogoTopConstraint: String? = null,
    // Background only for Dashboard
    @SerializedName("backgroundImageNameOnlyDashboard") var backgroundImageNameOnlyDashboard: String? = null,
    @SerializedName("dashboardBackgroundImgTopConstraint") var dashboardBackgroundImgTopConstraint: String? = null,
    @SerializedName("dashboardBackgroundImgRightConstraint") var dashboardBackgroundImgRightConstraint: String? = null,
    @SerializedName("dashboardBackgroundImgHeightConstraint") var dashboardBackgroundImgHeightConstraint: String? = null,
    @SerializedName("dashboardBackgroundImgWidthConstraint") var dashboardBackgroundImgWidthConstraint: String? = null,
    // Background only for Details view
    @SerializedName("backgroundImageNameOnlyDetails") var backgroundImageNameOnlyDetails: String? = null,
    @SerializedName("detailsViewBackgroundImageBottomConstraint") var detailsViewBackgroundImageBottomConstraint: String? = null,
    @SerializedName("detailsViewBackgroundImageRightConstraint") var detailsViewBackgroundImageRightConstraint: String? = null,
    @SerializedName("detailsViewBackgroundImageWidthConstant") var detailsViewBackgroundImageWidthConstant: String? = null,
    @SerializedName("detailsViewBackgroundImageHeightConstant") var detailsViewBackgroundImageHeightConstant: String? = null,
    // City setup
    @SerializedName("maengelCityName") var maengelCityName: String? = null,
    @SerializedName("maengelCityEmail") var maengelCityEmail: String? = null,
    @SerializedName("maengelCityUrl") var maengelCityUrl: String? = null,
    @SerializedName("accessibilityDeclarationUrl") var accessibilityDeclarationUrl: String? = null,
    @SerializedName("showPrivacy") var showPrivacy: Boolean? = null,
    @SerializedName("showImprint") var showImprint: Boolean? = null
) : Serializable
