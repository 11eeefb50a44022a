/*
 * Covers the dashboard's location permission flow. The dashboard asks for fine and coarse location
 * on start and, once granted, writes the newest reported fix into the signed-in user's profile.
 * After a denial it asks again when a rationale may be shown, and opens app settings when none
 * may. Answers go straight into onRequestPermissionsResult with the shared request code.
 */
package com.quanerix

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager.*
import android.location.Location
import com.google.android.gms.location.LocationResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.quanerix.common.constants.RequestCodeConstants.REQUEST_CODE_PERMISSION
import com.quanerix.feature.activities.DashboardActivity
import com.quanerix.model.UserProfileEntity
import com.quanerix.storage.sharedPrefStorage.SharedPrefManager
import com.squareup.picasso.PicassoProvider
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationTest {

    private val perms = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)

    @Before
    fun setUp() {
        signOut()
        setupContentProvider(PicassoProvider::class.java, "com.quanerix.com.squareup.picasso")
    }

    private fun dashboard() = buildActivity(DashboardActivity::class.java).setup().get()
    /**
     * Answers both permissions with the same result code, as one system dialog would.
     */
    private fun DashboardActivity.answer(result: Int) = onRequestPermissionsResult(REQUEST_CODE_PERMISSION, perms, IntArray(2) { result })
    private fun DashboardActivity.rationale(show: Boolean) =
        perms.forEach { shadowOf(packageManager).setShouldShowRequestPermissionRationale(it, show) }
    private fun fix(lat: Double, lng: Double) = Location("fused").apply { latitude = lat; longitude = lng }

    @Test
    fun grantedWritesNewestFixIntoProfile() {
        signIn("9000000501")
        val activity = dashboard()
        assertArrayEquals(perms, shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // The grant is also recorded on the application, so later permission checks pass as well
        // as the reported result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        activity.answer(PERMISSION_GRANTED)
        // Play services is missing here: the request shows only as the lifecycle fragment its location client attaches.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("SupportLifecycleFragmentImpl") != null }
        // Three fixes arrive in one result. Only the last, 12.5 and 77.25, ends up in the profile,
        // stored as strings.
        activity.callback.onLocationResult(LocationResult.create(listOf(fix(1.0, 2.0), fix(3.0, 4.0), fix(12.5, 77.25))))
        // Polls until the stored preference reports that location was updated.
        idleUntil { SharedPrefManager.isLocationUpdated() }
        val doc = FirebaseFirestore.getInstance().collection("userProfile").document(FirebaseAuth.getInstance().currentUser!!.uid)
        val profile = doc.get().result!!.toObject(UserProfileEntity::class.java)!!
        assertEquals("12.5" to "77.25", profile.latitude to profile.longitude)
    }

    @Test
    fun deniedAsksAgainAndNeverAskAgainOpensAppSettings() {
        val activity = dashboard()
        val firstAsk = shadowOf(activity).lastRequestedPermission
        activity.rationale(true)
        activity.answer(PERMISSION_DENIED)
        // A different request object means the activity asked again after a denial that allowed a
        // rationale.
        assertNotSame(firstAsk, shadowOf(activity).lastRequestedPermission)
        activity.rationale(false)
        activity.answer(PERMISSION_DENIED)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS" to "package:com.quanerix", settings.action to settings.dataString)
    }
}
