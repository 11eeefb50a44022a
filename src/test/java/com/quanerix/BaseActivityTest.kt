/*
 * Drives the shared activity helpers through a real screen under Robolectric: progress dialog,
 * toasts, intent starts, fragment swaps, permission requests and the keyboard. Fragment
 * transactions commit asynchronously, so the main looper is idled before the fragment manager is
 * read. The presenter check shows that resource strings reach the screen only once a view is
 * attached.
 */
package com.quanerix

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.quanerix.common.constants.RequestCodeConstants.REQUEST_CODE_PERMISSION
import com.quanerix.common.interfaces.PermissionAskListener
import com.quanerix.base.BasePresenter
import com.quanerix.base.BaseViewsContract
import com.quanerix.feature.activities.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /**
     * setup() runs create, start and resume, so the screen is resumed before any helper is called.
     * JUnit makes a new test instance per method, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
    private val fragments = activity.supportFragmentManager

    /**
     * Runs every task already posted to the main looper, which is when queued fragment commits
     * take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun helpersDriveARealScreen() {
        activity.showProgress()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The dialog's content view is a ViewGroup whose second child is the text label; index 1
        // depends on that layout order.
        assertEquals("Loading ...", ((shadowOf(dialog).view as ViewGroup).getChildAt(1) as TextView).text)
        activity.hideProgress()
        assertFalse(dialog.isShowing)

        activity.showShortToastMsg("Hello")
        assertEquals("Hello", ShadowToast.getTextOfLatestToast())
        val presenter = BasePresenter<BaseViewsContract>()
        presenter.showResourceString(R.string.app_name)
        // The count is still one, the toast from showShortToastMsg, because with no view attached
        // showResourceString shows nothing.
        assertEquals(1, ShadowToast.shownToastCount())
        presenter.onAttachView(activity)
        presenter.showResourceString(R.string.app_name)
        assertEquals("Quanerix", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)

        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"))
        activity.startIntent(view)
        assertSame(view, shadowOf(activity).nextStartedActivity)
        activity.startIntentWithResult(view, 7)
        assertEquals(7, shadowOf(activity).nextStartedActivityForResult.requestCode)

        val first = Fragment()
        activity.replaceFragment(first, android.R.id.content, "first")
        idle()
        assertSame(first, fragments.findFragmentByTag("first"))
        // replaceFragment adds nothing to the back stack, so the count stays 0. Only
        // replaceBackstackedFragment raises it to 1 below.
        assertEquals(0, fragments.backStackEntryCount)
        val second = Fragment()
        activity.replaceBackstackedFragment(second, android.R.id.content, "second", null)
        idle()
        assertSame(second, fragments.findFragmentByTag("second"))
        assertSame(second, fragments.findFragmentById(android.R.id.content))
        assertEquals(1, fragments.backStackEntryCount)

        activity.askApplicationPermission(emptyArray(), null)
        // An empty permission array makes no request at all, and a null listener is accepted.
        assertNull(shadowOf(activity).lastRequestedPermission)
        activity.showKeyboard()
        activity.hideKeyboard()
    }

    @Test
    fun unhandledIntentShowsNoActivityToast() {
        // With checkActivities on, nothing resolves the made-up action, so both start helpers take
        // their error path and each shows one toast.
        shadowOf(activity.application).checkActivities(true)
        val intent = Intent("com.quanerix.NO_SUCH_ACTION")
        activity.startIntent(intent)
        activity.startIntentWithResult(intent, 7)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.error_no_activity_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun taggedFragmentIsNotAddedTwice() {
        val first = Fragment()
        activity.replaceFragment(first, android.R.id.content, "tag")
        idle()
        activity.replaceFragment(Fragment(), android.R.id.content, "tag")
        activity.replaceBackstackedFragment(Fragment(), android.R.id.content, "tag", null)
        idle()
        assertSame(first, fragments.findFragmentByTag("tag"))
        // The later calls reuse an existing tag, so neither replaces the fragment nor pushes a
        // back-stack entry.
        assertEquals(0, fragments.backStackEntryCount)
    }

    @Test
    fun cancelledPermissionRequestReportsNoOutcome() {
        val heard = mutableListOf<String>()
        activity.askApplicationPermission(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), object : PermissionAskListener {
            override fun onPermissionGranted() { heard += "granted" }
            override fun onPermissionPreviouslyDenied() { heard += "denied" }
            override fun onPermissionPreviouslyDeniedWithNeverAskAgain() { heard += "never ask again" }
        })
        // The system calls back with empty arrays when it interrupts the request.
        activity.onRequestPermissionsResult(REQUEST_CODE_PERMISSION, emptyArray(), IntArray(0))
        // No callback fires, because an empty result is neither granted, denied nor
        // never-ask-again.
        assertEquals(listOf<String>(), heard)
    }
}
