/*
 * Shows a form prefilled from SharedPrefManager with name, email and pincode, and on submit saves
 * them locally and to the profile of the signed-in Firebase user. The submit handler validates
 * through the contract methods, reads the current uid and passes the fields to updateDetails. That
 * method does its work on the IO dispatcher, then returns to the main thread to hide progress and
 * report the result. Leaving the screen goes through onBackPressed, which opens the dashboard
 * first when isFromLogin is set.
 */
package com.quanerix.feature.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.google.firebase.auth.FirebaseAuth
import com.quanerix.R
import com.quanerix.base.BaseActivity
import com.quanerix.common.constants.BaseConstants
import com.quanerix.feature.callbacks.UserDetailsViewsContract
import com.quanerix.firebase.FirebaseUserProfile
import com.quanerix.storage.sharedPrefStorage.SharedPrefManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserDetailsActivity : BaseActivity() , UserDetailsViewsContract {
    private val auth = FirebaseAuth.getInstance()
    private var firebaseUserProfile = FirebaseUserProfile()
    /**
     * Set once in onCreate from the launching intent; if reading the extra throws, it stays false.
     */
    private var isFromLogin : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_details)
        BaseConstants.logEvent("UserDetailsActivity", this)
        try {
            isFromLogin = intent?.getBooleanExtra("isFromLogin", false) ?: false
        } catch (e : Exception) {
        }

        findViewById<EditText>(R.id.edittextFullName).setText(SharedPrefManager.getName())
        findViewById<EditText>(R.id.edittextEmail).setText(SharedPrefManager.getEmail())
        findViewById<EditText>(R.id.edittextPincode).setText(SharedPrefManager.getPincode())

        findViewById<ImageView>(R.id.imageView2).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btnKycSubmit).setOnClickListener {
            if (isDetailsValid())
            {
                val user = auth.currentUser
                // With no signed-in user the uid is null, so the tap does nothing: no progress and
                // no toast.
                user?.uid?.let { uid ->
                    showProgress()
                    val name = findViewById<EditText>(R.id.edittextFullName).text.toString()
                    val email = findViewById<EditText>(R.id.edittextEmail).text.toString()
                    val pincode = findViewById<EditText>(R.id.edittextPincode).text.toString()
                    updateDetails(name, email, pincode, uid)
                }
            } else {
                showShortToastMsg("Please update all details first!")
            }
        }
    }

    private fun updateDetails(name: String, email: String, pincode: String, uid: String) {
        CoroutineScope(Dispatchers.IO).launch {

            val userProfile = hashMapOf(
                "name" to name,
                "email" to email,
                "pincode" to pincode,
            )
            // The local copy is written before the remote call, so it keeps the new values even
            // when the remote update fails.
            SharedPrefManager.updateUserDetails(name, email, pincode)

            val isSuccessful = firebaseUserProfile.updateUserProfile(userProfile, uid)
            // Views and toasts must be touched on the main thread, so the result is handled there.
            withContext(Dispatchers.Main) {
                hideProgress()
                if (isSuccessful) {
                    showShortToastMsg("Profile saved successfully")
                    // On success the screen closes through the same path as the back arrow,
                    // including the dashboard jump.
                    onBackPressed()
                } else {
                    showShortToastMsg("Profile not Saved")
                }
            }
        }
    }

    override fun isDetailsValid(): Boolean = (isNameValid() && isEmailValid() && isValidPincode())
    /**
     * Passes only when the text is exactly 6 characters long, so "56001" fails and "560001"
     * passes.
     */
    override fun isValidPincode(): Boolean =
        !(TextUtils.isEmpty(findViewById<EditText>(R.id.edittextPincode).text.toString())) && findViewById<EditText>(R.id.edittextPincode).text.toString().length == 6

    override fun isNameValid(): Boolean =
        !TextUtils.isEmpty(findViewById<EditText>(R.id.edittextFullName).text.toString())

    /**
     * Only checks that the field is not empty; no email format is checked.
     */
    override fun isEmailValid(): Boolean =
        !TextUtils.isEmpty(findViewById<EditText>(R.id.edittextEmail).text.toString())

    /**
     * When reached from login, the dashboard is started before finishing, so the user lands there
     * rather than going back.
     */
    override fun onBackPressed() {
        if (isFromLogin) {
            startIntent(Intent(this, DashboardActivity::class.java))
        }
        finish()
    }
}
