/*
 * Holds the host activity, captured once in onCreate, and routes every call through it. As a
 * result, all fragment subclasses share the activity's toasts, dialogs and transactions without
 * their own copies.
 */
package com.quametia.store.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.quametia.store.common.AppContainer

/**
 * Forwards every BaseView call to the hosting BaseActivity, so add and replace transactions land
 * in that activity's getFragmentContainerId().
 */
abstract class BaseFragment : Fragment(), BaseView {

    private lateinit var _activity: BaseActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a BaseActivity or this cast throws. Calls made before onCreate throw
        // because _activity is still uninitialized.
        _activity = activity as BaseActivity
    }

    override fun showMessage(resId: Int) {
        _activity.showMessage(resId)
    }

    override fun showMessage(message: String) {
        _activity.showMessage(message)
    }

    override fun showLoading() {
        _activity.showLoading()
    }

    override fun hideLoading() {
        _activity.hideLoading()
    }

    override fun addFragment(fragment: BaseFragment, tag: String) {
        _activity.addFragment(fragment, tag)
    }

    override fun replaceFragment(fragment: BaseFragment, tag: String) {
        _activity.replaceFragment(fragment, tag)
    }

    override fun removeFragment(fragment: BaseFragment) {
        _activity.removeFragment(fragment)
    }

    /**
     * Goes through the activity's removeFragment, which records no back-stack entry, so Back will
     * not bring this fragment back.
     */
    fun removeCurrentFragment() {
        removeFragment(this)
    }

    /**
     * Hides the keyboard for whichever view has focus in the activity's window, not only for views
     * inside this fragment.
     */
    override fun closeKeyboard() {
        _activity.closeKeyboard()
    }

    override fun showDialog(title: Int, message: Int, onConfirm: (() -> Unit)?) {
        _activity.showDialog(title, message, onConfirm)
    }

    override fun showDialog(title: String, message: String, onConfirm: (() -> Unit)?) {
        _activity.showDialog(title, message, onConfirm)
    }

    override fun showDialog(title: Int, message: Int, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        _activity.showDialog(title, message, onConfirm, onCancel)
    }

    override fun showDialog(title: String, message: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        _activity.showDialog(title, message, onConfirm, onCancel)
    }

    override val appContainer: AppContainer
        get() = _activity.appContainer
}
