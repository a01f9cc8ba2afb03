/*
 * Drives the account registration screen: it binds the form views, keeps the username field
 * lowercase and limited to letters, digits, dot, underscore, slash and hyphen, validates the form
 * on the register button and hands the values to RegisterViewModel. The view model is obtained in
 * onCreate, so it already exists when onViewCreated binds the views and calls observeState.
 * Editing the first or last name rewrites the username field, which in turn runs the username
 * listener's cleanup. Registration results come back through the registerState observer, which
 * toggles the loading indicator, reports errors or, after a confirmed success dialog, swaps to the
 * sign-in screen.
 */
package com.quametia.store.auth.register

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.quametia.store.R
import com.quametia.store.auth.sign_in.SignInFragment
import com.quametia.store.base.BaseFragment
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.custom.InputListener
import com.quametia.store.time_picker.DatePickerDialogFragment
import java.util.regex.Pattern

class RegisterFragment : BaseFragment() {

    companion object {
        const val TAG: String = "RegisterFragment"
    }

    /**
     * View references are assigned in onViewCreated; because they are lateinit, reading any of
     * them before that throws.
     */
    private lateinit var firstNameInput: EditText
    private lateinit var usernameInput: EditText
    private lateinit var lastNameInput: EditText
    private lateinit var emailInput: EditText
    private lateinit var phoneNumberInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var confirmPasswordInput: EditText
    private lateinit var registerBtn: Button
    private lateinit var backButtonIv: ImageView
    private lateinit var usernameInputErrorTv: TextView
    private lateinit var loadingIndicator: ProgressBar

