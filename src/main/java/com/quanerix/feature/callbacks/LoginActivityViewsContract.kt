/*
 * Declares what a login view must expose: mobile and OTP input with validity checks, switching
 * between those screens, a progress bar, and login by user id.
 */
package com.quanerix.feature.callbacks

interface LoginActivityViewsContract {

    fun getMobileNumber() : String
    fun getOtp()          : String

    fun isValidMobile() : Boolean
    fun isValidOtp()    : Boolean


    fun showEnterMobileScreen()
    fun showEnterOtpScreen()
    fun showProgressBar()
    fun logInUser(userId : String)

}
