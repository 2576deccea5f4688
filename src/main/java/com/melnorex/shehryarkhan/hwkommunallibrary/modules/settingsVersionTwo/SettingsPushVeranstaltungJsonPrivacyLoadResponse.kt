/*
 * Handles the end of one push Veranstaltung category load: invoke stores a category made from the
 * title, module type, push key and selected-data list given at construction, then calls
 * completeTask once the stored count equals the activity's module count.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.NotificationSettingsSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.SettingsSubModuleCategoryObjectModel

/***
 * method to be called on the Done of the JSON for PUSH (Veranstaltung )pRIVACY
 */

class SettingsPushVeranstaltungJsonPrivacyLoadResponse(private val activity: SettingsPushVeranstaltungActivity, private val titleText: String, private val moduleType: String, private val pushInternalKey: String, private val settingsCategoryObjectModel: ArrayList<NotificationSettingsSelectedDataModel>)
    : () -> Unit { override fun invoke() {
    // stores the loaded category; once every module has answered, the task is completed
    activity.settingsSubProjectCategoryObjectModel.add(SettingsSubModuleCategoryObjectModel(titleText, moduleType, pushInternalKey, settingsCategoryObjectModel))
    // The category list grows in the order the invocations arrive, so it need not follow module
    // index order.
    Timber.logMessage("settingsSubProjectCategoryObjectModel:   "+titleText," settingsSubProjectCategoryObjectModel size:   "+ activity.settingsSubProjectCategoryObjectModel.size.toString() +"    ")
    activity.settingsSubModuleNotificationObjectModel.size

    // Only an exact size match completes; for two modules, the second call raises the count to 2
    // and triggers completeTask.
    if (activity.settingsSubProjectCategoryObjectModel.size == activity.settingsSubModuleNotificationObjectModel.size){
        Timber.logMessage("Last itemereee"," "+ activity.settingsSubProjectCategoryObjectModel.size)

        activity.completeTask()
    }
}

}
