/*
 * Holds one user's profile as strings; uid is fixed once built, while the other fields can be
 * reassigned.
 */
package com.quanerix.model

data class UserProfileEntity(
    val uid: String = "",
    var name: String = "",
    var email: String = "",
    var pincode: String = "",
    var mobile: String = "",
    var latitude: String = "",
    var longitude: String = ""
)
