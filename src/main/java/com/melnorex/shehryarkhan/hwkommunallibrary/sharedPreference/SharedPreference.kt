/*
 * Thin wrapper over one private SharedPreferences file, HW_KOMMUNAL_PREFS, storing strings and
 * booleans under keys the caller chooses.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key/value settings, kept in one private preferences file.
 */
class SharedPreference(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(keyName: String, text: String) {
        // apply writes to disk asynchronously, but a read right after still sees the new value
        // from memory.
        prefs.edit().putString(keyName, text).apply()
    }

    fun save(keyName: String, status: Boolean) {
        prefs.edit().putBoolean(keyName, status).apply()
    }

    /**
     * Returns null when the key was never saved or was removed. Reading a key that was saved as a
     * Boolean throws ClassCastException.
     */
    fun getValueString(keyName: String): String? = prefs.getString(keyName, null)

    fun getValueBoolean(keyName: String, defaultValue: Boolean): Boolean = prefs.getBoolean(keyName, defaultValue)

    fun removeValue(keyName: String) {
        prefs.edit().remove(keyName).apply()
    }

    companion object {
        private const val PREFS_NAME = "HW_KOMMUNAL_PREFS"
    }
}
