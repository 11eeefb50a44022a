/*
 * Declares the field validity checks a user details view must answer.
 */
package com.quanerix.feature.callbacks

interface UserDetailsViewsContract {
    fun isNameValid(): Boolean
    fun isEmailValid(): Boolean
    fun isValidPincode(): Boolean
    fun isDetailsValid(): Boolean

}
