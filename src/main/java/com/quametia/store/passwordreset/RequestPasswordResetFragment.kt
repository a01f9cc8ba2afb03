/*
 * Shows a form that requests a password reset for a username, which may be prefilled from the
 * fragment arguments. The submit click checks the input locally, then hands the username to the
 * view model. The observer on requestState drives the loading overlay, the success message and
 * error messages. The views are bound in onViewCreated before the click listeners and the observer
 * are set, because both use the lateinit fields.
 */
package com.quametia.store.passwordreset

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.quametia.store.R
import com.quametia.store.base.BaseFragment
import com.quametia.store.common.Constants
import com.quametia.store.common.viewmodel.SimpleViewModelFactory

class RequestPasswordResetFragment : BaseFragment() {

    /**
     * The view model comes from the shared app container through the factory and survives
     * configuration changes of this fragment.
     */
    private val viewModel: RequestPasswordResetViewModel by viewModels {
        SimpleViewModelFactory(appContainer = appContainer)
    }

    // initialized on {@see onViewCreated}
    private lateinit var usernameInput: EditText
    private lateinit var submitBtn: Button
    private lateinit var loadingIndicator: View
    private lateinit var backIv: ImageView
    private lateinit var messageTv: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_request_password_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        usernameInput = view.findViewById(R.id.username_input)
        submitBtn = view.findViewById(R.id.submit_btn)
        loadingIndicator = view.findViewById(R.id.loading_wrapper)
        backIv = view.findViewById(R.id.navigate_back_iv)
        messageTv = view.findViewById(R.id.message_tv)

        // A missing argument or missing key gives null, and the field is then left without
        // prefilled text.
        val potentialUsername = arguments?.getString(Constants.USERNAME)
        usernameInput.setText(potentialUsername)

        submitBtn.setOnClickListener {
            val username = usernameInput.text.toString()
            // A blank username stops here, so no request reaches the view model.
            if (username.trim().isBlank()) {
                showMessage("Please enter username first.")
                return@setOnClickListener
            }
            viewModel.requestPasswordReset(username)
            closeKeyboard()
            // Hides and clears any earlier message so an old error is not shown next to the new
            // result.
            messageTv.visibility = View.INVISIBLE
            messageTv.text = ""
        }

        backIv.setOnClickListener {
            removeCurrentFragment()
        }
        setupObservers()
    }

    private fun setupObservers() {
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed even
        // if the fragment stays.
        viewModel.requestState.observe(viewLifecycleOwner) { state ->
            if (state.isLoading) showLoading() else hideLoading()
            // Success needs both a username and done. Disabling submit then blocks a second
            // request for the rest of this view.
            if (state.username != null && state.done) {
                submitBtn.isEnabled = false
                messageTv.visibility = View.VISIBLE
                messageTv.setText(R.string.password_reset_success)
            }
            if (state.error != null) {
                showMessage(state.error)
            }
        }
    }

    override fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        loadingIndicator.visibility = View.GONE
    }

    companion object {
        const val TAG = "RequestPasswordResetFragment"
    }
}
