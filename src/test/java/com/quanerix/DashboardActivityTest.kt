/*
 * Exercises the dashboard and the partner web screen end to end: the signed-in launch path, the
 * partner grid and its logos, the top-bar shortcuts, and how the web screen handles back,
 * geolocation prompts and non-web links. Each test starts signed out and registers Picasso's
 * content provider so image loading can start. Logo checks compare decoded bitmaps and advance the
 * looper clock until Picasso has delivered them.
 */
package com.quanerix

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebView
import android.widget.ImageView
import androidx.recyclerview.widget.*
import com.quanerix.R.drawable.*
import com.quanerix.feature.activities.*
import com.quanerix.feature.adapter.MedPartnerAdapter
import com.quanerix.model.MedPartnerDataModel
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric.*
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    @Before
    fun setUp() {
        signOut()
        setupContentProvider(PicassoProvider::class.java, "com.quanerix.com.squareup.picasso") // the host's part
    }

    /**
     * The optional intent lets a test start the dashboard the way another screen launched it.
     */
    private fun dashboard(intent: Intent? = null) = buildActivity(DashboardActivity::class.java, intent).setup().get()
    private fun DashboardActivity.grid() = findViewById<RecyclerView>(R.id.recyclerviewPartners)
    /**
     * The !! throws for a row that was never laid out, instead of returning null.
     */
    private fun DashboardActivity.logo(position: Int) =
        grid().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.imageviewPartnerLogo)

    private fun partnerPage(url: String) =
        buildActivity(WebviewActivity::class.java, Intent().putExtra("webUrl", url)).setup().get()

    /** Picasso sets images only once the looper clock moves. */
    private fun advanceUntil(done: () -> Boolean) = idleUntil { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /**
     * This compares pixels rather than resource ids, because the ImageView holds a BitmapDrawable
     * decoded by Picasso. An equal bitmap means the expected resource was loaded.
     */
    private fun ImageView.shows(res: Int) = (drawable as BitmapDrawable).bitmap.sameAs(BitmapFactory.decodeResource(resources, res))

    @Test
    fun signedInUserOpensDashboardWithGridAndBanner() {
        signIn("9000000301")
        // The dashboard is started with the intent that the login screen itself fired for a
        // signed-in user, so the real hand-off is covered.
        val activity = dashboard(shadowOf(buildActivity(LoginActivity::class.java).setup().get()).nextStartedActivity)
        assertEquals(16, activity.grid().adapter!!.itemCount)
        assertEquals(3, (activity.grid().layoutManager as GridLayoutManager).spanCount)
        val banner = activity.findViewById<ImageView>(R.id.imageviewTopBanner)
        advanceUntil { banner.drawable != null }
        assertTrue(banner.shows(R.drawable.banner))
    }

    @Test
    @Config(qualifiers = "h2000dp") // every row laid out
    fun eachPartnerShowsItsOwnLogoAndOtherIdsTheFallback() {
        val activity = dashboard()
        val adapter = activity.grid().adapter as MedPartnerAdapter
        // Because list is a var, += builds a new list ending in an id-0 entry and assigns it. The
        // adapter must then be notified before a 17th row appears.
        adapter.list += MedPartnerDataModel(0, "Unknown", "https://example.com/")
        adapter.notifyDataSetChanged()
        // Expected drawables in adapter order. Positions 0 to 14 show the logos mapped to ids 1 to
        // 15, and positions 15 and 16 both get the fallback; position 16 is the added id-0 entry.
        val logos = listOf(medlife_logo, onemg_logo, jiva_logo, mfine_logo, sastasundar_logo, netmeds_logo, zoylo_logo,
            medplus_logo, practo_logo, medibuddy_logo, hch_logo, medlife_express_logo, himalaya_logo, lyberate_logo,
            patanjali_logo, medonway_logo, medonway_logo)
        // Waits until all 17 rows are laid out and every logo has a drawable.
        advanceUntil { activity.grid().childCount == 17 && logos.indices.all { activity.logo(it).drawable != null } }
        logos.forEachIndexed { position, res -> assertTrue("position $position", activity.logo(position).shows(res)) }
    }

    @Test
    fun bannerShareAndUserIconOpenTheirTargets() {
        val activity = dashboard()
        // Clicks the view and returns the next activity the dashboard started, or null if none.
        val open = { id: Int -> activity.findViewById<View>(id).performClick(); shadowOf(activity).nextStartedActivity }
        val store = open(R.id.imageviewTopBanner)
        assertEquals(Intent.ACTION_VIEW to "https://bit.ly/342OcWj", store.action to store.dataString)
        // The share tap starts a chooser; the actual send intent is nested inside it as
        // EXTRA_INTENT.
        val send = open(R.id.cardViewShareApp).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", "Download the app now. https://play.google.com/store/apps/details?id=com.quanerix"),
            listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
        assertEquals(UserDetailsActivity::class.java.name, open(R.id.userDetailsImageView).component!!.className)
    }

    @Test
    fun privacyIconOpensPrivacyWhoseBackImageClosesIt() {
        val activity = dashboard()
        activity.findViewById<View>(R.id.userPrivacyImageView).performClick()
        val privacy = buildActivity(PrivacyActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        privacy.findViewById<View>(R.id.imageView2).performClick()
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun partnerLogoTapOpensItsPageInWebview() {
        val activity = dashboard()
        activity.logo(4).performClick()
        val webview = buildActivity(WebviewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("https://www.sastasundar.com/", shadowOf(webview.findViewById<WebView>(R.id.webviewContainer)).lastLoadedUrl)
    }

    @Test
    fun webviewWithoutUrlToastsAndCloses() {
        // Without a webUrl extra, the web screen toasts and finishes during setup.
        assertTrue(buildActivity(WebviewActivity::class.java).setup().get().isFinishing)
        assertEquals("No Link available", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backGoesBackInPageHistoryThenLeaves() {
        val start = "https://www.practo.com/"
        val activity = partnerPage(start)
        val page = activity.findViewById<WebView>(R.id.webviewContainer)
        // The host's part: the engine's history of shown pages, the start page and a followed link.
        listOf(start, start + "doctors").forEach(shadowOf(page)::pushEntryToHistory)
        // The first back steps from the followed link to the start page. The second finds no
        // history left, so the screen finishes.
        activity.onBackPressed()
        assertEquals(start, page.url)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageGetsLocationOnlyWhenTheUserAllowsIt() {
        val page = partnerPage("https://www.practo.com/").findViewById<WebView>(R.id.webviewContainer)
        val answers = mutableListOf<Boolean>()
        val callback = GeolocationPermissions.Callback { _, allow, _ -> answers += allow }
        page.webChromeClient!!.onGeolocationPermissionsShowPrompt("https://ads.example", callback)
        // Nothing is answered until the user taps the alert dialog the prompt opens.
        assertEquals(listOf<Boolean>(), answers)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(true), answers)
    }

    @Test
    fun webLinksStayInPageAndOtherSchemesOpenTheirApp() {
        val start = "https://www.practo.com/"
        val activity = partnerPage(start)
        val page = activity.findViewById<WebView>(R.id.webviewContainer)
        // An https link is loaded in the same WebView, so it becomes the last loaded url.
        page.webViewClient.shouldOverrideUrlLoading(page, start + "doctors")
        assertEquals(start + "doctors", shadowOf(page).lastLoadedUrl)
        // A tel: link is claimed (true is returned) and handed on as ACTION_VIEW, leaving the
        // page's last loaded url unchanged.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(page, "tel:+911234567890"))
        assertEquals(start + "doctors", shadowOf(page).lastLoadedUrl)
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("tel:+911234567890"), call.action to call.data)
    }
}
