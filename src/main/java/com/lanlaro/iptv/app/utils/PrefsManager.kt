/*
 * Stores and reads boolean and string settings in a private preferences file named after the app
 * package, including a first-launch flag; writes go through one shared editor and are applied
 * asynchronously.
 */
package com.lanlaro.iptv.app.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

@SuppressLint("CommitPrefEdits")
class PrefsManager(context: Context) {

    /**
     * Created on the first save and reused afterward; setFirstTimeAppOpen replaces it with a fresh
     * editor.
     */
    private var editor: SharedPreferences.Editor? = null
    private val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun savePrefs(key: String, value: Boolean) {
        if (editor == null) {
            editor = this.prefs.edit()
        }
        editor?.putBoolean(key, value)
        editor?.apply()
    }

    fun savePrefs(key: String, value: String) {
        if (editor == null)
            editor = this.prefs.edit()
        editor?.putString(key, value)
        editor?.apply()

    }

    fun savePrefs(prefsMap: Map<String, String>) {
        if (editor == null)
            editor = this.prefs.edit()
        // All entries are applied together by the single apply below.
        for ((key, value) in prefsMap) {
            editor?.putString(key, value)
        }
        editor?.apply()
    }

    fun getPrefs(key: String, isBoolean: Boolean): Boolean {
        // A key never saved reads as false.
        return prefs.getBoolean(key, false)
    }

    fun getPrefs(key: String): String? {
        // A key never saved reads as an empty string.
        return prefs.getString(key, "")
    }

    fun setFirstTimeAppOpen(isFirst: Boolean) {
        editor = prefs.edit()
        editor?.putBoolean("first_time", isFirst)
        editor?.apply()
    }

    fun checkFirstTimeAppOpen(): Boolean {
        // True until setFirstTimeAppOpen stores a value.
        return prefs.getBoolean("first_time", true)
    }

}
