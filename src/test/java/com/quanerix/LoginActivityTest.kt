/*
 * Walks the phone-number login. The launcher opens the mobile screen, and a valid number plus the
 * logged SMS code signs the user in. A first-time user gets a profile holding only the number and
 * goes to user details; a returning user's stored profile is cached in preferences and they go to
 * the dashboard. Short numbers, short codes, wrong codes and failed verification never sign in.
 */
package com.quanerix

import android.app.Activity
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.quanerix.base.BaseApp
import com.quanerix.feature.activities.DashboardActivity
import com.quanerix.feature.activities.LoginActivity
import com.quanerix.feature.activities.UserDetailsActivity
import com.quanerix.model.UserProfileEntity
import com.quanerix.storage.sharedPrefStorage.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() = signOut()

    @Test
    fun startShowsMobileScreenToSignedOutUser() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is BaseApp)
        // As the launcher does: the manifest's MAIN/LAUNCHER activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        assertTrue(activity is LoginActivity)
        assertTrue(visible(activity, R.id.linearLayoutGenerateOtp))
        assertTrue(!visible(activity, R.id.linearLayoutVerifyOtp))
        println("Started ${screen.simpleName}: the mobile-number screen is showing")
    }

    @Test
    fun signInCreatesProfileForFirstTimeUserAndOpensUserDetails() {
        val next = signIn("9876500001")
        assertEquals(UserDetailsActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isFromLogin", false))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val profile = FirebaseFirestore.getInstance().collection("userProfile").document(uid).get().result!!
        // A first sign-in creates a document with only uid and mobile; every other profile field
        // keeps its default.
        assertEquals(UserProfileEntity(uid = uid, mobile = "9876500001"), profile.toObject(UserProfileEntity::class.java))
    }

    @Test
    fun returningUserGetsCachedProfileAndDashboard() {
        signIn("9876500002")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Writing a full profile and then signing out sets up the returning-user case for the next
        // sign-in.
        FirebaseFirestore.getInstance().collection("userProfile").document(uid)
            .set(UserProfileEntity(uid, "Asha", "asha@example.com", "560001", "9876500002"))
        signOut()

        assertEquals(DashboardActivity::class.java.name, signIn("9876500002").component!!.className)
        // Login copies the stored profile's fields into SharedPrefManager.
        assertEquals("Asha", SharedPrefManager.getName())
        assertEquals("asha@example.com", SharedPrefManager.getEmail())
        assertEquals("560001", SharedPrefManager.getPincode())

        // Signed in now: the next start goes straight to the dashboard.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(DashboardActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        // The login screen forwards and finishes itself, so it is not left on the back stack.
        assertTrue(again.isFinishing)
    }

    @Test
    fun invalidInputAndWrongCodeDoNotSignIn() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Nine digits fail local validation before any code is requested, so no SMS is logged.
        type(activity, R.id.edittextMobile, "987650000")
        activity.findViewById<View>(R.id.buttonGenerateOtp).performClick()
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_LOG_TAG).isEmpty())

        requestCode(activity, "9876500003")
        // A five-digit code is rejected locally.
        type(activity, R.id.edittextOtp, "12345")
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        assertEquals("Please enter valid OTP", ShadowToast.getTextOfLatestToast())

        val code = lastSmsCode()
        // Changes only the last digit, wrapping 9 to 0. For example, 123459 becomes 123450, so the
        // code has the right length but is wrong.
        type(activity, R.id.edittextOtp, code.dropLast(1) + (code.last() - '0' + 1) % 10)
        activity.findViewById<View>(R.id.buttonLogin).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Login Failed" }
        assertTrue(visible(activity, R.id.linearLayoutVerifyOtp))
        assertNull(FirebaseAuth.getInstance().currentUser)
        // A failed sign-in keeps the code screen up and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun failedVerificationShowsLoginFailedAndMobileScreen() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // This input gets past the local check but fails at verification, and that failure path
        // returns to the mobile screen.
        type(activity, R.id.edittextMobile, "98765-0000")
        activity.findViewById<View>(R.id.buttonGenerateOtp).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Login Failed" }
        assertTrue(visible(activity, R.id.linearLayoutGenerateOtp))
        assertTrue(!visible(activity, R.id.linearLayoutVerifyOtp))
    }
}
