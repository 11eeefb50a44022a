package com.quanerix.feature.callbacks

/**
 * Read-only validity flags for the name, email and pincode inputs, plus isDetailsValid.
 */
interface UserDetailsViewsContract {
    val isNameValid: Boolean
    val isEmailValid: Boolean
    val isValidPincode: Boolean
    val isDetailsValid: Boolean

}
