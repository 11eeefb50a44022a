package com.quanerix

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Runs the main looper until [done] holds; the app's coroutines post back to it from IO threads. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** The stand-in keeps its signed-in user for the process; each test starts signed out. */
fun signOut() {
    FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }
        .set(FirebaseAuth.getInstance(), null)
}

/** The code of the newest "SMS", read as a tester reads it from the log. */
fun lastSmsCode(): String =
    ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_LOG_TAG).last().msg.takeLast(6)
