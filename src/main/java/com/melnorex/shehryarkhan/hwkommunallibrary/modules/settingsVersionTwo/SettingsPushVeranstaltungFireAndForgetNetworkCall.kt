/*
 * Looks up the notification module at the given position in the Veranstaltung activity's list and
 * forwards its module type, title, url and push key, along with that position, to jsonPrivacyLoad.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settingsVersionTwo

import com.melnorex.shehryarkhan.hwkommunallibrary.helper.Timber

// Loads the push settings of the module at the given index
internal fun fireAndForgetNetworkCall(activity: SettingsPushVeranstaltungActivity, index: Int) {
    // Every !! throws if the entry is null, which stops the call before jsonPrivacyLoad runs.
    Timber.logMessage("logTag", "Network Call ID: ${activity.settingsSubModuleNotificationObjectModel[index]!!.pushInternalKey}")
    val moduleType = activity.settingsSubModuleNotificationObjectModel[index]!!.moduleType
    val title = activity.settingsSubModuleNotificationObjectModel[index]!!.title
    val url = activity.settingsSubModuleNotificationObjectModel[index]!!.url
    val pushInternalKey = activity.settingsSubModuleNotificationObjectModel[index]!!.pushInternalKey
    activity.jsonPrivacyLoad(moduleType,title,url,pushInternalKey,index)
}
