package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

/**
 * Default colours, URL, map, dialog, alert and message settings of the apps.
 */
open class DefaultConfig(baseUrl: String) {

    open val zeroFloat: Int = 0

    /**
     * Colours are "#" followed by six hex digits (RRGGBB), with no alpha part.
     */
    open val defaultGrayColor: String = "#CCCCCC"
    open val settingFragBackgroundColor: String = "#ECE9E9"
    open val customDialogBackgroundColor: String = "#3B6DD9"
    open val colorSearchBarHintText: String = "#D7D7D7"
    open val successGreenColor: String = "#2ECC71"
    open val errorRedColor: String = "#EB1B1B"
    open val colorTableViewBackground: String = "#CCCCCC"


    open var appUpdateTypeImmediate: String = "APP_UPDATE_TYPE_IMMEDIATE"
    open var alertUpdateActionTitle: String = "Update"
    open var updateDownloaded: String = "Update Downloaded! Restart the app to install the updated version"
    open var updateButtonSettingsText: String = "CHECK FOR UPDATES"
    /**
     * Nine titles in a fixed order. A subclass that replaces the list supplies its own count and
     * order.
     */
    open val dashboardItemsTitles: List<String> = listOf("Maengelmeldung", "Marktplatz", "Events & News", "Abfallender", "Prospekte", "Places", "Feedback", "Karte", "Gulleys")
    /**
     * The constructor argument is stored unchanged, but a subclass may override this property, so
     * read this.baseUrl rather than relying on the value passed in.
     */
    open val baseUrl: String = baseUrl
    open val noMoreItemText: String = "If you can't find the things you are looking for, then you are misdirected."
    open val noMoreItemSnackBarMessage: String = "no more items"
    open val noMarkersMapSnackBarMessage: String = "no markers"

    open val topImageHeight: Int = 0


    open var alertEmailServicesTitle: String = "connect to email servcies?"
    open var alertEmailServicesMessage: String = "push to open app if app is already installed or redirect you to webapp on GMail"
    open var emailServicesActionTitleTwo: String = "open"
    open var emailServicesActionTitleOne: String = "cancel"

    open var notificationOpenTitle: String = "open"

    open var alertBrowserServicesTitle: String = "connect to webservices?"
    open var alertBrowserServicesMessage: String = "push to open default browser"
    open var browserServicesActionTitleTwo: String = "open"
    open var browserServicesActionTitleOne: String = "cancel"
    open var noteForMaengelmeldung: String = "Select the category of your problem from the list below."

    // default latitude and longitude for the maps
    open var defaultLatitude: Double = 0.0
    open var defaultLongitude: Double = 0.0

    // default zoom levels for the maps
    open var defaultMapZoomLevel: Float = 12f
    /**
     * This is an Int while the other zoom levels are Float, so callers mixing them must convert.
     */
    open var defaultMapPinsZoomLevel: Int = 8
    open var detailsScreenPinZoom: Float = 17f

    // default zoom level for the map in Maengelmeldung
    open var mangelmeldungDefaultMapZoomLevel: Float = 9f


    open var titleDialog: String = "Choose an picture source"
    open var cameraTitle: String = "Camera"
    open var galleryTitle: String = "Gallery"
    open var cancelDialog: String = "Cancel"

    open var nameEmailDetailsMessage: String = "please enter your name and email"

    open var nameMessage: String = "please enter your name"
    open var emailMessage: String = "please enter your email"

    open var detailsMessage: String = "please enter all details"

    open var messageMaengleAlert: String = "reply from the city office will send to you on your given email adress"

    open var titleMaengleSuccessAlert: String = "Success"
    open var messageMaengleAlertSuccessServer: String = "Thank you for your report, we are looking at it as soon as possible"

    open var waitMessage: String = "please wait..."

    open var titleMaengleFailureAlert: String = "could not send"
    open var messageMaengleAlertServerNotReach: String = "please contact us by phone if you don't receive reaction in next 24 hours"
    open var noticeTermsAlert: String = "please accept terms first"
    open var termsTitleString: String = "Terms"

    open var fieldEmptyMessage: String = "please enter email"

    open var passwordSimpleEmptyMessage: String = "please enter password"
    open var passwordEmptyMessage: String = "please enter current password"
    open var passwordAgainEmptyMessage: String = "please enter new Password Again"

    open var passwordNotMatchAtertTitle: String = "Password did not match"
    open var passwordNotMatchAtertMessage: String = "please try again"

    open var cloudServiceDetailsLabelText: String = "This will be only a 1 time whitelisting"
    open var cloudServiceTitleLabelText: String = "Thank you"
    open var cloudServiceAcceptLabelText: String = "OK"

    open var passwordEmptySimpleMessage: String = "please enter new password"

    open var resetPasswordDetailsLabelText: String = "reset details send to you on your given email"
    open var alertResetMessage: String = "please check your inbox"
    open var alertResetTitle: String = "reset password"
    open var bookmarkDeleteMessage: String = "Do you want to delete from bookmarks?"
    open var bookmarkAddMessage: String = "Do you want to add on bookmarks?"
    open var bookmarkEdit: String = "Edit Bookmarks"

    /**
     * Holds the same value as customDialogBackgroundColor but is a separate property, so
     * overriding one leaves the other unchanged.
     */
    open var skyBlueColor: String = "#3B6DD9"
    open var selectedText: String = "selected"
    open val deleteBookmarksTitle: String = "delete"
}
