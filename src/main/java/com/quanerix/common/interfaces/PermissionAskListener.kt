package com.quanerix.common.interfaces

/**
 * Receives the outcome of checking for a permission or asking for it.
 */
interface PermissionAskListener {
    /* Callback triggered when Permission is granted */
    fun onPermissionGranted()

    /* Callback triggered when Permission is denied */
    fun onPermissionPreviouslyDenied()

    /* Callback triggered when Permission is denied and never ask again is checked  */
    fun onPermissionPreviouslyDeniedWithNeverAskAgain()
}
