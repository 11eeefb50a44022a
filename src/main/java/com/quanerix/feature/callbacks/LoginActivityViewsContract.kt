package com.quanerix.feature.callbacks

/**
 * View side of login: entered mobile and OTP, validity flags, screen switches.
 */
interface LoginActivityViewsContract {

    val mobileNumber : String
    val otp          : String

    val isValidMobile : Boolean
    val isValidOtp    : Boolean


    fun showEnterMobileScreen()
    fun showEnterOtpScreen()
    fun showProgressBar()
    fun logInUser(userId : String)

}
