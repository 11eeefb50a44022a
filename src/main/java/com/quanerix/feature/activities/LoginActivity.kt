/*
 * Drives phone-number sign-in with Firebase: a user already signed in goes straight to the
 * dashboard, otherwise the screen switches between the mobile-number panel and the OTP panel.
 * Generating an OTP sends the number with a +91 prefix to PhoneAuthProvider, and the shared
 * callbacks then either sign in directly, store the verification id and switch to the OTP panel,
 * or return to the number panel. A typed OTP is combined with the stored verification id, so the
 * login button relies on onCodeSent having run first. After sign-in, logInUser loads or creates
 * the profile on a background coroutine and picks the next screen.
 */
package com.quanerix.feature.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.quanerix.R
import com.quanerix.base.BaseActivity
import com.quanerix.common.constants.BaseConstants
import com.quanerix.feature.callbacks.LoginActivityViewsContract
import com.quanerix.firebase.FirebaseUserProfile
import com.quanerix.model.UserProfileEntity
import com.quanerix.storage.sharedPrefStorage.SharedPrefManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : BaseActivity(),
    LoginActivityViewsContract {

    var OTP: String = ""
    var MOBILE_NUMBER: String = ""
    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Set only in onCodeSent; verifyOtp builds every manual credential from it.
     */
    var VERIFICATIONID = ""

    /**
     * Resend token from the last onCodeSent; stays null until a code has been sent.
     */
    var TOKEN: PhoneAuthProvider.ForceResendingToken? = null

    private var firebaseUserProfile: FirebaseUserProfile = FirebaseUserProfile()

    /**
     * Passed to verifyPhoneNumber, so every verification result for this activity arrives here.
     */
    var callbacks =
        object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Called when Firebase verifies the number without the user typing the code, so
            // sign-in starts without the OTP panel ever being used.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                signInWithPhoneAuthCredential(credential)
                BaseConstants.print("user logged in : " + credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                showShortToastMsg("Login Failed")
                hideProgress()
                BaseConstants.print("exception : " + e.toString())
                showEnterMobileScreen()
            }

            override fun onCodeSent(
                verificationId: String,
                token: PhoneAuthProvider.ForceResendingToken
            ) {
                // The id is stored before the OTP panel is shown, so the login button never sees
                // the panel without an id from this send.
                VERIFICATIONID = verificationId
                TOKEN = token

                showEnterOtpScreen()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        BaseConstants.logEvent("LoginActivity",this)

        val currentUser: FirebaseUser? = auth.currentUser
        // The safe call sends a missing user and a missing uid alike to the number panel.
        if (currentUser?.uid != null) {
            BaseConstants.print("logged in user..")
            openNextScreen()
        } else {
            BaseConstants.print("not logged in ")
            showEnterMobileScreen()
        }

        findViewById<Button>(R.id.buttonGenerateOtp).setOnClickListener {

            // For example, "9876543210" becomes "+919876543210", with a 60-second timeout bound to
            // this activity.
            if (isValidMobile()) {
                MOBILE_NUMBER = getMobileNumber()
                showProgress()
                //Firebase
                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    "+91" + MOBILE_NUMBER,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    callbacks
                )        // OnVerificationStateChangedCallbacks
            } else {
                showShortToastMsg("Please enter valid mobile number")
            }

        }

        findViewById<Button>(R.id.buttonLogin).setOnClickListener {

            if (isValidOtp()) {
                OTP = getOtp()
                showProgress()
                verifyOtp(OTP)
            } else {
                showShortToastMsg("Please enter valid OTP")
            }

        }

    }

    /**
     * Shared by the automatic path in onVerificationCompleted and the manual path in verifyOtp;
     * the listener is tied to this activity's lifecycle.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                hideProgress()
                if (task.isSuccessful) {
                    val user: FirebaseUser? = task.result?.user
                    BaseConstants.print("user : " + user)
                    // If the result has no user or uid, only the progress is hidden and nothing
                    // else happens.
                    user?.uid?.let { logInUser(it) }
                } else {
                    showShortToastMsg("Login Failed")
                }
            }
    }

    fun verifyOtp(code: String) {
        val credential = PhoneAuthProvider.getCredential(VERIFICATIONID, code)
        signInWithPhoneAuthCredential(credential)
    }


    override fun showEnterMobileScreen() {
        findViewById<LinearLayout>(R.id.linearLayoutGenerateOtp).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.linearLayoutVerifyOtp).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressLoginScreen).visibility = View.GONE
    }

    override fun showEnterOtpScreen() {
        hideProgress()
        findViewById<LinearLayout>(R.id.linearLayoutGenerateOtp).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutVerifyOtp).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressLoginScreen).visibility = View.GONE
    }

    override fun showProgressBar() {
        findViewById<LinearLayout>(R.id.linearLayoutGenerateOtp).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linearLayoutVerifyOtp).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressLoginScreen).visibility = View.VISIBLE
    }

    override fun getMobileNumber(): String {
        return findViewById<EditText>(R.id.edittextMobile).text.toString()
    }

    override fun getOtp(): String {
        return findViewById<EditText>(R.id.edittextOtp).text.toString()
    }

    override fun isValidMobile(): Boolean {
        val mobileNumber = getMobileNumber()
        // Only the length is checked, so the number must be exactly 10 characters.
        return TextUtils.isEmpty(mobileNumber) == false && mobileNumber.length == 10
    }

    override fun isValidOtp(): Boolean {
        val otp = getOtp()
        // The OTP must be exactly 6 characters.
        return TextUtils.isEmpty(otp) == false && otp.length == 6
    }

    override fun logInUser(id: String) {
        // The profile lookup and creation run off the main thread; every UI step below switches
        // back to Main with withContext.
        CoroutineScope(Dispatchers.IO).launch {

            BaseConstants.print("logged in user uid: " + id)

            val userProfile: UserProfileEntity? =
                firebaseUserProfile.getFirebaseUserProfileByUid(id)

            if (userProfile != null) {

                // An existing profile's name, email and pincode are cached locally before the
                // dashboard opens.
                SharedPrefManager.updateUserDetails(
                    userProfile.name, userProfile.email,
                    userProfile.pincode
                )

                BaseConstants.print("user profile is : " + userProfile)

                withContext(Dispatchers.Main) {
                    openNextScreen()
                }

            } else {
                BaseConstants.print("creating new user profile at firebase...")
                //user logged  in for the first time, create new user profile
                if (firebaseUserProfile.createUserProfile(getNewUserProfile(id))) {
                    BaseConstants.print("profile created")
                    withContext(Dispatchers.Main) {

                        BaseConstants.logEvent("UserDetailsClick",this@LoginActivity)

                        // The isFromLogin extra tells UserDetailsActivity it was reached from
                        // sign-in, and finish keeps login off the back stack.
                        startIntent(
                            Intent(this@LoginActivity, UserDetailsActivity::class.java).putExtra(
                                "isFromLogin", true
                            )
                        )
                        finish()
                    }
                } else {
                    BaseConstants.print("profile creation failed...")
                    // On failed creation the user stays on this screen, signed in but without a
                    // profile.
                    withContext(Dispatchers.Main) { showShortToastMsg("Login Failed") }
                }

            }

        }
    }

    /**
     * finish removes login from the back stack, so Back from the dashboard does not return here.
     */
    fun openNextScreen() {
        startIntent(Intent(this, DashboardActivity::class.java))
        finish()
    }

    /**
     * The uid goes first and the bare ten-digit number, without +91, goes fifth; every other field
     * is left empty.
     */
    fun getNewUserProfile(uid: String): UserProfileEntity {
        return UserProfileEntity(
            uid, "", "", "",
            MOBILE_NUMBER, "", ""
        )
    }

}
