package com.quanerix

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.quanerix.base.BaseApp
import com.quanerix.feature.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() = signOut()

    @Test
    fun startShowsMobileScreenToSignedOutUser() {
        assertTrue(RuntimeEnvironment.getApplication() is BaseApp)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.linearLayoutGenerateOtp).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.linearLayoutVerifyOtp).visibility)
    }
}
