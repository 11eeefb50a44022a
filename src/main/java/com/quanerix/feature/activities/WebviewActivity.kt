/*
 * Shows a web page inside a full-screen WebView and keeps navigation in it; the page address comes
 * from the launching intent's "webUrl" extra. onCreate configures the view and attaches two
 * clients: a page client that drives a modal loading dialog, and a chrome client that asks the
 * user before sharing location. It then loads the address, or closes the screen with a toast when
 * none is given. A page start opens the dialog, and a page finish or an in-view redirect closes
 * it; back presses walk the page history before leaving the screen.
 */
package com.quanerix.feature.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.quanerix.R
import com.quanerix.base.BaseActivity
import com.quanerix.common.constants.BaseConstants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebviewActivity : BaseActivity() {
    /**
     * Lazy so the lookup runs only after setContentView in onCreate; touching it earlier would
     * find no view.
     */
    private val webviewContainer by lazy { findViewById<WebView>(R.id.webviewContainer) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        BaseConstants.logEvent("Webview", this)
        webviewContainer.settings.javaScriptEnabled = true
        webviewContainer.settings.javaScriptCanOpenWindowsAutomatically = true
        webviewContainer.settings.domStorageEnabled = true;
        webviewContainer.settings.databaseEnabled = true;
        webviewContainer.settings.minimumFontSize = 1
        webviewContainer.settings.minimumLogicalFontSize = 1
        webviewContainer.settings.allowFileAccess = true
        webviewContainer.settings.allowFileAccessFromFileURLs = false
        webviewContainer.settings.allowUniversalAccessFromFileURLs = false
        webviewContainer.settings.supportMultipleWindows()
        webviewContainer.settings.setGeolocationEnabled(true)

        // Both clients are set before loadUrl below, so the very first page start already shows
        // the loading dialog.
        webviewContainer.webChromeClient = MyWebChromeClient()
        webviewContainer.webViewClient = MyWebViewClient(this)

        try{
            // A null intent, a missing or empty extra, or any exception thrown while loading all
            // end in closeActivity, so the screen never stays open without a page.
            intent?.let {
                val url = it.getStringExtra("webUrl")
                if (!TextUtils.isEmpty(url)){
                    webviewContainer.loadUrl(url!!)
                }else{
                    closeActivity()
                }
            } ?: closeActivity()
        }catch (e:Exception){
            closeActivity()
        }
    }

    /**
     * Shows a toast and then finishes the activity; used by every path where no page can be
     * loaded.
     */
    private fun closeActivity() {
        showShortToastMsg("No Link available")
        finish()
    }

    /**
     * Hides the navigation bar; the sticky immersive flag lets a swipe reveal it briefly before it
     * hides again.
     */
    fun fullScreen() {
        val decorView: View = window.decorView
        val uiOptions: Int = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
    }
    override fun onBackPressed() {
        // Back first steps through the WebView's history; only once there is no earlier page does
        // the activity close.
        if (webviewContainer.canGoBack()){
            webviewContainer.goBack()
        }else{
            super.onBackPressed()
        }
    }
    /**
     * Holds at most one dialog reference: showProgress replaces it and hideProgress dismisses it,
     * so the two can be called repeatedly in any order.
     */
    internal class MyWebViewClient(var mContext: Context) : WebViewClient() {
        private var alertDialog: AlertDialog? = null
        /**
         * Builds the dialog view in code: a horizontal row with a spinning progress bar padded 30
         * px on its right, then black "Loading ..." text at 20sp.
         */
        fun showProgress() {
            // Dismisses any dialog left from an earlier page start first, so quick redirects don't
            // stack dialogs.
            hideProgress()
            val linearLayout = LinearLayout(mContext)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.setPadding(30, 30, 30, 30)
            linearLayout.gravity = Gravity.CENTER
            var layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            linearLayout.layoutParams = layoutParams
            val progressBar = ProgressBar(mContext)
            progressBar.isIndeterminate = true
            progressBar.setPadding(0, 0, 30, 0)
            progressBar.layoutParams = layoutParams
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            val tvText = TextView(mContext)
            tvText.text = "Loading ..."
            tvText.setTextColor(Color.parseColor("#000000"))
            tvText.textSize = 20f
            tvText.layoutParams = layoutParams
            linearLayout.addView(progressBar)
            linearLayout.addView(tvText)
            val builder: AlertDialog.Builder = AlertDialog.Builder(mContext)
            // Not cancelable, so the user cannot close the dialog; only hideProgress removes it.
            builder.setCancelable(false)
            builder.setView(linearLayout)
            alertDialog = builder.create()
            alertDialog?.show()
            // Attributes are changed after show(), copying the current ones and then setting width
            // and height to wrap content, so the dialog shrinks to fit the row.
            if (alertDialog?.window != null) {
                val windowLayoutParams = WindowManager.LayoutParams()
                windowLayoutParams.copyFrom(alertDialog?.window!!.attributes)
                windowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                alertDialog?.window?.attributes = windowLayoutParams
            }
        }
        fun hideProgress() {
            // Checks isShowing, so hiding a dialog that is already closed or was never shown does
            // nothing.
            alertDialog?.let {
                if (it.isShowing) alertDialog?.dismiss()
            }
        }
        /**
         * Returns true in both branches, so the WebView never follows a link itself. Network URLs
         * are reloaded here through loadUrl, and the resulting onPageStarted shows the dialog
         * again.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            BaseConstants.print("shouldOverrideUrlLoading: $url")
            // Only web links stay in the view; tel:, mailto: and app links open their own app.
            if (!URLUtil.isNetworkUrl(url)) {
                (mContext as BaseActivity).startIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
            view.loadUrl(url)
            hideProgress()
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Runs before the super call on every page start, including redirects.
            showProgress()
            super.onPageStarted(view, url, favicon)
            BaseConstants.print("onPageStarted: $url")
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Hide the loading dialog on the main thread shortly after the page finishes
            CoroutineScope(Dispatchers.Default).launch {
                // The dialog stays up about 1.5 s after a page finishes. If another page starts
                // within that time, this pending hideProgress closes that page's dialog as well.
                delay(1500)
                withContext(Dispatchers.Main){
                    hideProgress()
                }
            }
            BaseConstants.print("onPageFinished: $url")
        }
    }
    private inner class MyWebChromeClient : WebChromeClient() {
        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback?
        ) {
            // The third callback argument false means the choice is not retained, so the same
            // origin is asked again on its next request.
            super.onGeolocationPermissionsShowPrompt(origin, callback)
            // Each page that asks gets the location only when the user allows it.
            AlertDialog.Builder(this@WebviewActivity)
                .setMessage("$origin wants to use your location")
                .setPositiveButton("Allow") { _, _ -> callback?.invoke(origin, true, false) }
                .setNegativeButton("Deny") { _, _ -> callback?.invoke(origin, false, false) }
                .setOnCancelListener { callback?.invoke(origin, false, false) }
                .show()
        }
    }
    /**
     * onResume runs after onCreate and on every return to the foreground, so immersive mode is
     * applied again each time.
     */
    override fun onResume() {
        super.onResume()
        fullScreen();
    }
}
