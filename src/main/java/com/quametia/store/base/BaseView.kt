/*
 * Common contract for screens. BaseActivity implements it, and BaseFragment and BaseDialog forward
 * it there, so callers get the same behavior from any of them.
 */
package com.quametia.store.base

import com.quametia.store.common.AppContainer

interface BaseView {

    val appContainer: AppContainer

    fun showMessage(message: String)

    fun showMessage(resId: Int)

    fun showLoading()

    fun hideLoading()

    fun addFragment(fragment: BaseFragment, tag: String)

    fun replaceFragment(fragment: BaseFragment, tag: String)

    fun removeFragment(fragment: BaseFragment)

    fun closeKeyboard()

    /**
     * The Int overloads take string resource ids. A null callback just closes the dialog.
     */
    fun showDialog(title: Int, message: Int, onConfirm: (() -> Unit)?)

    fun showDialog(title: String, message: String, onConfirm: (() -> Unit)?)

    fun showDialog(title: Int, message: Int, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)

    fun showDialog(title: String, message: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?)
}
