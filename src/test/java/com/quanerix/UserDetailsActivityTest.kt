/*
 * Tests the profile details screen. It is prefilled from preferences. A complete submission saves
 * to both preferences and the user's profile document and, when opened from login, moves on to the
 * dashboard. Incomplete input shows a warning and saves nothing, and saving for a user with no
 * profile document fails. The last test signs in through the phone auth API alone instead of
 * signIn.
 */
package com.quanerix

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.quanerix.feature.activities.DashboardActivity
import com.quanerix.feature.activities.LoginActivity
import com.quanerix.feature.activities.UserDetailsActivity
import com.quanerix.model.UserProfileEntity
import com.quanerix.storage.sharedPrefStorage.SharedPrefManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserDetailsActivityTest {

    @Before
    fun setUp() = signOut()

    /**
     * The isFromLogin extra is the flag the login flow sets; the tests open the screen both with
     * and without it.
     */
    private fun open(fromLogin: Boolean): Activity = Robolectric.buildActivity(
        UserDetailsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity::class.java).putExtra("isFromLogin", fromLogin)
    ).setup().get()

    private fun submit(activity: Activity, name: String, email: String, pincode: String) {
        type(activity, R.id.edittextFullName, name)
        type(activity, R.id.edittextEmail, email)
        type(activity, R.id.edittextPincode, pincode)
        activity.findViewById<View>(R.id.btnKycSubmit).performClick()
    }

    @Test
    fun savedDetailsGoToPreferencesAndProfileThenDashboard() {
        signIn("9876511001")
        // Seeds preferences so the prefilled fields can be checked before submitting.
        SharedPrefManager.updateUserDetails("Old", "old@example.com", "110001")
        val activity = open(fromLogin = true)
        assertEquals("Old", activity.findViewById<EditText>(R.id.edittextFullName).text.toString())
        assertEquals("old@example.com", activity.findViewById<EditText>(R.id.edittextEmail).text.toString())
        assertEquals("110001", activity.findViewById<EditText>(R.id.edittextPincode).text.toString())

        submit(activity, "Ravi", "ravi@example.com", "560002")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Profile saved successfully" }
        assertEquals(listOf("Ravi", "ravi@example.com", "560002"),
            listOf(SharedPrefManager.getName(), SharedPrefManager.getEmail(), SharedPrefManager.getPincode()))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = FirebaseFirestore.getInstance().collection("userProfile").document(uid).get().result!!
            .toObject(UserProfileEntity::class.java)!!
        // The mobile number stays from sign-in, while the three submitted fields replace the
        // document's.
        assertEquals(listOf("Ravi", "ravi@example.com", "560002", "9876511001"),
            listOf(profile.name, profile.email, profile.pincode, profile.mobile))
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // When opened from login, a save starts the dashboard and closes this screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun invalidDetailsAreNotSavedAndBackOnlyCloses() {
        signIn("9876511002")
        SharedPrefManager.updateUserDetails("Old", "old@example.com", "110001")
        val activity = open(fromLogin = false)
        for ((name, email, pincode) in listOf(
            Triple("", "a@example.com", "560001"), Triple("A", "", "560001"), Triple("A", "a@example.com", "56001")
        )) {
            // The reset makes sure each case's warning is its own and not left over from the
            // previous case.
            ShadowToast.reset()
            submit(activity, name, email, pincode)
            assertEquals("Please update all details first!", ShadowToast.getTextOfLatestToast())
        }
        // Preferences still hold the seeded name, so none of the rejected submissions saved
        // anything.
        assertEquals("Old", SharedPrefManager.getName())

        activity.findViewById<View>(R.id.imageView2).performClick()
        assertTrue(activity.isFinishing)
        // Back starts no screen; it only finishes this one.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun userWithoutProfileDocumentGetsProfileNotSaved() {
        // Sign in through the stand-in alone, so no profile document is made.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Requests a code directly and, once it is sent, signs in with the logged code, so the
        // login screen never creates a profile document.
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+919876511003", 60, TimeUnit.SECONDS, login,
            object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {}
                override fun onVerificationFailed(e: FirebaseException) {}
                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId, lastSmsCode()))
                }
            })
        // signInWithCredential completes asynchronously, so the test waits for a current user.
        idleUntil { FirebaseAuth.getInstance().currentUser != null }

        val activity = open(fromLogin = true)
        submit(activity, "Ravi", "ravi@example.com", "560002")
        // The save fails because this user has no profile document, and the screen stays open.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Profile not Saved" }
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
