/*
 * Keeps the attached view and forwards resource messages to it. API errors are only printed, and
 * before onAttachView, showResourceString does nothing.
 */
package com.quanerix.base

import com.quanerix.common.constants.BaseConstants

open class BasePresenter<V : BaseViewsContract> : BasePresenterContract<V> {

    var baseView: V? = null

    override fun onAttachView(view: V) {
        this.baseView = view
    }

    override fun getAttachedView(): V? {
        return baseView
    }

    override fun onApiError(errorMsg: String) {
        BaseConstants.print("error occured $errorMsg")
    }

    override fun showResourceString(resourceId: Int) {
        baseView?.showResourceString(resourceId)
    }

}
