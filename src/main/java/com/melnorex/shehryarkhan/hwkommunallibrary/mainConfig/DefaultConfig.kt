package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

// Configuration values (colours, titles, messages and map settings) used across the app.
class DefaultConfig {

    /**
     * The first reference to DefaultConfig runs this initializer, so GlobalApplication.resoursesIn
     * must already be set. Otherwise the !! throws a NullPointerException and class initialization
     * fails, and later uses of the class then fail with NoClassDefFoundError.
     */
    companion object {

        // Read once from the application resources when the class is loaded
        var defaultTintColor = GlobalApplication.resoursesIn!!.getColor(R.color.colorDefaultTint, null)
    }


    /**
     * The literal 0 makes this an Int despite its name, so assigning a Float value to it later
     * would not compile.
     */
    private var zeroFloat = 0
    // Color
    private val defaultGrayColor:String
    private val settingFragBackgroundColor:String
    private val customDialogBackgroundColor:String
    private val colorSearchBarHintText:String
    private val successGreenColor:String
    private val errorRedColor:String
    private val colorTableViewBackground:String

    // Immediate updates
    private lateinit var appUpdateTypeImmediate:String
    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException. Use ::name.isInitialized when a read may come first.
     */
    private lateinit var alertUpdateActionTitle:String
    private lateinit var updateDownloaded:String

    private lateinit var updateButtonSettingsText:String

    // Main Dashborad Text
    internal val dashboardItemsTitles:List<String>

    /**
     * Like every val here without an initializer, this must be assigned exactly once during
     * construction and cannot change afterwards.
     */
    private val baseUrl:String
    private val noMoreItemText:String

    private val noMoreItemSnackBarMessage:String
    private val noMarkersMapSnackBarMessage:String

    /**
     * An Int with no unit stated in this class. Callers decide whether it is pixels or
     * density-independent units.
     */
    internal val topImageHeight:Int

    private lateinit var alertEmailServicesTitle:String
    private lateinit var alertEmailServicesMessage:String
    private lateinit var emailServicesActionTitleTwo:String
    private lateinit var emailServicesActionTitleOne:String
    private lateinit var notificationOpenTitle:String
    private lateinit var alertBrowserServicesTitle:String
    private lateinit var alertBrowserServicesMessage:String
    private lateinit var browserServicesActionTitleTwo:String
    private lateinit var browserServicesActionTitleOne:String

    //Mangel melden map
    private lateinit var noteForMaengelmeldung:String

    /**
     * Both coordinates default to 0.0, so until they are assigned a map centred on them points at
     * latitude 0, longitude 0.
     */
    private var defaultLatitude = 0.0
    private var defaultLongitude = 0.0
    private var defaultMapZoomLevel = 0.0f
    /**
     * This zoom level is an Int while the other zoom levels are Floats. Mixing them needs an
     * explicit toFloat() or toInt(), since Kotlin does not widen implicitly.
     */
    private var defaultMapPinsZoomLevel = 0
    private var detailsScreenPinZoom = 0.0f
    private var mangelmeldungDefaultMapZoomLevel = 0.0f

    private lateinit var titleDialog:String
    private lateinit var cameraTitle:String
    private lateinit var galleryTitle:String
    private lateinit var cancelDialog:String

    private lateinit var nameEmailDetailsMessage:String
    private lateinit var nameMessage:String
    private lateinit var emailMessage:String
    private lateinit var detailsMessage:String
    private lateinit var messageMaengleAlert:String
    private lateinit var titleMaengleSuccessAlert:String
    private lateinit var messageMaengleAlertSuccessServer:String
    private lateinit var waitMessage:String
    private lateinit var titleMaengleFailureAlert:String
    private lateinit var messageMaengleAlertServerNotReach:String
    private lateinit var noticeTermsAlert:String
    private lateinit var termsTitleString:String
    private lateinit var fieldEmptyMessage:String
    private lateinit var passwordSimpleEmptyMessage:String
    private lateinit var passwordEmptyMessage:String
    private lateinit var passwordAgainEmptyMessage:String
    private lateinit var passwordNotMatchAtertTitle:String
    private lateinit var passwordNotMatchAtertMessage:String

    private lateinit var cloudServiceDetailsLabelText:String
    private lateinit var cloudServiceTitleLabelText:String
    private lateinit var cloudServiceAcceptLabelText:String
    private lateinit var passwordEmptySimpleMessage:String

    private lateinit var resetPasswordDetailsLabelText:String
    private lateinit var alertResetMessage:String
    private lateinit var alertResetTitle:String

    private lateinit var bookmarkDeleteMessage:String
    private lateinit var bookmarkAddMessage:String

