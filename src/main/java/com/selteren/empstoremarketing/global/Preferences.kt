package com.selteren.empstoremarketing.global

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's saved values (login, system config, base URL, tracking flag), all kept in one
 * shared preferences file.
 */
object Preferences {

    private const val PREF_NAME = "EmpStoreMarketing"

    private fun preferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The stored text, or "" when nothing is stored under the key.
     */
    @JvmStatic
    fun getPreference(context: Context, key: String): String {
        return preferences(context).getString(key, "") ?: ""
    }

    @JvmStatic
    fun setPreference(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun setPreference(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getPreference_boolean(context: Context, key: String): Boolean {
        return preferences(context).getBoolean(key, false)
    }
}
