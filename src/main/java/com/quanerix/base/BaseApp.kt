/*
 * Gives PermissionManager and the shared preference storage the application context as soon as the
 * app starts.
 */
package com.quanerix.base

import androidx.multidex.MultiDexApplication

import com.quanerix.common.appManager.PermissionManager
import com.quanerix.storage.sharedPrefStorage.SharedPrefStorageInit

class BaseApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        PermissionManager.setPermissionManagerContext(this)
        SharedPrefStorageInit.setSharedPrefContext(this)
    }
}