    private lateinit var bookmarkEdit:String
    private lateinit var skyBlueColor:String
    private lateinit var selectedText:String
    private lateinit var deleteBookmarksTitle:String
    private lateinit var deleteBookmarksMessage:String
    private lateinit var deleteBookmarksActionTitleOne:String
    private lateinit var deleteBookmarksActionTitleTwo:String
    private val serverErrorTitle:String
    private val serverErrorMessage:String
    private val serverErrorActionTitle:String
    private val filterActiveTitle:String
    private val exportTerminTextTitle:String
    private lateinit var errorLabelText:String


    private lateinit var alertInternetBrokenServicesTitle:String
    private lateinit var alertInternetBrokenServicesMessage:String
    private lateinit var internetBrokenServicesActionTitleTwo:String
    private lateinit var internetBrokenServicesActionTitleOne:String
    private lateinit var alertExportTerminEmptyTitle:String
    private lateinit var alertExportTerminEmptyMessage:String
    private lateinit var alertExportTerminEmptyActionTitleTwo:String

    private lateinit var alertNoEventFoundFilterTitle:String
    private lateinit var alertNoEventFoundFilterMessage:String
    private lateinit var alertNoEventFoundFilterActionTitleTwo:String

    private lateinit var alertSuccessExportTerminTitle:String
    private lateinit var alertSuccessExportTerminActionTitleTwo:String

    private val mapViewHeight:Int
    private val vereinMapViewHeight:Int
    private val firmenMapViewHeight:Int

    private lateinit var alertContactServicesTitle:String
    private lateinit var alertContactServicesMessage:String
    private lateinit var contactServicesActionTitleOne:String
    private lateinit var contactServicesActionTitleTwo:String

    /**
     * Both coordinates start at 0, so an unassigned window position is the origin.
     */
    private var windowPositionX = 0
    private var windowPositionY = 0

    private lateinit var alertCameraServicesTitle:String
    private lateinit var alertCameraServicesMessage:String
    private lateinit var cameraServicesActionTitleOne:String
    private lateinit var cameraServicesActionTitleTwo:String
    private lateinit var alertGalleryServicesTitle:String
    private lateinit var alertGalleryServicesMessage:String
    private lateinit var galleryServicesActionTitleOne:String
    private lateinit var galleryServicesActionTitleTwo:String
    private lateinit var alertMaxImageTitle:String
    private lateinit var alertMaxImageMessage:String
    private lateinit var maxImageActionTitleOne:String
    private lateinit var maxImageActionTitleTwo:String
    private lateinit var alertRemoveImageTitle:String
    private lateinit var alertRemoveImageMessage:String
    private lateinit var removeImageActionTitleOne:String
    private lateinit var removeImageActionTitleTwo:String
    private val mapTypeTitle:String
    private val mapTypeStandardTitle:String
    private val mapTypeSatelliteTitle:String
    private val mapTypeGroundsTitle:String
    private val colorSelectedTypeTitleText:String
    private val colorUnSelectedTypeTitleText:String

    private lateinit var dataSyncDetailsLabelText:String
    private lateinit var yes:String
    private lateinit var no:String
    private lateinit var dataSyncBtnTitleText:String
    private lateinit var noSyncBtnTitleText:String
    private lateinit var informationDetailsLabelText:String
    private lateinit var dataSyncVCDetailsLabelText:String


    private val snackbarLocationBtnTitle:String
    private lateinit var snackbarLocationMessage:String
    private lateinit var alertLocationServicesTitle:String
    private lateinit var alertLocationServicesMessage:String
    private lateinit var locationServicesActionTitleOne:String
    private lateinit var locationServicesActionTitleTwo:String
    private lateinit var alertEventServicesTitle:String
    private lateinit var alertEventServicesMessage:String
    private lateinit var eventServicesActionTitleOne:String
    private lateinit var eventServicesActionTitleTwo:String
    private val snackbarCalendarBtnTitle:String
    private lateinit var snackbarCalendarMessage:String
    private val snackbarContactBtnTitle:String
    private lateinit var snackbarContactMessage:String
    /**
     * Starts at 0 and stays 0 until a line count is assigned.
     */
    private var maxLinesSnackBar = 0
    private lateinit var noLocationSelectedMessage:String
    private lateinit var noLocationSelectedActionTitleOne:String
    private lateinit var noLocationSelectedActionTitleTwo:String

    /**
     * Held as a String, not a Boolean, despite the flag in its name.
     */
    private lateinit var noLocationSetMaengelShowDialogFlag:String
    private val titleSettings:String
    private val sectionAccountTitle:String
    private val sectionNotificationTitle:String
    private val sectionGeneralTitle:String
    private val versiontitle:String
    private lateinit var version:String
    private val sectionAccountItem:String
    private val dateschutz:String
    private val impresum:String
    private val accessibility:String
    private val newsName:String
    private val calendarName:String

    private lateinit var alertPushNotificationServicesTitle:String
    private lateinit var alertPushNotificationServicesMessage:String
    private lateinit var pushNotificationServicesActionTitleOne:String
    private lateinit var pushNotificationServicesActionTitleTwo:String
    private lateinit var pushServerUrl:String
    private lateinit var appFrameVersion:String

