/*
 * Declares the presenter side: attaching a view, reading it, reporting errors.
 */
package com.quanerix.base

interface BasePresenterContract<V : BaseViewsContract> {

    fun onAttachView(view: V)
    fun getAttachedView(): V?
    fun onApiError(errorMsg: String)
    fun showResourceString(resourceId: Int)

}
