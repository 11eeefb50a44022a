/*
 * Shared helpers that drive the login screens and wait on asynchronous work. signIn chains
 * requestCode, the logged SMS code and the login tap, then returns whichever screen login started.
 * Waiting works by polling the main looper under a time limit.
 */
package com.quanerix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.quanerix.feature.activities.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Runs the main looper until [done] holds; the app's coroutines post back to it from IO threads. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        // Fails after ten seconds instead of hanging the run.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets background threads finish and post their results before the next
        // idle.
        Thread.sleep(5)
    }
}

/** The stand-in keeps its signed-in user for the process; each test starts signed out. */
fun signOut() {
    // Reflection writes null into the currentUser field directly.
    FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }
        .set(FirebaseAuth.getInstance(), null)
}

/** The code of the newest "SMS", read as a tester reads it from the log. */
fun lastSmsCode(): String =
    ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_LOG_TAG).last().msg.takeLast(6)

fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

/** Types [mobile] on the login screen and waits for the OTP screen. */
fun requestCode(activity: Activity, mobile: String) {
    type(activity, R.id.edittextMobile, mobile)
    activity.findViewById<View>(R.id.buttonGenerateOtp).performClick()
    idleUntil { visible(activity, R.id.linearLayoutVerifyOtp) }
    // The newest SMS must mention the typed number with the +91 prefix, which ties it to this
    // request.
    check(ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_LOG_TAG).last().msg.contains("+91$mobile"))
}

/** Signs in through the login screens and returns the intent of the screen that login opens. */
fun signIn(mobile: String): Intent {
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    requestCode(activity, mobile)
    type(activity, R.id.edittextOtp, lastSmsCode())
    activity.findViewById<View>(R.id.buttonLogin).performClick()
    var next: Intent? = null
    idleUntil { shadowOf(activity).nextStartedActivity.also { next = it } != null }
    return next!!
}
