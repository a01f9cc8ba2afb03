/*
 * Drives the sign-in screen: it reads the typed username and password, asks the view model to sign
 * in, and shows its progress or errors through an overlay and messages. A successful sign-in
 * triggers a subscription check, and the resulting session state decides whether the user goes to
 * the subscription purchase screen or the main screen. Either way the host activity is finished.
 * The view model must exist before views are bound and observers are registered. An AUTO_LOGIN
 * argument starts sign-in without user input.
 */
package com.quametia.store.auth.sign_in

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.quametia.domain.auth.session.SessionState
import com.quametia.store.R
import com.quametia.store.base.BaseFragment
import com.quametia.store.common.Constants
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.main.MainActivity
import com.quametia.store.passwordreset.RequestPasswordResetFragment
import com.quametia.store.subscription.BuySubscriptionActivity

class SignInFragment : BaseFragment() {
    companion object {
        const val TAG = "LoginFragment"
    }

    private lateinit var signInBtn: Button
    private lateinit var usernameInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var forgotPasswordTv: TextView
    private lateinit var loadingIndicator: ProgressBar
    private lateinit var backIv: ImageView
    private lateinit var loadingWrapper: View

    private lateinit var viewModel: SignInViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolved eagerly so the view model exists before the view is created
        viewModel = viewModels<SignInViewModel> {
            SimpleViewModelFactory(appContainer)
        }.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_signin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit view fields are only usable after these lookups, so every listener and
        // observer is set up after them.
        signInBtn = view.findViewById(R.id.sign_in_btn)
        usernameInput = view.findViewById(R.id.username_input)
        passwordInput = view.findViewById(R.id.password_input)
        forgotPasswordTv = view.findViewById(R.id.forgot_password_tv)
        loadingIndicator = view.findViewById(R.id.loading_indicator)
        backIv = view.findViewById(R.id.navigate_back_iv)
        loadingWrapper = view.findViewById(R.id.loading_wrapper)

        signInBtn.setOnClickListener { signInUser() }
        forgotPasswordTv.setOnClickListener {
            // Whatever is in the username field is passed on unchecked under Constants.USERNAME.
            val potentialUsername = usernameInput.text.toString()
            val requestPasswordResetFragment = RequestPasswordResetFragment().apply {
                arguments = bundleOf(Constants.USERNAME to potentialUsername)
            }
            addFragment(requestPasswordResetFragment, "RequestPasswordResetFragment")
            closeKeyboard()
        }
        backIv.setOnClickListener {
            removeCurrentFragment()
        }
        // Observers are registered before any auto sign-in starts, so its results reach this
        // screen.
        setupObservers()

        // A missing arguments bundle and a missing key both fall back to false.
        val autoLogin = arguments?.getBoolean("AUTO_LOGIN", false) ?: false
        if (autoLogin) {
            viewModel.autoSignIn()
            // The overlay is shown right away rather than waiting for the first loading state.
            showLoading()
        }
    }

    private fun setupObservers() {
        // The branches are checked in order: a state with isLoading set only shows loading even if
        // success is also set. A state with nothing set changes nothing.
        viewModel.signInState.observe(viewLifecycleOwner) { state ->
            if (state.isLoading) {
                showLoading()
            } else if (state.signInSuccess) {
                // The overlay is not hidden here; it stays up until the session state arrives.
                onLoginSuccess()
            } else if (state.error != null) {
                hideLoading()
                showMessage(state.error)
            }
        }

        // Every session state hides the overlay, and an error takes precedence over
        // subscriptionRequired.
        viewModel.sessionState.observe(viewLifecycleOwner) { it: SessionState ->
            hideLoading()
            if (it.error != null) {
                showDialog(
                    "Unexpected error",
                    "Something wrong happened, make sure you have active network, please try again later.",
                    null,
                )
            } else if (it.subscriptionRequired) {
                navigateToSubscriptionActivity()
            } else {
                navigateToMainActivity()
            }
        }
    }

    private fun onLoginSuccess() {
        // The outcome of this check is delivered through the sessionState observer, not returned
        // here.
        viewModel.checkSubscription()
    }

    private fun signInUser() {
        val username = usernameInput.text.toString()
        val password = passwordInput.text.toString()

        // Both fields only need to be non-empty with no trimming, so a password of "  " passes
        // this check.
        if (username.isNotEmpty() && password.isNotEmpty()) {
            viewModel.signIn(username, password)
            closeKeyboard()
        } else {
            showMessage("Please fill username and password")
        }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        startActivity(intent)
        // Finishing the host activity means Back does not return to the sign-in screen.
        activity?.finish()
    }

    private fun navigateToSubscriptionActivity() {
        val intent = Intent(activity, BuySubscriptionActivity::class.java)
        startActivity(intent)
        activity?.finish()
    }

    override fun showLoading() {
        loadingWrapper.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // INVISIBLE hides the overlay but, unlike GONE, keeps its layout space.
        loadingWrapper.visibility = View.INVISIBLE
    }
}
