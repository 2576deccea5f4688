package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings

import java.io.Serializable

/**
 * A news or calendar module of the push settings with the categories fetched for it.
 */
data class SettingsSubModuleCategoryObjectModel(
    val title: String,
    val moduleType: String,
    val pushInternalKey: String,
    val settingsCategoryObjectModel: ArrayList<NotificationSettingsSelectedDataModel>
) : Serializable
