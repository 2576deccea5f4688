package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings

import java.io.Serializable

/**
 * A news or calendar module of the push settings and the url its categories are fetched from.
 */
data class SettingsSubModuleNotificationObjectModel(
    val title: String,
    val moduleType: String,
    val url: String,
    val pushInternalKey: String
) : Serializable
