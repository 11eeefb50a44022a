/*
 * Keeps one process-wide SharedPreferences file and offers typed get and set helpers over it. Each
 * helper uses safe calls, so before setSharedPrefContext runs, getters return defaults and setters
 * do nothing.
 */
package com.quanerix.storage.sharedPrefStorage

import android.content.Context
import android.content.SharedPreferences

object SharedPrefStorageInit {
    var context: Context? = null
    var sharedPref: SharedPreferences? = null

    fun setSharedPrefContext(con: Context) {
        context = con
        // Calling this again replaces sharedPref but opens the same private file.
        sharedPref = context!!.getSharedPreferences("com.padosapp.sharedPrefStorage", Context.MODE_PRIVATE)
    }

    fun getStoragePrefString(key: String): String? {
        // A missing key gives an empty string, while null means sharedPref is unset.
        return sharedPref?.getString(key, "")
    }

    fun getStoragePrefInt(key: String): Int {
        return sharedPref?.getInt(key, 0) ?: 0
    }

    fun getStoragePrefBoolean(key: String): Boolean {
        return sharedPref?.getBoolean(key, false) ?: false
    }

    fun setStoragePrefString(key: String, value: String?) {
        // apply updates memory at once and writes to disk later.
        sharedPref?.edit()?.putString(key, value)?.apply();
    }

    fun setStoragePrefInt(key: String, value: Int) {
        sharedPref?.edit()?.putInt(key, value)?.apply();
    }

    fun setStoragePrefBoolean(key: String, value: Boolean) {
        sharedPref?.edit()?.putBoolean(key, value)?.apply();
    }
}
