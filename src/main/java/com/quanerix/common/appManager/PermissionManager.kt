/*
 * Answers runtime permission questions from a context set at startup. Grant checks go straight to
 * the platform, and below Android 6.0, where there is no runtime prompt, every permission counts
 * as granted. For fine and coarse location only, SharedPrefManager flags record whether the app
 * has asked before. updatePermissionAskedSharedPrefValues must run before each request so that
 * shouldAskPermissionFromSettings can read those flags after the user answers.
 */
package com.quanerix.common.appManager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.quanerix.storage.sharedPrefStorage.SharedPrefManager

import kotlin.text.equals

object PermissionManager {

    /**
     * Must be set by setPermissionManagerContext before any grant check on Android 6.0 or later,
     * or the non-null assertion throws; a null permission throws there too.
     */
    var context: Context? = null

    fun setPermissionManagerContext(con: Context) {
        this.context = con
    }

    private fun shouldAskPermission(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    fun isPermissionGranted(permission: String?): Boolean {
        return if (!shouldAskPermission()){
            true
        }else{
            ActivityCompat.checkSelfPermission(
                context!!,
                permission!!
            ) == PackageManager.PERMISSION_GRANTED
        }

    }

    fun isAllPermissionsGranted(permissions: Array<String>): Boolean {
        var isAllGranted = true
        // Stops at the first missing permission; an empty array returns true.
        if (shouldAskPermission()) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context!!,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    isAllGranted = false
                    break
                }
            }
        } else {
            isAllGranted = true
        }
        return isAllGranted
    }

    //decides permission ask is again possible or permission is completely denied
    fun shouldAskPermissionFromSettings(
        activity: AppCompatActivity?,
        permissions: Array<String>
    ): Boolean {
        var notGrantedCount = 0
        var neverAskCount = 0
        // Permissions other than fine and coarse location match neither branch and are not
        // counted.
        for (permission in permissions) {
            when {
                // No rationale plus a stored asked flag means the user chose never ask again; no
                // rationale without the flag means it was never asked, counted as not granted.
                Manifest.permission.ACCESS_FINE_LOCATION.equals(permission, ignoreCase = true) -> {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            activity!!,
                            permission
                        ) && SharedPrefManager.isPermissionAskedForFineLocation()
                    ) {
                        neverAskCount++
                    } else {
                        notGrantedCount++
                    }
                }

                Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission, ignoreCase = true) -> {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            activity!!,
                            permission
                        ) && SharedPrefManager.isPermissionAskedForCoarseLocation()
                    ) {
                        neverAskCount++
                    } else {
                        notGrantedCount++
                    }
                }
            }
        }
        // True only when no permission is askable and at least one is blocked. Fine and coarse
        // both blocked gives 0 < 2 and 0 == 0, so true; one still askable makes notGrantedCount 1,
        // so false; no location permissions gives 0 < 0, so false.
        return notGrantedCount < neverAskCount && notGrantedCount == 0
    }

    //update shared preference value for all permissions ask just before calling requestPermissions()
    fun updatePermissionAskedSharedPrefValues(permissions: Array<String>) {
        for (permission in permissions) {
            // Matches the constants exactly, so strings that differ only in case set no flag.
            when (permission) {
                Manifest.permission.ACCESS_FINE_LOCATION -> {
                    SharedPrefManager.setPermissionAskedForFineLocation(true)
                }

                Manifest.permission.ACCESS_COARSE_LOCATION -> {
                    SharedPrefManager.setPermissionAskedForCoarseLocation(true)
                }
            }
        }
    }

    /**
     * Fine and coarse location, the only permissions the asked-flag logic above tracks.
     */
    var PERMISSION_LOCATION: Array<String> = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
}
