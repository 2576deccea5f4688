package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings

import java.io.Serializable

/**
 * One push category of a module and whether it is switched on. A category no one has switched yet
 * counts as on, as everywhere the settings are read.
 */
data class NotificationSettingsSelectedDataModel(val title: String, val id: Int) : Serializable {
    var isOn: Boolean = true
}
