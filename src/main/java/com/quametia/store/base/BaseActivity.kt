/*
 * Gives every activity one shared BaseView implementation of toasts, OK/Cancel dialogs, keyboard
 * hiding and fragment transactions into the container each subclass names. Resource-id overloads
 * turn ids into text through getStringInternal and then defer to the string overloads.
 * BaseFragment and BaseDialog forward their own calls here, so they behave exactly like this
 * class.
 */
package com.quametia.store.base

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quametia.store.BuildConfig
import com.quametia.store.R
import com.quametia.store.common.AppContainer
import com.quametia.store.common.UpStoreApp

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Id of the view that add and replace place fragments into; the fragment manager fails if the
     * current layout has no view with this id.
     */
    abstract fun getFragmentContainerId(): Int

    val versionString: String
        get() {
            val flavor = BuildConfig.FLAVOR
            // Picks the label passed as the second argument of R.string.version: "dev" stays
            // "dev", "demo" becomes "prod", and any other flavor gives "unknown".
            val type = when (flavor) {
                "dev" -> "dev"
                "demo" -> "prod"
                else -> "unknown"
            }

            return getString(
                R.string.version,
                BuildConfig.VERSION_NAME,
                type
            )
        }

    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(resId: Int) {
        val message = getStringInternal(resId)
        showMessage(message)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Stacks the fragment over whatever the container already shows, and the tagged back-stack
     * entry lets Back undo it. commit() runs later, not at once, and throws IllegalStateException
     * once the activity has saved its state.
     */
    override fun addFragment(fragment: BaseFragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .add(getFragmentContainerId(), fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    override fun replaceFragment(fragment: BaseFragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(getFragmentContainerId(), fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * No back-stack entry is recorded, so Back does not restore the removed fragment.
     */
    override fun removeFragment(fragment: BaseFragment) {
        supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commit()
    }
    override fun closeKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = this.currentFocus
        // With nothing focused, a fresh View is used so that windowToken is read from a real
        // object instead of a null focus.
        if (view == null) {
            view = View(this)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun showDialog(title: Int, message: Int, onConfirm: (() -> Unit)?) {
        showDialog(getStringInternal(title), getStringInternal(message), onConfirm)
    }

    override fun showDialog(title: String, message: String, onConfirm: (() -> Unit)?) {
        // Back and taps outside do nothing because cancelable is off. OK is the only way out, and
        // it runs onConfirm, if given, before dismissing.
        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                onConfirm?.invoke()
                dialog.dismiss()
            }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    override fun showDialog(title: Int, message: Int, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        showDialog(getStringInternal(title), getStringInternal(message), onConfirm, onCancel)
    }

    override fun showDialog(title: String, message: String, onConfirm: (() -> Unit)?, onCancel: (() -> Unit)?) {
        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                onConfirm?.invoke()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                onCancel?.invoke()
                dialog.dismiss()
            }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Gives an empty string instead of throwing when resId names no string resource, so a bad id
     * shows blank text rather than crashing.
     */
    private fun getStringInternal(resId: Int) =
        try {
            getString(resId)
        } catch (ex: Resources.NotFoundException) {
            ""
        }

    override val appContainer: AppContainer
        get() = UpStoreApp.UPStore.appContainer
}