    /**
     * Set once in onCreate, before any view callback that uses it runs.
     */
    private lateinit var viewModel: RegisterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The viewModels delegate is lazy and scoped to this fragment; reading it on the next line
        // creates or fetches the instance through the factory built from appContainer.
        val viewModel: RegisterViewModel by viewModels {
            SimpleViewModelFactory(appContainer)
        }
        this.viewModel = viewModel
    }

    /**
     * Returns the inflated layout without attaching it to the container, and onViewCreated then
     * looks up the views inside it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firstNameInput = view.findViewById(R.id.first_name_input)
        usernameInput = view.findViewById(R.id.username_input)
        lastNameInput = view.findViewById(R.id.last_name_input)
        emailInput = view.findViewById(R.id.email_input)
        phoneNumberInput = view.findViewById(R.id.phone_number_input)
        passwordInput = view.findViewById(R.id.password_input)
        confirmPasswordInput = view.findViewById(R.id.confirm_password_input)
        registerBtn = view.findViewById(R.id.register_btn)
        backButtonIv = view.findViewById(R.id.navigate_back_iv)
        usernameInputErrorTv = view.findViewById(R.id.username_input_error_tv)
        loadingIndicator = view.findViewById(R.id.loading_indicator)

        // Each first or last name change rebuilds the username, overwriting whatever the user
        // typed there.
        firstNameInput.addTextChangedListener(object : InputListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onFirstOrLastNameUpdated()
            }
        })

        lastNameInput.addTextChangedListener(object : InputListener() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onFirstOrLastNameUpdated()
            }
        })

        usernameInput.addTextChangedListener(object : InputListener() {
            // Any shown username error is cleared before each edit that reaches this listener;
            // edits made while it is detached below skip this step, so a message set during
            // cleanup stays until the next edit.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                super.beforeTextChanged(s, start, count, after)
                updateUsernameInputError(null)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text is left alone and returns before the listener is detached; a null
                // value still goes on to the checks, which are null-safe.
                if (s?.isNotEmpty() == false) return
                // Detach while rewriting the text so the edits below don't re-enter this listener
                usernameInput.removeTextChangedListener(this)
                var username = s
                if (username?.let { !containValidSymbolsOnly(it) } == true) {
                    Log.d(TAG, "Illegal symbol alert: $username")
                    var cursorPosition = usernameInput.selectionStart
                    // Each run of disallowed characters is dropped, so "jo hn!" becomes "john".
                    username = username.replace(Regex("[^a-zA-Z0-9._/-]*"), "")
                    usernameInput.setText(username)
                    // The cursor is pushed to the end of the cleaned text unless it already sat at
                    // or past it, then set one back, within the text. For example, "ab!" with the
                    // cursor at 3 becomes "ab" with the cursor at 2, and "!" becomes "" with it at 0.
                    cursorPosition = if (cursorPosition < username.length) username.length else cursorPosition
                    usernameInput.setSelection((cursorPosition - 1).coerceIn(0, username.length))
                    updateUsernameInputError(getString(R.string.username_illegal_symbol_input_message))
                }
                // Runs on the already cleaned text, so input that fails both checks ends with the
                // uppercase message replacing the illegal-symbol one; for example "Jo!" becomes
                // "jo".
                if (username?.let { isUpperCase(it) } == true) {
                    Log.d(TAG, "Upper case alert: $username")
                    val cursorPosition = usernameInput.selectionStart
                    // By now the text holds only ASCII letters, digits and ._/-, so lowercasing
                    // keeps its length and the saved cursor position stays valid.
                    usernameInput.setText(username.toString().lowercase())
                    usernameInput.setSelection(cursorPosition)
                    updateUsernameInputError(getString(R.string.username_uppercase_input_message))
                }
                // No early return sits between the detach and this line, so the listener is always
                // reattached once it has been removed.
                usernameInput.addTextChangedListener(this)
            }
        })

        registerBtn.setOnClickListener {
            registerUser()
        }

        backButtonIv.setOnClickListener {
            removeCurrentFragment()
        }

        // Called after the views are bound, because the observer touches the loading indicator.
        observeState()
    }

    /**
     * True when the text contains at least one ASCII capital letter anywhere, since the pattern
     * must match the whole input with anything around that letter.
     */
    private fun isUpperCase(input: CharSequence): Boolean {
        val pattern = Pattern.compile("(.*[A-Z].*)")
        val matcher = pattern.matcher(input)
        return matcher.matches()
    }

    /**
     * True only when every character is a letter, digit, dot, underscore, slash or hyphen; empty
     * input matches too.
     */
    private fun containValidSymbolsOnly(input: CharSequence): Boolean {
        val pattern = Pattern.compile("[a-zA-Z0-9._/-]*")
        val matcher = pattern.matcher(input)
        return matcher.matches()
    }

    private fun onFirstOrLastNameUpdated() {
        val firstName = firstNameInput.text.toString().trim()
        val lastName = lastNameInput.text.toString().trim()

        // The dot is added only when both parts are present: "John" and "Smith" give "john.smith",
        // while "" and "Smith" give "smith".
        val username = StringBuilder().apply {
            append(firstName)
            if (firstName.isNotEmpty() && lastName.isNotEmpty()) append(".")
            append(lastName)
        }.toString().lowercase()

        // Setting the text fires the username listener, which strips characters such as inner
        // spaces, so "Ann Marie" ends up as "annmarie".
        usernameInput.setText(username)
    }

    /**
     * Observes the state of the registration process and reacts accordingly.
     *
     * - If the registration is still loading, it shows a loading indicator.
     * - If registration is successful, it hides the loading indicator and shows a dialog indicating successful
     *   registration; once the dialog is confirmed, it removes the current fragment and shows the sign-in fragment.
     * - If registration fails (registerState.error != null), it hides the loading indicator,
     *   shows the error message and logs it.
     *
     * This function is called from [onViewCreated].
     */
    private fun observeState() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. Loading is
        // checked first, so a state flagged both loading and failed only shows the indicator, and
        // a state that matches no branch changes nothing.
        viewModel.registerState.observe(viewLifecycleOwner) { registerState ->
            when {
                registerState.isLoading -> {
                    showLoading()
                }
                registerState.registerSuccess -> {
                    hideLoading()
                    // Leaving this screen and opening sign-in happen only when the user confirms
                    // the dialog.
                    showDialog("Register Finish", "registered successfully") {
                        removeFragment(this)
                        showSignInFragment()
                    }
                }
                registerState.error != null -> {
                    hideLoading()
                    showMessage(registerState.error)
                    Log.d(TAG, "failed register: ${registerState.error}")
                }
            }
        }
    }

    /**
     * Registers a user with the provided account information.
     *
     * - Validates the inputs: password is required, username is required, email is required
     * note that if `email.isEmpty() && primaryPhone.isEmpty()` is true we prompt the user to ensure that is the actions he intended.
     * he can cancel and fill in the email - valid input one exist.
     * - Checks if password and confirm password match.
     *
     * Then [performRegisterUser] is called.
     *
     */
    private fun registerUser() {
        val firstName = firstNameInput.text.toString()
        val username = usernameInput.text.toString()
        val lastName = lastNameInput.text.toString()
        val email = emailInput.text.toString()
        val primaryPhone = phoneNumberInput.text.toString()
        val password = passwordInput.text.toString()
        val confirmPassword = confirmPasswordInput.text.toString()

        // Checks run in order and stop at the first failure, so an empty password is reported even
        // when the username is also empty; trimming makes whitespace-only fields count as empty.
        when {
            password.trim().isEmpty() -> {
                showMessage(getString(R.string.password_is_required))
                return
            }
            username.trim().isEmpty() -> {
                showMessage(getString(R.string.username_is_required))
                return
            }
            email.trim().isEmpty() -> {
                showMessage(R.string.email_is_required)
                return
            }
            else -> {
                // Compared exactly, without trimming, so "abc " and "abc" do not match.
                val acceptPassword = password == confirmPassword
                if (!acceptPassword) {
                    showMessage(getString(R.string.password_not_match))
                    return
                }

                if (email.isEmpty() && primaryPhone.isEmpty()) {
                    showDialog(R.string.no_recovery_warning, R.string.no_recovery_warning_body, onConfirm = {
                        performRegisterUser(
                            username,
                            password,
                            firstName,
                            lastName,
                            email,
                            primaryPhone,
                        )
                    },
                        onCancel = {})
                } else {
                    // Values are passed untrimmed, exactly as typed.
                    performRegisterUser(
                        username,
                        password,
                        firstName,
                        lastName,
                        email,
                        primaryPhone,
                    )
                }
            }
        }
        // Reached only when every check passed; each failure returns before the keyboard is
        // hidden.
        closeKeyboard()
    }

    private fun performRegisterUser(
        username: String,
        password: String,
        firstName: String,
        lastName: String,
        email: String,
        primaryPhone: String,
    ) {
        // Returns nothing; the outcome arrives through registerState, which observeState handles.
        viewModel.registerAccount(
            username,
            password,
            firstName,
            lastName,
            email,
            primaryPhone,
        )
    }

    private fun showDateSelectionWidget() {
        DatePickerDialogFragment().apply {
            dateSetListener = object : DatePickerDialogFragment.OnDateListener {
                override fun onDateSet(year: Int, month: Int, day: Int) {
                    // Values below 10 get a leading zero, so month 3 and day 7 become "03" and
                    // "07", which are then joined as year-month-day.
                    val formattedMonth = if (month < 10) "0$month" else "$month"
                    val formattedDay = if (day < 10) "0$day" else "$day"
                    val birthDate = "$year-$formattedMonth-$formattedDay"
                }
            }
            // Shown on the activity's fragment manager rather than on this fragment's child
            // manager.
            show(this@RegisterFragment.requireActivity().supportFragmentManager, DatePickerDialogFragment.TAG)
        }
    }

    fun showSignInFragment() {
        val fragment = SignInFragment()
        // Replaces the current content with SignInFragment under that fragment's own tag.
        replaceFragment(fragment, SignInFragment.TAG)
    }

    /**
     * shows error message following user input
     * @param message - the error message to show. when null, hides error view.
     */
    private fun updateUsernameInputError(message: String?) {
        if (message == null) {
            usernameInputErrorTv.text = ""
            // GONE frees the error row's space, so the form closes up when no error is shown.
            usernameInputErrorTv.visibility = View.GONE
        } else {
            usernameInputErrorTv.text = message
            usernameInputErrorTv.visibility = View.VISIBLE
        }
    }

    override fun showLoading() {
        loadingIndicator.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        // INVISIBLE keeps the indicator's space, so the layout does not shift when loading ends.
        loadingIndicator.visibility = View.INVISIBLE
    }

}
