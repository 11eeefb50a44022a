package com.quanerix.base

import android.content.Intent

import androidx.fragment.app.Fragment

import com.quanerix.common.interfaces.PermissionAskListener

/**
 * UI actions a presenter can call on its screen, all implemented by BaseActivity. An empty
 * permissions array sends no request and no callback. The requestCode passed to
 * startIntentWithResult comes back in onActivityResult. Both fragment methods do nothing when a
 * fragment tagged thisFragmentTag already exists.
 */
interface BaseViewsContract {
    /**
     *displays progressbar
     */
    fun showProgress()

    /**
     *hides progress bar
     */
    fun hideProgress()

    /**
     *shows keyboard
     */
    fun showKeyboard()

    /**
     *hides keyboard
     */
    fun hideKeyboard()

    /**
     *asks required permission and operates on interactions with any of the three actions
     *1. onPermissionGranted()
     *2. onPermissionPreviouslyDenied()
     *3. onPermissionPreviouslyDeniedWithNeverAskAgain()
     * @param permissions    list of permission to ask
     * @param listener    interacttion with the three actions
     */
    fun askApplicationPermission(permissions:Array<String>, listener: PermissionAskListener?)

    /**
     *starts intent to get and launch any implicit actvity
     *@param intent abstract description of an operation to be performed
     */
    fun startIntent(intent: Intent)

    /**
     *starts intent to get and launch any implicit actvity with result
     *@param intent abstract description of an operation to be performed
     */
    fun startIntentWithResult(intent: Intent, requestCode:Int)

    /**
     *Show short toast message
     *@param msg message to show plus length as short
     */
    fun showShortToastMsg(msg:String)

    /**
     *Show short toast message of a string resource
     *@param resourceId string resource id to show
     */
    fun showResourceString(resourceId:Int)

    /**
     * fragment replace with backstack
     */
    fun replaceBackstackedFragment(fragment: Fragment, containerViewId:Int, thisFragmentTag: String?, backStackFragmentTag: String?)

    /**
     * fragment replace
     */
    fun replaceFragment(fragment: Fragment, containerViewId:Int, thisFragmentTag: String?)
}
