/*
 * Gives callers fixed keys for reading and writing permission flags, user details and a location
 * flag. Every call hands off to SharedPrefStorageInit, so setSharedPrefContext must run first.
 * Before that, writes are dropped, boolean reads return false and string reads return null.
 */
package com.quanerix.storage.sharedPrefStorage

/**
 * This is used for key-value storage, Basically used for storing simple things for long time
 * (Not like storing things in cache which will suddenly be removed).
 * */
object SharedPrefManager {

    private val PERMISSION_FINE_LOCATION = "PERMISSION_FINE_LOCATION"
    /**
     * The value goes to SharedPreferences, so it outlives an app restart.
     */
    fun setPermissionAskedForFineLocation(value: Boolean) {
        SharedPrefStorageInit.setStoragePrefBoolean(PERMISSION_FINE_LOCATION, value);
    }

    fun isPermissionAskedForFineLocation(): Boolean {
        return SharedPrefStorageInit.getStoragePrefBoolean(PERMISSION_FINE_LOCATION);
    }


    private val PERMISSION_COARSE_LOCATION = "PERMISSION_COARSE_LOCATION"
    fun setPermissionAskedForCoarseLocation(value: Boolean) {
        SharedPrefStorageInit.setStoragePrefBoolean(PERMISSION_COARSE_LOCATION, value);
    }

    fun isPermissionAskedForCoarseLocation(): Boolean {
        return SharedPrefStorageInit.getStoragePrefBoolean(PERMISSION_COARSE_LOCATION);
    }


    private val userName = "userName"
    private val userEmail = "userEmail"
    private val userPincode = "userPincode"

    /**
     * Each key is written in its own apply call, so the three writes are not one atomic edit.
     */
    fun updateUserDetails(name: String, email: String, pincode: String) {
        SharedPrefStorageInit.setStoragePrefString(userName, name)
        SharedPrefStorageInit.setStoragePrefString(userEmail, email)
        SharedPrefStorageInit.setStoragePrefString(userPincode, pincode)
    }

    /**
     * Returns an empty string if no name was ever stored, or null if storage is not set up.
     */
    fun getName(): String? {
        return SharedPrefStorageInit.getStoragePrefString(userName);
    }

    fun getEmail(): String? {
        return SharedPrefStorageInit.getStoragePrefString(userEmail);
    }

    fun getPincode(): String? {
        return SharedPrefStorageInit.getStoragePrefString(userPincode);
    }

    private val isLocationUpdated = "isLocationUpdated"
    fun setLocationUpdated(isUpdated: Boolean) {
        SharedPrefStorageInit.setStoragePrefBoolean(isLocationUpdated, isUpdated);
    }

    /**
     * Returns false until setLocationUpdated(true) has been called.
     */
    fun isLocationUpdated(): Boolean {
        return SharedPrefStorageInit.getStoragePrefBoolean(isLocationUpdated);
    }
}
