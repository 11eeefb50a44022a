/*
 * Gives each screen that extends it the shared helpers of BaseViewsContract: a loading dialog
 * built in code, soft keyboard control, toasts, guarded activity launches and fragment replacement
 * that checks tags. Permission requests go through PermissionManager. askApplicationPermission
 * records the asked flags, keeps the listener and sends the request. onRequestPermissionsResult
 * later reads the live grant state and calls at most one listener method. The only state is the
 * dialog and the listener, each held in one field and replaced by the next call, and
 * PermissionManager needs its context set, as BaseApp does at startup, before these checks run.
 */
package com.quanerix.base

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.quanerix.R
import com.quanerix.common.appManager.PermissionManager
import com.quanerix.common.constants.RequestCodeConstants
import com.quanerix.common.interfaces.PermissionAskListener

open class BaseActivity : AppCompatActivity(), BaseViewsContract {

    /**
     * Holds the dialog from the latest showProgress and keeps it after dismissal, which is why
     * hideProgress checks isShowing before dismissing.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Holds the listener of the most recent askApplicationPermission, so a result for an earlier
     * request is reported to the newer listener.
     */
    private var permissionListener: PermissionAskListener? = null


    override fun showProgress() {

        // The dialog is built in code. Each call closes the previous dialog before it creates a new
        // one, so hideProgress always reaches the one showing. Padding values are raw pixels.
        hideProgress()
        val llPadding = 30
        val ll = LinearLayout(this@BaseActivity)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        ll.gravity = Gravity.CENTER
        var llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam
        val progressBar = ProgressBar(this@BaseActivity)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, llPadding, 0)
        progressBar.layoutParams = llParam
        // A fresh params object for the text, so its settings don't alter the one already shared
        // by the layout and the progress bar.
        llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(this@BaseActivity)
        tvText.text = "Loading ..."
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = llParam
        ll.addView(progressBar)
        ll.addView(tvText)
        val builder = AlertDialog.Builder(this@BaseActivity)
        // Cancelable, so the back key can close the dialog without hideProgress being called.
        builder.setCancelable(true)
        builder.setView(ll)
        alertDialog = builder.create()
        alertDialog?.show()
        val window: Window? = alertDialog?.window
        if (window != null) {
            // The attributes are copied first so that only width and height change, and
            // WRAP_CONTENT sizes the dialog to the spinner and text rather than the default dialog
            // width.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(alertDialog?.window!!.attributes)
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            alertDialog?.window?.attributes = layoutParams
        }
    }

    override fun hideProgress() {
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog?.dismiss()
            }
        }
    }

    override fun showKeyboard() {
        try {
            // With no focused view nothing happens, and any error from the input service is
            // swallowed, leaving the keyboard as it was.
            if (currentFocus != null) {
                val imm: InputMethodManager =
                    this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        } catch (ex: Exception) {

        }
    }

    override fun hideKeyboard() {
        try {
            var view = this.currentFocus
            if (view != null) {
                val imm: InputMethodManager =
                    this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The focused view's window token tells the input method which window's keyboard
                // to close.
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } catch (ex: Exception) {
        }
    }

    override fun askApplicationPermission(permissions: Array<String>, listener: PermissionAskListener?) {
        // Stored even for an empty array, in which case no request is sent and no callback
        // follows.
        this.permissionListener = listener

        if(permissions.isNotEmpty()){
        // Marks each location permission as asked before the request. Both a never-asked
        // permission and one blocked with never ask again show no rationale, and this flag is how
        // shouldAskPermissionFromSettings tells them apart.
        PermissionManager.updatePermissionAskedSharedPrefValues(permissions)
        ActivityCompat.requestPermissions(
            this,
            permissions,
            RequestCodeConstants.REQUEST_CODE_PERMISSION
        )
        }
    }

    //check for result of all requested permissions such that
    //if all permissions are granted : onPermissionGranted()
    //if permission is denied with never ask again : onPermissionPreviouslyDeniedWithNeverAskAgain()
    //otherwise : onPermissionPreviouslyDenied()
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Empty arrays mean the system interrupted the request: a cancellation, so no outcome is
        // reported.
        if (requestCode == RequestCodeConstants.REQUEST_CODE_PERMISSION && permissions.isNotEmpty()) {
            // For example, a request for fine then coarse location with only coarse granted stops
            // false at fine, and the settings check then picks between the two denial callbacks.
            var isAllGranted = true
            // Uses the current grant state rather than grantResults.
            for (permission in permissions) {
                if (!PermissionManager.isPermissionGranted(permission)) {
                    isAllGranted = false
                    break
                }
            }

            // Only one of the three listener methods runs, and none when the listener is null.
            if (isAllGranted) {
                if (permissionListener != null) {
                    permissionListener!!.onPermissionGranted()
                }
            } else if (PermissionManager.shouldAskPermissionFromSettings(this, permissions)) {

                if (permissionListener != null) {
                    permissionListener!!.onPermissionPreviouslyDeniedWithNeverAskAgain()
                }
            } else {
                if (permissionListener != null) {
                    permissionListener!!.onPermissionPreviouslyDenied()
                }
            }
        }
    }

    override fun startIntent(intent: Intent) {
        try {
            // Only ActivityNotFoundException is caught here; other launch errors reach the caller.
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            showShortToastMsg(resources.getString(R.string.error_no_activity_found))
        }
    }

    override fun startIntentWithResult(intent: Intent, requestCode: Int) {
        try {
            // Any Exception is caught here and reported with the same no-activity message.
            startActivityForResult(intent, requestCode)
        } catch (ex: Exception) {
            showShortToastMsg(resources.getString(R.string.error_no_activity_found))
        }
    }

    override fun showShortToastMsg(msg: String) {
        Toast.makeText(
            this,
            msg,
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun showResourceString(resourceId: Int) {
        showShortToastMsg(resources.getString(resourceId))
    }


    override fun replaceBackstackedFragment(
        fragment: Fragment,
        containerViewId: Int,
        thisFragmentTag: String?,
        backStackFragmentTag: String?
    ) {
        // When a fragment with this tag already exists, the call does nothing, so repeating it
        // adds no duplicate; the back stack entry lets Back return to the replaced fragment.
        if (supportFragmentManager.findFragmentByTag(thisFragmentTag) == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(containerViewId, fragment, thisFragmentTag)
                .addToBackStack(backStackFragmentTag)
                .commit()
        }
    }


    override fun replaceFragment(fragment: Fragment, containerViewId: Int, thisFragmentTag: String?) {
        // Same tag check but with no back stack entry, so Back does not restore the replaced
        // fragment.
        if (supportFragmentManager.findFragmentByTag(thisFragmentTag) == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(containerViewId, fragment, thisFragmentTag)
                .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RequestCodeConstants.REQUEST_CODE_APP_SETTINGS) {
        }
    }



}
