package com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

/**
 * Holds dialog texts and sizes. Each lateinit String throws UninitializedPropertyAccessException
 * if read before it is assigned, so every alert must have its texts set before it is shown.
 */
open class DefaultConfig {

    //Dialogh Alerts
    open lateinit var deleteBookmarksTitle:String
    open lateinit var deleteBookmarksMessage:String
    open lateinit var deleteBookmarksActionTitleOne:String
    open lateinit var deleteBookmarksActionTitleTwo:String

    /**
     * With a private setter, only code inside this class can assign this, not subclasses or
     * callers.
     */
    lateinit var serverErrorTitle:String
        private set
    lateinit var serverErrorMessage:String
        private set
    lateinit var serverErrorActionTitle:String
        private set
    lateinit var filterActiveTitle:String
        private set
    lateinit var exportTerminTextTitle:String
        private set
    open lateinit var errorLabelText:String

    open lateinit var alertInternetBrokenServicesTitle:String
    open lateinit var alertInternetBrokenServicesMessage:String
    open lateinit var internetBrokenServicesActionTitleTwo:String
    open lateinit var internetBrokenServicesActionTitleOne:String

    open lateinit var alertExportTerminEmptyTitle:String
    open lateinit var alertExportTerminEmptyMessage:String
    open lateinit var alertExportTerminEmptyActionTitleTwo:String

    open lateinit var alertNoEventFoundFilterTitle:String
    open lateinit var alertNoEventFoundFilterMessage:String
    open lateinit var alertNoEventFoundFilterActionTitleTwo:String

    open lateinit var alertSuccessExportTerminTitle:String
    // Replaces the "$" placeholder in the message with the number of exported items
    open fun alertSuccessExportTerminMessage(itemSuccess:Int):String{
        // The !! throws NullPointerException unless resoursesIn is set before this is called.
        val resource = GlobalApplication.resoursesIn!!.getString(R.string.alertSuccessExportTerminMessage)
        // Every "$" is replaced, not only the first. For example, 3 turns "$ von $" into "3 von
        // 3". A string without "$" comes back unchanged.
        return resource.replace("$", itemSuccess.toString())
    }
    open lateinit var alertSuccessExportTerminActionTitleTwo:String


    /**
     * Stays 0 unless code in this class assigns it, so callers must allow for a zero height.
     */
    var mapViewHeight:Int = 0
        private set
    var vereinMapViewHeight:Int = 0
        private set
    var firmenMapViewHeight:Int = 0
        private set
    open lateinit var alertContactServicesTitle:String
    open lateinit var alertContactServicesMessage:String
    open lateinit var contactServicesActionTitleOne:String
    open lateinit var contactServicesActionTitleTwo:String

    open var windowPositionX: Int = 0
    open var windowPositionY: Int = 0


    open lateinit var alertCameraServicesTitle:String
    open lateinit var alertCameraServicesMessage:String
    open lateinit var cameraServicesActionTitleOne:String
    open lateinit var cameraServicesActionTitleTwo:String

    open lateinit var alertGalleryServicesTitle:String
    open lateinit var alertGalleryServicesMessage:String
    open lateinit var galleryServicesActionTitleOne:String
    open lateinit var galleryServicesActionTitleTwo:String


    open lateinit var alertMaxImageTitle:String
    open lateinit var alertMaxImageMessage:String
    open lateinit var maxImageActionTitleOne:String
    open lateinit var maxImageActionTitleTwo:String

    open lateinit var alertRemoveImageTitle:String
    open lateinit var alertRemoveImageMessage:String
    open lateinit var removeImageActionTitleOne:String
    open lateinit var removeImageActionTitleTwo:String

    lateinit var mapTypeTitle:String
        private set
    lateinit var mapTypeStandardTitle:String
        private set
    lateinit var mapTypeSatelliteTitle:String
        private set
    lateinit var mapTypeGroundsTitle:String
        private set

    lateinit var colorSelectedTypeTitleText: String
        private set
    lateinit var colorUnSelectedTypeTitleText: String
        private set

    open lateinit var dataSyncDetailsLabelText:String
    lateinit var yes:String
    lateinit var no:String
    lateinit var dataSyncBtnTitleText:String
    lateinit var noSyncBtnTitleText:String
    lateinit var informationDetailsLabelText:String

    lateinit var dataSyncVCDetailsLabelText:String

    lateinit var snackbarLocationBtnTitle:String
        private set

}