    // Category Header
    private lateinit var categoryLabelTextColor:String

    // Settings
    private val sectionAccountDatensyncTitle:String
    private val einloggenItem:String
    private val registrierenItem:String
    private val settingsHinweis:String

    // Login
    private lateinit var loginBtnTitleText:String
    private lateinit var titleRegister:String
    private lateinit var loginHinweis:String

    // Register
    private lateinit var registerHinweis:String

    private lateinit var deleteTextFieldAlertMessage:String
    private lateinit var deleteTextFieldPlaceholder:String
    private lateinit var deleteTextFieldAlertTitle:String

    private lateinit var alertDeleteTitle:String
    private lateinit var alertDeleteMessage:String
    private lateinit var deleteLogoutActionTitleOne:String
    private lateinit var deleteLogoutActionTitleTwo:String
    private lateinit var titleLoggedAccount:String


    private lateinit var alertLogoutTitle:String
    private lateinit var alertLogoutMessage:String
    private lateinit var logoutActionTitleOne:String
    private lateinit var logoutActionTitleTwo:String


    // Cahnge Password
    private lateinit var changePasswordTitle:String
    private lateinit var unknownUser:String
    private lateinit var allPasswordSame:String


    // Decription Section
    private lateinit var titleRequirements:String
    private lateinit var titleProcedure:String
    private lateinit var titleDeadline:String
    private lateinit var titleDocuments:String
    private lateinit var titleCost:String
    private lateinit var titleOthers:String
    private lateinit var titleLegalBasis:String
    private lateinit var titleDuration:String
    private lateinit var titleResponsibility:String
    private lateinit var titleAdditional:String
    private lateinit var titleReleaseNotes:String

    // Bavarian Module
    private lateinit var titleBavariaRequirements:String
    private lateinit var titleBavariaProcedure:String
    private lateinit var titleBavariaDeadline:String
    private lateinit var titleBavariaCost:String
    private lateinit var titleBavariaDuration:String
    private lateinit var titleBavariaNotes:String
    private lateinit var titleBavariaLegalization:String
    private lateinit var titleBavariaRequiredDocuments:String
    private lateinit var titleBavariaLegalBasis:String

    private lateinit var titleBavariaOnlineProcesses:String
    private lateinit var titleBavariaFormular:String
    private lateinit var titleBavariaSupplementaryForms:String
    private lateinit var titleBavariaFurtherLinks:String
    private lateinit var titleBavariaResponsibility:String

    private lateinit var titleBavariaRelatedTopics:String
    private lateinit var titleBavariaRelatedLifeSituations:String
    private lateinit var titleBavariaContactPersons:String
    private lateinit var titleBavariaOrganizational:String
    private lateinit var titleBavariaResponsibleAuthority:String

    // Contacts screen
    private lateinit var titleAccessibility:String
    private lateinit var titleBriefly:String
    private lateinit var titleServicecenter:String
    private lateinit var titleParking:String
    private lateinit var titleDirections:String
    private lateinit var titleDetails:String
    private lateinit var titleOpeningHours:String
    private lateinit var titlePublicTransport:String
    private lateinit var titleAddress:String
    private lateinit var titlePostAddress:String

    private lateinit var secTitleCircumstances:String
    private lateinit var secTitleParentCircumstances:String
    private lateinit var servicesModuleOnlineProcessText:String
    private lateinit var formulaOnlinePrefilledForm:String
    private lateinit var secTitleContactPersonDienst:String
    private lateinit var secTitleOrganisation:String
    private lateinit var secTitleContactPersonOrganis:String
    private lateinit var secTitleFormular:String
    private lateinit var secTitleProcess:String
    private lateinit var secTitleServices:String
    private lateinit var secTitleParentOrganisation:String

    private lateinit var secTitleChildrenOrganisation:String
    private lateinit var titleCircumstances:String
    private lateinit var titleServices:String
    private lateinit var titleEmployees:String
    private lateinit var titleOrganisations:String
    private lateinit var titleFormula:String
    private lateinit var titleProcess:String

    private lateinit var titleNews:String
    private lateinit var titleCalendar:String


    private lateinit var titleSpeaking:String
    private lateinit var titleResponsibilities:String

    /**
     * Starts at 0 and stays 0 until assigned. No other value is set in this class body.
     */
    private var mapClusterItemsMinimum = 0

    private lateinit var alertTitleNewsPushNotFound:String
    private lateinit var alertMessageNewsPushNotFound:String
    private lateinit var alertTitleCalendarPushNotFound:String
    private lateinit var alertMessageCalendarPushNotFound:String
    private lateinit var noWhatsAppFoundAlert:String

    private val dateDayLabelTextColor:String
    private val weatherIconTextColor:String
    private val temperatureLabelTextColor:String

    private val weatherTintColor:String
    private val settingsIconTintColor:String

}
