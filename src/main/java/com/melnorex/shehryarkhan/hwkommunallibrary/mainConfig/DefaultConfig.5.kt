package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

/**
 * The class is open but none of its properties are, so subclasses cannot override them. They can
 * only reassign the var ones.
 */
open class DefaultConfig {
      /**
     * for general purpose snackbars
     */
    var snackbarLocationMessage:String
    var alertLocationServicesTitle:String
    var alertLocationServicesMessage:String
    var locationServicesActionTitleOne:String
    var locationServicesActionTitleTwo:String
    var alertEventServicesTitle:String
    var alertEventServicesMessage:String
    var eventServicesActionTitleOne:String
    var eventServicesActionTitleTwo:String
     /**
     * for snackbars in calendar events
     */
    val snackbarCalendarBtnTitle:String
    var snackbarCalendarMessage:String
    /**
     * for snackbars in aemter with phone number
     */
    val snackbarContactBtnTitle:String
    var snackbarContactMessage:String
    /**
     * for snackbar
     */
    var maxLinesSnackBar:Int
    /**
     * when no location set while tapping the create maengel icon
     */
    var noLocationSelectedMessage:String
    var noLocationSelectedActionTitleOne:String
    var noLocationSelectedActionTitleTwo:String
    /**
     * This flag is held as a String rather than a Boolean, so readers compare its text instead of
     * testing it directly.
     */
    var noLocationSetMaengelShowDialogFlag:String
     /**
     * Settings screen
     */
    val titleSettings:String
    val sectionAccountTitle:String
    val sectionNotificationTitle:String
    val sectionGeneralTitle:String
    val versiontitle:String
    var version:String
    val sectionAccountItem:String
    val dateschutz:String
    val impresum:String
    /**
     * accessibility
     */
    val accessibility:String
    /**
     * Side navigation dashboard
     */
    val newsName:String
    val calendarName:String
    /**
     * push notification alert
     */
    var alertPushNotificationServicesTitle:String
    var alertPushNotificationServicesMessage:String
    var pushNotificationServicesActionTitleOne:String
    var pushNotificationServicesActionTitleTwo:String
    /**
     * for push notification server side
     * TODO: change name appFrameVersion
     */
    var pushServerUrl:String
    var appFrameVersion:String
    /**
     * for category labels
     */
    var categoryLabelTextColor:String
    /**
     * Settings item
     */
    val sectionAccountDatensyncTitle:String
    val einloggenItem:String
    val registrierenItem:String
    val settingsHinweis:String
    /**
     * Login screen
     */
    var loginBtnTitleText:String
    /**
     * Register screen
     */
    var titleRegister:String
    var loginHinweis:String
    var registerHinweis:String
    /**
     * delete account
     */
    var deleteTextFieldAlertMessage:String
    var deleteTextFieldPlaceholder:String
    var deleteTextFieldAlertTitle:String
    var alertDeleteTitle:String
    var alertDeleteMessage:String
    var deleteLogoutActionTitleOne:String
    var deleteLogoutActionTitleTwo:String
     /**
     * Logout screen
     */
    var titleLoggedAccount:String
    var alertLogoutTitle:String
    var alertLogoutMessage:String
    var logoutActionTitleOne:String
    var logoutActionTitleTwo:String
    /**
     * Change password screen
     */
    var changePasswordTitle:String
    var unknownUser:String
    var allPasswordSame:String
    /**
     * Mangel melden
     */
    var titleRequirements:String
    var titleProcedure: String
    var titleDeadline: String
    var titleDocuments: String
    var titleCost: String
    var titleOthers: String
    var titleLegalBasis: String
    var titleDuration: String
    var titleResponsibility: String
    var titleAdditional: String
    /**
     * release notes
     */
    var titleReleaseNotes:String
    /**
     * for bavarian profile only
     */
    var titleBavariaRequirements:String
        /**
         * The private setter means only code inside DefaultConfig can assign this. Subclasses and
         * callers can read it but cannot change it, unlike the other var properties.
         */
        private set

    
}
