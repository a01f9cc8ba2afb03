/*
 * Hosts a checkout page in a WebView and turns its redirect URLs into subscription checks. The
 * fragment reads the checkout URL from its arguments, loads it and watches each navigation: a URL
 * ending in the success target starts a delayed check on CheckoutViewModel, and one ending in the
 * failure target shows a dialog that removes the fragment. The SubscriptionStatus values the view
 * model posts drive the loading overlay and choose between a success dialog that opens
 * MainActivity, an unknown-error dialog and an error message. setupObservers runs from
 * onViewCreated because it binds to viewLifecycleOwner, which exists only while the view does.
 */
package com.quametia.store.checkout

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.quametia.store.R
import com.quametia.store.base.BaseFragment
import com.quametia.store.common.Constants
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CheckoutFragment : BaseFragment() {

    /**
     * Set in onViewCreated, and read again by the client's onPageFinished, so it must be assigned
     * before any page loads.
     */
    lateinit var webview: WebView
    private lateinit var loadingWrapper: View
    private lateinit var statusTv: TextView

    private val viewModel: CheckoutViewModel by viewModels { SimpleViewModelFactory(appContainer) }

    /**
     * Returning false for either target lets the WebView go on loading the redirect while the
     * fragment reacts; every other URL gets the default handling.
     */
    private val client = object : WebViewClient() {
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            // Matching is by case-sensitive suffix, so any scheme or prefix before the target
            // still matches.
            if (url.endsWith(SUCCESS)) {
                // The overlay is shown at once to cover the 2500 ms wait before the view model
                // posts its own loading state.
                showLoading()
                onPaymentSuccess()
                return false
            } else if (url.endsWith(FAILED)) {
                Log.d(TAG, "redirect payment-failed")
                onPaymentFailed()
                return false
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Runs after every page, the success redirect page included, hiding the overlay and
            // revealing the WebView.
            CoroutineScope(Dispatchers.Main).launch {
                hideLoading()
                webview.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webview = view.findViewById(R.id.checkout_web_view)
        loadingWrapper = view.findViewById(R.id.loading_wrapper)
        statusTv = view.findViewById(R.id.checkout_status_tv)
        webview.settings.javaScriptEnabled = true
        webview.webViewClient = client
        // A missing argument gives null, which leads to the unknown-error dialog below.
        val url = arguments?.get(Constants.CHECKOUT_URL) as String?

        if (url == null) {
            hideLoading()
            showUnknownErrorDialog()
        } else if (url.endsWith(SUCCESS, ignoreCase = true)) {
            onPaymentSuccess()
        } else {
            webview.loadUrl(url)
        }

        setupObservers()
    }

    private fun setupObservers() {
        // Each status is handled as a whole, for example Loading gives isLoading true, so the
        // overlay shows and no dialog opens; Data(false) hides the overlay and, with no error,
        // opens the unknown-error dialog; Error hides the overlay and shows only its message.
        viewModel.subscriptionStatus.observe(viewLifecycleOwner) {
            if (it.isLoading) {
                showLoading()
            } else {
                hideLoading()
            }

            if (it.isValid) {
                val title = getString(R.string.subscription_success_dialog_title)
                val message = getString(R.string.subscription_success_dialog_message)
                showDialog(title, message) {
                    navigateToMainActivity()
                }
            } else if (!it.isValid && !it.isLoading && it.error == null) {
                showUnknownErrorDialog()
            }

            if (it.error != null) {
                showMessage(it.error)
            }
        }
    }

    /**
     * Finishing the host activity after starting MainActivity keeps checkout off the back stack.
     */
    internal fun navigateToMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        startActivity(intent)
        activity?.finish()
    }

    private fun onPaymentSuccess() {
        // The 2500 ms wait runs in the fragment's lifecycleScope, so it is cancelled if the
        // fragment is destroyed first.
        lifecycleScope.launch {
            delay(2500)
            viewModel.checkAccountHasSubscription()
        }
    }

    private fun onPaymentFailed() {
        val title = R.string.payment_failed_dialog_title
        val message = R.string.payment_failed_dialog_message
        // Dismissing the dialog removes this fragment, ending checkout.
        showDialog(title, message) {
            removeCurrentFragment()
        }
    }

    private fun showUnknownErrorDialog() {
        val title = R.string.subscription_failed_dialog_title
        val message = R.string.subscription_failed_dialog_message
        showDialog(title, message) {
            removeCurrentFragment()
        }
    }

    /**
     * Relies on loadingWrapper set in onViewCreated.
     */
    override fun showLoading() {
        loadingWrapper.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingWrapper.visibility = View.GONE
    }

    companion object {
        val TAG = "CheckoutFragment"

        // Redirect targets that end the checkout flow
        private const val SUCCESS = "store.example/payment-succeed"
        private const val FAILED = "store.example/payment-failed"
    }
}
