/*
 * Collects the app's user-facing texts, colour strings, sizes and map defaults in one object,
 * almost all read from the Android resources held in GlobalApplication.resoursesIn. Each property
 * is filled once, in declaration order, when an instance is built, so an instance is a snapshot of
 * the resources at that moment; only alertSuccessExportTerminMessage reads its resource again on
 * each call. That resources holder must be set before the class is first used, since every read
 * dereferences it with !!. Numeric settings are parsed from strings, so one malformed resource
 * makes construction throw. Subclasses adjust behaviour only through the two open functions; var
 * fields can be reassigned by any caller.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

// Configuration values (colours, titles, messages and map settings) used across the app.
open class DefaultConfig {

    /**
     * Companion fields are static, so defaultTintColor is read when the class is initialized: on
     * first use of DefaultConfig, whether that is building an instance or touching the companion,
     * and before any instance field. If resoursesIn is still null then, the NullPointerException
     * surfaces as a class initialization error, and the JVM refuses further use of the class in
     * that process. Because the value is a shared var, assigning it changes what every reader
     * sees, not just one instance. Unlike the colour fields below, it is already a resolved colour
     * Int.
     */
    companion object {

        // Read once from the application resources when the class is loaded
        var defaultTintColor = GlobalApplication.resoursesIn!!.getColor(R.color.colorDefaultTint, null)
    }


    /**
     * The type is Int, inferred from the literal 0, so arithmetic with it stays integral unless
     * the caller converts it. As a var, it can be overwritten on one instance without affecting
     * others.
     */
    var zeroFloat = 0

    // Color
    val defaultGrayColor: String = GlobalApplication.resoursesIn!!.getString(R.string.defaultGrayColor)
    /**
     * Colours in this class are kept as Strings, not resolved colour Ints. Nothing here checks
     * their format, so a malformed colour passes construction and fails only where a caller
     * converts it.
     */
    val settingFragBackgroundColor: String =
        GlobalApplication.resoursesIn!!.getString(R.string.settingFragBackgroundColor)
    val customDialogBackgroundColor: String =
        GlobalApplication.resoursesIn!!.getString(R.string.customDialogBackgroundColor)
    val colorSearchBarHintText: String = GlobalApplication.resoursesIn!!.getString(R.string.colorSearchBarHintText)
    /**
     * This value is a literal in the source, not a resource, so it stays the same whatever
     * resource set is loaded. It is a val, so callers cannot reassign it either.
     */
    val successGreenColor: String = "#2E7D32"
    val errorRedColor: String = GlobalApplication.resoursesIn!!.getString(R.string.errorRedColor)
    val colorTableViewBackground: String =
        GlobalApplication.resoursesIn!!.getString(R.string.colorTableViewBackground)
    // Immediate updates
    var appUpdateTypeImmediate: String = GlobalApplication.resoursesIn!!.getString(R.string.appUpdateImmediate)
    /**
     * These update texts are plain vars read once at construction. If the device configuration
     * changes later, an existing instance keeps the old texts until a new DefaultConfig is built.
     */
    var alertUpdateActionTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.alertUpdateActionTitle)
    var updateDownloaded: String = GlobalApplication.resoursesIn!!.getString(R.string.updateDownloaded)
    var updateButtonSettingsText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.updateButtonSettingsText)

    // Main Dashborad Text
    val dashboardItemsTitles: List<String> = mutableListOf(
        "News", "Mängelmeldungs Formular",
        "Homepage", "ÄF", "Abfallkalender", "Notdienste", "Mitarbeiter", "Veranstaltungen", "ÄF",
        "Vereinsliste", "Geomap", "Geomap-II", "ÄF", "Wetter", "Gastronomie", "Firmenliste"
    )

    // API URLs
    private val baseUrl = ""

    /**
     * Subclasses override this to give the app's server address; the default is empty.
     */
    open fun getBaseUrl(): String {
        // Returns the private field as it is. The field is private and immutable, so overriding
        // this function is the only way a subclass can supply a different address. Every call
        // through a DefaultConfig reference then dispatches to that override.
        return baseUrl
    }

    // Local Messages
    val noMoreItemText: String = GlobalApplication.resoursesIn!!.getString(R.string.noMoreItemText)
    /**
     * getString returns the resource text with any format placeholders left as written. The only
     * placeholder filled in this class is the one in alertSuccessExportTerminMessage; any other
     * text containing one is handed out unfilled.
     */
    val noMoreItemSnackBarMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.noMoreItemSnackBarMessage)
    val noMarkersMapSnackBarMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.noMarkersMapSnackBarMessage)
    /**
     * Parsed with toInt() during construction. The resource must be a plain integer such as "200";
     * "200dp", "200.0" or a blank value throws NumberFormatException, and the whole instance fails
     * to build. No unit is stated in this class: callers decide whether it is pixels or
     * density-independent units.
     */
    val topImageHeight: Int = GlobalApplication.resoursesIn!!.getString(R.string.topImageHeight).toInt()
    // Local Email alert Messages
    var alertEmailServicesTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.alertEmailServicesTitle)
    /**
     * The email alert has two action titles, One and Two. Nothing in this class assigns either of
     * them to a particular button or order, so that choice is made where the alert is built.
     */
    var alertEmailServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertEmailServicesMessage)
    var emailServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.emailServicesActionTitleTwo)
    var emailServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.emailServicesActionTitleOne)
    /**
     * The resource identifier here, notification_open, does not match the field name. When looking
     * for the text to change, search the resources by the R.string identifier, not by the property
     * name.
     */
    var notificationOpenTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.notification_open)

    // Local browser alert Messages
    var alertBrowserServicesTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertBrowserServicesTitle)
    var alertBrowserServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertBrowserServicesMessage)
    var browserServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.browserServicesActionTitleTwo)
    var browserServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.browserServicesActionTitleOne)

    //Mangel melden map
    var noteForMaengelmeldung: String = GlobalApplication.resoursesIn!!.getString(R.string.noteForMaengelmeldung)

    // default position for map
    var defaultLatitude = GlobalApplication.resoursesIn!!.getString(R.string.default_latitude).toDouble()
    var defaultLongitude = GlobalApplication.resoursesIn!!.getString(R.string.default_longitude).toDouble()
    var defaultMapZoomLevel =
        GlobalApplication.resoursesIn!!.getString(R.string.defaultMapZoomLevel).toFloat()
    /**
     * Unlike the other zoom levels, this one is parsed as an Int. A decimal resource such as
     * "14.5", which the Float fields around it would accept, throws NumberFormatException here.
     */
    var defaultMapPinsZoomLevel =
        GlobalApplication.resoursesIn!!.getString(R.string.defaultMapPinsZoomLevel).toInt()
    /**
     * Zoom values parsed with toFloat accept both "15" and "15.0", and both give 15.0f. No range
     * is checked in this class, so an out-of-range value is passed on unchanged to whatever code
     * applies it.
     */
    var detailsScreenPinZoom =
        GlobalApplication.resoursesIn!!.getString(R.string.detailsScreenPinZoom).toFloat()
    var mangelmeldungDefaultMapZoomLevel =
        GlobalApplication.resoursesIn!!.getString(R.string.mangelmeldungDefaultMapZoomLevel).toFloat()

    // camera and gallery
    var titleDialog: String = GlobalApplication.resoursesIn!!.getString(R.string.titleDialog)
    var cameraTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.cameraTitle)
    var galleryTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.galleryTitle)
    var cancelDialog: String = GlobalApplication.resoursesIn!!.getString(R.string.cancelDialog)

    // mangelmeldung
    var nameEmailDetailsMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.nameEmailDetailsMessage)
    var nameMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.nameMessage)
    var emailMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.emailMessage)
    var detailsMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.detailsMessage)
    var messageMaengleAlert: String =
        GlobalApplication.resoursesIn!!.getString(R.string.messageMaengleAlert)

    // mangelmeldung
    var titleMaengleSuccessAlert: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleMaengleSuccessAlert)
    var messageMaengleAlertSuccessServer: String =
        GlobalApplication.resoursesIn!!.getString(R.string.messageMaengleAlertSuccessServer)
    /**
     * A literal German text, unlike its resource-backed neighbours, so a translated strings file
     * does not change it. To change it, edit it here rather than in the resources.
     */
    var waitMessage: String = "Bitte warten Sie, während Ihr Anliegen übertragen wird."
    var titleMaengleFailureAlert: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleMaengleFailureAlert)
    var messageMaengleAlertServerNotReach: String =
        GlobalApplication.resoursesIn!!.getString(R.string.messageMaengleAlertServerNotReach)

    // mangelmeldung
    var noticeTermsAlert: String = GlobalApplication.resoursesIn!!.getString(R.string.noticeTermsAlert)
    var termsTitleString: String = GlobalApplication.resoursesIn!!.getString(R.string.termsTitleString)

    // login - register
    // alertMessages
    var fieldEmptyMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.fieldEmptyMessage)
    var passwordSimpleEmptyMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.passwordSimpleEmptyMessage)
    var passwordEmptyMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.passwordEmptyMessage)
    var passwordAgainEmptyMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.passwordAgainEmptyMessage)
    var passwordNotMatchAtertTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.passwordNotMatchAtertTitle)
    var passwordNotMatchAtertMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.passwordNotMatchAtertMessage)
    /**
     * The three cloud service texts come from resources whose identifiers (cloud_sync_details,
     * cloud_services, cloud_sync_ja) differ from the field names.
     */
    var cloudServiceDetailsLabelText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.cloud_sync_details)
    var cloudServiceTitleLabelText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.cloud_services)
    var cloudServiceAcceptLabelText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.cloud_sync_ja)

    /**
     * This field and passwordSimpleEmptyMessage above differ only in word order, yet each reads
     * its own resource, so they can hold different texts. Pick by the exact name.
     */
    var passwordEmptySimpleMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.passwordEmptySimpleMessage)

    // login - register
    var resetPasswordDetailsLabelText: String =
        "Wenn Sie Ihre Zugangsdaten nicht mehr kennen, können Sie diese neu anfordern. Hierzu geben Sie bitte Ihre E-Mail-Adresse, mit der Sie Ihren Account erstellt haben, ein und drücken Sie auf 'Passwort zurücksetzen'"
    /**
     * The reset explanation just above is a literal that quotes a button label in German. If that
     * button text is renamed elsewhere, the literal has to be edited by hand to keep the quote in
     * step.
     */
    var alertResetMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.alertResetMessage)
    var alertResetTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.alertResetTitle)

    // Stichwortverzeichnis
    var bookmarkDeleteMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.bookmarkDeleteMessage)
    /**
     * The bookmark texts are independent fields. Changing one resource affects only the field that
     * reads it, and the change reaches only instances created afterwards.
     */
    var bookmarkAddMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.bookmarkAddMessage)
    var bookmarkEdit: String = GlobalApplication.resoursesIn!!.getString(R.string.bookmarkEdit)
    var skyBlueColor: String = GlobalApplication.resoursesIn!!.getString(R.string.skyBlueColor)
    var selectedText: String = GlobalApplication.resoursesIn!!.getString(R.string.selectedText)

    // ******** bookmark Modules START
    var deleteBookmarksTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.deleteBookmarksTitle)
    var deleteBookmarksMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.deleteBookmarksMessage)
    var deleteBookmarksActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.deleteBookmarksActionTitleOne)
    var deleteBookmarksActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.deleteBookmarksActionTitleTwo)

    // ******** bookmark Modules END
    // ******** Server Error START
    val serverErrorTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.serverErrorTitle)
    /**
     * The server error texts are vals, unlike most texts in this class, so no caller can replace
     * them on an instance. They are not open either, so a subclass cannot override them.
     */
    val serverErrorMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.serverErrorMessage)
    val serverErrorActionTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.serverErrorActionTitle)

    // ******** Server Error END
    // ******** Event Filter START
    val filterActiveTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.filterActiveTitle)
    /**
     * This field is backed by the resource termine_exportieren, whose identifier does not match
     * the field name.
     */
    val exportTerminTextTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.termine_exportieren)

    // ******** Event Filter END
    // ******** Loading page
    var errorLabelText: String = GlobalApplication.resoursesIn!!.getString(R.string.errorLabelText)

    // ******** Loading page
    // ******** Internet services START
    var alertInternetBrokenServicesTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertInternetBrokenServicesTitle)
    var alertInternetBrokenServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertInternetBrokenServicesMessage)
    var internetBrokenServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.internetBrokenServicesActionTitleTwo)
    var internetBrokenServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.internetBrokenServicesActionTitleOne)
    // ******** Internet services END

    // ******** Filter Export Termine START
    var alertExportTerminEmptyTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertExportTerminEmptyTitle)
    /**
     * This alert and the no-event-found alert further down each have only a second action title;
     * neither has a matching One field.
     */
    var alertExportTerminEmptyMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertExportTerminEmptyMessage)
    var alertExportTerminEmptyActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertExportTerminEmptyActionTitleTwo)

    // ******** Filter Export Termine END
    // ******** Filter Export Termine, for empty filtered result for all types START
    var alertNoEventFoundFilterTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertNoEventFoundFilterTitle)
    var alertNoEventFoundFilterMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertNoEventFoundFilterMessage)
    var alertNoEventFoundFilterActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertNoEventFoundFilterActionTitleTwo)

    // ******** Filter Export Termine END

    // ******** Filter Export Termine START
    var alertSuccessExportTerminTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertSuccessExportTerminTitle)
    // Replaces the "$" placeholder in the message with the number of exported items
    open fun alertSuccessExportTerminMessage(itemSuccess:Int):String{
        // The resource is read on every call instead of being cached in a field, so the text comes
        // from whatever resources the holder points at when the call is made. Like the fields, the
        // call throws if that holder is null.
        val resource = GlobalApplication.resoursesIn!!.getString(R.string.alertSuccessExportTerminMessage)
        // replace with a String argument swaps every literal "$"; it is not a regex. For a
        // resource "$ Termine exportiert" and itemSuccess 3, the result is "3 Termine exportiert".
        // A resource with two "$" gets the number twice, and one without "$" comes back unchanged.
        // Negative counts are inserted with their minus sign. Subclasses may override the whole
        // function to use a different format.
        return resource.replace("$", itemSuccess.toString())
    }
    var alertSuccessExportTerminActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertSuccessExportTerminActionTitleTwo)

    // ******** Filter Export Termine END
    // ******** Main Fragment START
    val mapViewHeight: Int = GlobalApplication.resoursesIn!!.getString(R.string.mapViewHeight).toInt()

    // ******** Main Fragment END
    // ******** Vereine START
    val vereinMapViewHeight: Int =
        GlobalApplication.resoursesIn!!.getString(R.string.vereinMapViewHeight).toInt()

    // ******** Vereine END
    // ******** Firmen START
    val firmenMapViewHeight: Int =
        GlobalApplication.resoursesIn!!.getString(R.string.firmenMapViewHeight).toInt()

    // ******** Firmen End
    // ******** Services Contact Number START
    var alertContactServicesTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertContactServicesTitle)
    var alertContactServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertContactServicesMessage)
    var contactServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.contactServicesActionTitleOne)
    var contactServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.contactServicesActionTitleTwo)

    // ******** Services Contact Number END
    var windowPositionX: Int = GlobalApplication.resoursesIn!!.getString(R.string.windowPositionX).toInt()
    /**
     * Both window coordinates, X just above and Y here, are parsed with toInt at construction. A
     * signed value such as "-20" parses; a decimal does not. They are vars, so one caller moving
     * the position on a shared instance changes it for everyone holding that instance.
     */
    var windowPositionY: Int = GlobalApplication.resoursesIn!!.getString(R.string.windowPositionY).toInt()

    // ******** Services Camera & Gallery START
    var alertCameraServicesTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertCameraServicesTitle)
    var alertCameraServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertCameraServicesMessage)
    var cameraServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.cameraServicesActionTitleOne)
    var cameraServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.cameraServicesActionTitleTwo)
    var alertGalleryServicesTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertGalleryServicesTitle)
    var alertGalleryServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertGalleryServicesMessage)
    var galleryServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.galleryServicesActionTitleOne)
    var galleryServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.galleryServicesActionTitleTwo)

    // ******** Services Camera & Gallery END
    // ******** Services Max Image START
    var alertMaxImageTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.alertMaxImageTitle)
    /**
     * Only the alert texts are held here. The maximum image count that triggers this alert is not
     * a field of this class.
     */
    var alertMaxImageMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertMaxImageMessage)
    var maxImageActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.maxImageActionTitleOne)
    var maxImageActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.maxImageActionTitleTwo)

    // ******** Services Max Image END
    // ******** Remove Image from Adapter START
    var alertRemoveImageTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertRemoveImageTitle)
    var alertRemoveImageMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertRemoveImageMessage)
    var removeImageActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.removeImageActionTitleOne)
    var removeImageActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.removeImageActionTitleTwo)

    // ******** Remove Image from Adapter END
    // ******** Map Types START
    val mapTypeTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.mapTypeTitle)
    val mapTypeStandardTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.mapTypeStandardTitle)
    val mapTypeSatelliteTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.mapTypeSatelliteTitle)
    val mapTypeGroundsTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.mapTypeGroundsTitle)
    val colorSelectedTypeTitleText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.colorSelectedTypeTitleText)
    val colorUnSelectedTypeTitleText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.colorUnSelectedTypeTitleText)
    /**
     * This data sync text is declared inside the map types block. Where a field sits in the class
     * only affects the order in which it is read at construction; the fields do not depend on one
     * another.
     */
    var dataSyncDetailsLabelText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.dataSyncDetailsLabelText)

    // ******** Map Types END
    // ******** Data Synchronize START
    var yes: String = GlobalApplication.resoursesIn!!.getString(R.string.yes)
    var no: String = GlobalApplication.resoursesIn!!.getString(R.string.no)
    /**
     * The leading space is added in code, not stored in the resource, so this value never equals
     * the raw resource text. For example, a resource "Synchronisieren" yields " Synchronisieren".
     * noSyncBtnTitleText below gets the same prefix. Any comparison with the resource has to trim
     * the value or add the same prefix.
     */
    var dataSyncBtnTitleText: String =
        " " + GlobalApplication.resoursesIn!!.getString(R.string.dataSyncBtnTitleText)
    var noSyncBtnTitleText: String =
        " " + GlobalApplication.resoursesIn!!.getString(R.string.noSyncBtnTitleText)
    var informationDetailsLabelText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.informationDetailsLabelText)
    var dataSyncVCDetailsLabelText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.dataSyncVCDetailsLabelText)

    // ******** Data Synchronize END
    // ******** Location PIN Adapter START
    var snackbarLocationBtnTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.snackbarLocationBtnTitle)
    var snackbarLocationMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.snackbarLocationMessage)
    var alertLocationServicesTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertLocationServicesTitle)
    var alertLocationServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertLocationServicesMessage)
    var locationServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.locationServicesActionTitleOne)
    var locationServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.locationServicesActionTitleTwo)

    // ******** Location PIN Adapter END
    // ******** Event information Adapter START
    var alertEventServicesTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertEventServicesTitle)
    var alertEventServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertEventServicesMessage)
    var eventServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.eventServicesActionTitleOne)
    var eventServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.eventServicesActionTitleTwo)
    var snackbarCalendarBtnTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.snackbarCalendarBtnTitle)
    var snackbarCalendarMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.snackbarCalendarMessage)
    var snackbarContactBtnTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.snackbarContactBtnTitle)
    var snackbarContactMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.snackbarContactMessage)

    // ******** Event information Adapter END
    // ******** Info Fragment START
    var maxLinesSnackBar: Int = GlobalApplication.resoursesIn!!.getString(R.string.maxLinesSnackBar).toInt()

    // ******** Info Fragment END
    // ******** Alert no location selected START
    var noLocationSelectedMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.noLocationSelectedMessage)
    var noLocationSelectedActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.noLocationSelectedActionTitleOne)
    var noLocationSelectedActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.noLocationSelectedActionTitleTwo)
    /**
     * The value is held as a String, not a Boolean. This class does no conversion, so whoever
     * tests it works with the raw resource text.
     */
    var noLocationSetMaengelShowDialogFlag: String =
        GlobalApplication.resoursesIn!!.getString(R.string.no_location_set_maengel_show_dialog_flag)

    // ******** Alert no location selected END
    var titleSettings = "Einstellungen"
    /**
     * The settings title just above is a literal, while the section titles from here on come from
     * resources. Switching the resource language therefore changes the sections but not the title.
     */
    var sectionAccountTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.sectionAccountTitle)
    var sectionNotificationTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.sectionNotificationTitle)
    var sectionGeneralTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.sectionGeneralTitle)
    var versiontitle: String = GlobalApplication.resoursesIn!!.getString(R.string.versiontitle)
    /**
     * This is a string resource read like the others. It is not taken from the package metadata,
     * so it changes only when the resource does.
     */
    var version: String = GlobalApplication.resoursesIn!!.getString(R.string.version)
    var sectionAccountItem: String = GlobalApplication.resoursesIn!!.getString(R.string.sectionAccountItem)
    var dateschutz: String = GlobalApplication.resoursesIn!!.getString(R.string.dateschutz)
    var impresum: String = GlobalApplication.resoursesIn!!.getString(R.string.impresum)
    var accessibility: String = GlobalApplication.resoursesIn!!.getString(R.string.accessibility)
    var newsName: String = GlobalApplication.resoursesIn!!.getString(R.string.newsName)
    var calendarName: String = GlobalApplication.resoursesIn!!.getString(R.string.calendarName)
    var alertPushNotificationServicesTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertPushNotificationServicesTitle)
    var alertPushNotificationServicesMessage: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertPushNotificationServicesMessage)
    var pushNotificationServicesActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.pushNotificationServicesActionTitleOne)
    var pushNotificationServicesActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.pushNotificationServicesActionTitleTwo)
    /**
     * This address has its own resource and is unrelated to getBaseUrl. Overriding getBaseUrl in a
     * subclass leaves it untouched.
     */
    var pushServerUrl: String = GlobalApplication.resoursesIn!!.getString(R.string.pushServerUrl)
    var appFrameVersion: String = GlobalApplication.resoursesIn!!.getString(R.string.appFrameVersion)
    var categoryLabelTextColor: String =
        GlobalApplication.resoursesIn!!.getString(R.string.categoryLabelTextColor)

    // ******** Verwaltung START
    var sectionAccountDatensyncTitle: String =
        GlobalApplication.resoursesIn!!.getString(R.string.sectionAccountDatensyncTitle)
    var einloggenItem: String = GlobalApplication.resoursesIn!!.getString(R.string.einloggenItem)
    var registrierenItem: String = GlobalApplication.resoursesIn!!.getString(R.string.registrierenItem)
    var settingsHinweis: String = GlobalApplication.resoursesIn!!.getString(R.string.settingsHinweis)
    var loginBtnTitleText: String = GlobalApplication.resoursesIn!!.getString(R.string.loginBtnTitleText)
    var titleRegister: String = GlobalApplication.resoursesIn!!.getString(R.string.titleRegister)
    var loginHinweis: String = GlobalApplication.resoursesIn!!.getString(R.string.loginHinweis)
    var registerHinweis: String = GlobalApplication.resoursesIn!!.getString(R.string.registerHinweis)

    // ******** Verwaltung END
    // ******** Daten Schutz START
    var deleteTextFieldAlertMessage: String = "Bitte geben Sie Ihr Passwort korrekt ein."
    /**
     * The password prompt here mixes sources: its alert message just above and its title just
     * below are literals, while the placeholder comes from resources.
     */
    var deleteTextFieldPlaceholder: String =
        GlobalApplication.resoursesIn!!.getString(R.string.deleteTextFieldPlaceholder)
    var deleteTextFieldAlertTitle: String = "Passwort eingeben"
    var alertDeleteTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.alertDeleteTitle)
    var alertDeleteMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.alertDeleteMessage)
    var deleteLogoutActionTitleOne: String =
        GlobalApplication.resoursesIn!!.getString(R.string.deleteLogoutActionTitleOne)
    var deleteLogoutActionTitleTwo: String =
        GlobalApplication.resoursesIn!!.getString(R.string.deleteLogoutActionTitleTwo)
    var titleLoggedAccount: String = GlobalApplication.resoursesIn!!.getString(R.string.titleLoggedAccount)
    var alertLogoutTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.alertLogoutTitle)
    var alertLogoutMessage: String = GlobalApplication.resoursesIn!!.getString(R.string.alertLogoutMessage)
    var logoutActionTitleOne: String = GlobalApplication.resoursesIn!!.getString(R.string.logoutActionTitleOne)
    var logoutActionTitleTwo: String = GlobalApplication.resoursesIn!!.getString(R.string.logoutActionTitleTwo)
    var changePasswordTitle: String = GlobalApplication.resoursesIn!!.getString(R.string.changePasswordTitle)
    var unknownUser: String = GlobalApplication.resoursesIn!!.getString(R.string.unknownUser)
    var allPasswordSame: String = GlobalApplication.resoursesIn!!.getString(R.string.allPasswordSame)

    // ******** Daten Schutz END
    // ******** Services Details START
    var titleRequirements: String = GlobalApplication.resoursesIn!!.getString(R.string.titleRequirements)
    /**
     * Every label here is read at construction. A lookup that fails throws, which stops the whole
     * object from being built, not just this section.
     */
    var titleProcedure: String = GlobalApplication.resoursesIn!!.getString(R.string.titleProcedure)
    var titleDeadline: String = GlobalApplication.resoursesIn!!.getString(R.string.titleDeadline)
    var titleDocuments: String = GlobalApplication.resoursesIn!!.getString(R.string.titleDocuments)
    var titleCost: String = GlobalApplication.resoursesIn!!.getString(R.string.titleCost)
    var titleOthers: String = GlobalApplication.resoursesIn!!.getString(R.string.titleOthers)
    var titleLegalBasis: String = GlobalApplication.resoursesIn!!.getString(R.string.titleLegalBasis)
    var titleDuration: String = GlobalApplication.resoursesIn!!.getString(R.string.titleDuration)
    var titleResponsibility: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleResponsibility)
    var titleAdditional: String = GlobalApplication.resoursesIn!!.getString(R.string.titleAdditional)
    var titleReleaseNotes: String = GlobalApplication.resoursesIn!!.getString(R.string.titleReleaseNotes)
    /**
     * The Bavaria-prefixed titles form a second set alongside the ones above. Both sets are loaded
     * for every instance, so each construction does one resource lookup per field, whether or not
     * a screen uses it.
     */
    var titleBavariaRequirements: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaRequirements)
    var titleBavariaProcedure: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaProcedure)
    var titleBavariaDeadline: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaDeadline)
    var titleBavariaCost: String = GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaCost)
    var titleBavariaDuration: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaDuration)
    var titleBavariaNotes: String = GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaNotes)
    var titleBavariaLegalization: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaLegalization)
    var titleBavariaRequiredDocuments: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaRequiredDocuments)
    var titleBavariaLegalBasis: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaLegalBasis)
    var titleBavariaOnlineProcesses: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaOnlineProcesses)
    var titleBavariaFormular: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaFormular)
    var titleBavariaSupplementaryForms: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaSupplementaryForms)
    var titleBavariaFurtherLinks: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaFurtherLinks)
    var titleBavariaResponsibility: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaResponsibility)
    var titleBavariaRelatedTopics: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaRelatedTopics)
    var titleBavariaRelatedLifeSituations: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaRelatedLifeSituations)
    var titleBavariaContactPersons: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaContactPersons)
    var titleBavariaOrganizational: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaOrganizational)
    var titleBavariaResponsibleAuthority: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleBavariaResponsibleAuthority)
    var titleAccessibility: String = GlobalApplication.resoursesIn!!.getString(R.string.titleAccessibility)

    // ******** Services Details END
    // ******** Circumstances Details START

    var titleBriefly: String = GlobalApplication.resoursesIn!!.getString(R.string.titleBriefly)
    var titleServicecenter: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titleServicecenter)
    var titleParking: String = GlobalApplication.resoursesIn!!.getString(R.string.titleParking)
    var titleDirections: String = GlobalApplication.resoursesIn!!.getString(R.string.titleDirections)
    var titleDetails: String = GlobalApplication.resoursesIn!!.getString(R.string.titleDetails)
    var titleOpeningHours: String = GlobalApplication.resoursesIn!!.getString(R.string.titleOpeningHours)
    var titlePublicTransport: String =
        GlobalApplication.resoursesIn!!.getString(R.string.titlePublicTransport)
    var titleAddress: String = GlobalApplication.resoursesIn!!.getString(R.string.titleAddress)
    var titlePostAddress: String = GlobalApplication.resoursesIn!!.getString(R.string.titlePostAddress)
    var secTitleCircumstances: String =
        GlobalApplication.resoursesIn!!.getString(R.string.secTitleCircumstances)
    var secTitleParentCircumstances: String =
        GlobalApplication.resoursesIn!!.getString(R.string.secTitleParentCircumstances)

    // ******** Circumstances Details END
    // ******** Services Details START
    var servicesModuleOnlineProcessText: String =
        GlobalApplication.resoursesIn!!.getString(R.string.service_online_process)
    var formulaOnlinePrefilledForm: String =
        GlobalApplication.resoursesIn!!.getString(R.string.formulaOnlinePrefilledForm)
    var secTitleContactPersonDienst: String =
        GlobalApplication.resoursesIn!!.getString(R.string.secTitleContactPersonDienst)
    var secTitleOrganisation: String =
        GlobalApplication.resoursesIn!!.getString(R.string.secTitleOrganisation)
    var secTitleContactPersonOrganis: String =
        GlobalApplication.resoursesIn!!.getString(R.string.secTitleContactPersonOrganis)
    var secTitleFormular: String = GlobalApplication.resoursesIn!!.getString(R.string.secTitleFormular)
    var secTitleProcess: String = GlobalApplication.resoursesIn!!.getString(R.string.secTitleProcess)
    var secTitleServices: String = GlobalApplication.resoursesIn!!.getString(R.string.secTitleServices)
    var secTitleParentOrganisation: String =
        GlobalApplication.resoursesIn!!.getString(R.string.secTitleParentOrganisation)
    var secTitleChildrenOrganisation: String =
        GlobalApplication.resoursesIn!!.getString(R.string.secTitleChildrenOrganisation)

    // ******** Services Details END
    // ******** Dashboard START
    var titleCircumstances: String = GlobalApplication.resoursesIn!!.getString(R.string.titleCircumstances)
    var titleServices: String = GlobalApplication.resoursesIn!!.getString(R.string.titleServices)
    var titleEmployees: String = GlobalApplication.resoursesIn!!.getString(R.string.titleEmployees)
    var titleOrganisations: String = GlobalApplication.resoursesIn!!.getString(R.string.titleOrganisations)
    var titleFormula: String = GlobalApplication.resoursesIn!!.getString(R.string.titleFormula)
    var titleProcess: String = GlobalApplication.resoursesIn!!.getString(R.string.titleProcess)
    var titleNews: String = GlobalApplication.resoursesIn!!.getString(R.string.titleNews)
    var titleCalendar: String = GlobalApplication.resoursesIn!!.getString(R.string.titleCalendar)
    /**
     * This field and titleResponsibilities below read the resources sprechzeit and
     * zust_ndigkeiten, whose identifiers differ from the field names.
     */
    var titleSpeaking: String = GlobalApplication.resoursesIn!!.getString(R.string.sprechzeit)
    var titleResponsibilities: String =
        GlobalApplication.resoursesIn!!.getString(R.string.zust_ndigkeiten)

    // ******** Dashboard END
    // ******** MAP START
    var mapClusterItemsMinimum: Int =
        GlobalApplication.resoursesIn!!.getString(R.string.mapClusterItemsMinimum).toInt()

    // ******** MAP END
    // ******** Notification START
    var alertTitleNewsPushNotFound: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertTitleNewsPushNotFound)
    var alertMessageNewsPushNotFound: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertMessageNewsPushNotFound)
    var alertTitleCalendarPushNotFound: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertTitleCalendarPushNotFound)
    var alertMessageCalendarPushNotFound: String =
        GlobalApplication.resoursesIn!!.getString(R.string.alertMessageCalendarPushNotFound)

    // ******** Notification END
    // ******** WhatsApp START
    var noWhatsAppFoundAlert: String =
        GlobalApplication.resoursesIn!!.getString(R.string.noWhatsAppFoundAlert)

    // ******** WhatsApp END
    // ******** Weather START
    var dateDayLabelTextColor: String =
        GlobalApplication.resoursesIn!!.getString(R.string.dateDayLabelTextColor)
    /**
     * The weather colours are Strings like the other colour fields, whereas the companion's
     * defaultTintColor is an already resolved Int. One kind cannot be used in place of the other
     * without a conversion.
     */
    var weatherIconTextColor: String =
        GlobalApplication.resoursesIn!!.getString(R.string.weatherIconTextColor)
    var temperatureLabelTextColor: String =
        GlobalApplication.resoursesIn!!.getString(R.string.temperatureLabelTextColor)
    var weatherTintColor: String = GlobalApplication.resoursesIn!!.getString(R.string.weatherTintColor)

    // ******** Weather END
    // ******** Settings START
    var settingsIconTintColor: String =
        GlobalApplication.resoursesIn!!.getString(R.string.settingsIconTintColor)
    // ******** Settings END
}
