/*
 * Tests the register form that AuthActivity's Register button opens, against the in-memory
 * backend. openRegister launches AuthActivity, clicks the button and returns the
 * RegisterFragment's view. fill then types a complete entry into that view. The tests cover a
 * sign-up that reaches the backend, the username-cleaning rules and their messages, a username
 * already taken, and how empty or mismatched fields are reported.
 */
package com.quametia.store

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quametia.store.auth.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import java.net.NetworkInterface

/**
 * Registering from AuthActivity's Register button.
 */
class RegisterTest : AppTest() {

    private fun openRegister(): Pair<AuthActivity, View> {
        val auth = launch(AuthActivity::class.java)
        auth.view<View>(R.id.register_btn).performClick()
        // The form is found as a fragment view by tag, so every test works on the fragment's views
        // rather than the activity's.
        return auth to auth.fragmentView("RegisterFragment")
    }

    /**
     * confirm defaults to password, so fill() gives matching passwords, and fill(password = "")
     * leaves both of them empty.
     */
    private fun View.fill(password: String = "secret1", confirm: String = password, email: String = "jane@mail.example") {
        type(R.id.first_name_input, "Jane")
        type(R.id.last_name_input, "Doe")
        type(R.id.email_input, email)
        type(R.id.password_input, password)
        type(R.id.confirm_password_input, confirm)
    }

    @Test
    fun registersAndReturnsToSignIn() {
        val (auth, form) = openRegister()
        form.fill()
        // The username is filled in from the typed names: "Jane" and "Doe" give "jane.doe". That
        // is also the key under which the backend stores the user further down.
        assertEquals("jane.doe", form.findViewById<EditText>(R.id.username_input).text.toString())
        form.click(R.id.register_btn)

        // Registering finishes on a dialog, and confirming that dialog brings back the login
        // fragment.
        AppHost.waitFor { dialogTexts().takeIf { "Register Finish" in it } }
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        auth.fragmentView("LoginFragment")
        assertTrue(backend.users.containsKey("jane.doe"))
        // The sign-up names the device by one of its own addresses, when it has one.
        val sent = backend.users["jane.doe"]!!.account["clientIp"]?.takeUnless { it.isJsonNull }?.asString
        // These are the host's non-loopback addresses. If the app sent no address, or a JSON null,
        // the host must have none of its own.
        val addresses = NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
            .filterNot { it.isLoopbackAddress }.map { it.hostAddress }
        assertTrue("$sent of $addresses", if (sent == null) addresses.isEmpty() else sent in addresses)
    }

    @Test
    fun usernameIsCleanedWithAMessageForEachRule() {
        val (_, form) = openRegister()
        val username = form.findViewById<EditText>(R.id.username_input)
        val error = form.findViewById<TextView>(R.id.username_input_error_tv)

        // The space and "!" are dropped, so "ja ne!" becomes "jane", and the illegal-symbol
        // message is shown.
        username.setText("ja ne!")
        assertEquals("jane", username.text.toString())
        assertEquals(app.getString(R.string.username_illegal_symbol_input_message), error.text.toString())

        // Capitals are lowered, so "JaneDoe" becomes "janedoe". The message shown is the one for
        // the rule hit by the latest edit.
        username.setText("JaneDoe")
        assertEquals("janedoe", username.text.toString())
        assertEquals(app.getString(R.string.username_uppercase_input_message), error.text.toString())
    }

    @Test
    fun inputOfIllegalSymbolsLeavesTheCleanedNameWithTheCursorInIt() {
        val (_, form) = openRegister()
        val username = form.findViewById<EditText>(R.id.username_input)
        val firstName = form.findViewById<EditText>(R.id.first_name_input)
        // Besides the text and the message, this also checks that cleaning leaves the cursor
        // within the shortened text.
        fun assertCleaned(expected: String) {
            assertEquals(expected, username.text.toString())
            assertTrue(username.selectionStart in 0..expected.length)
            assertEquals(app.getString(R.string.username_illegal_symbol_input_message),
                form.findViewById<TextView>(R.id.username_input_error_tv).text.toString())
        }

        "Émile".forEach { firstName.text.append(it) }
        // Typing into the first name rewrites the username one character at a time. "É" is
        // dropped, which leaves "mile".
        assertCleaned("mile")
        // A first name made only of illegal symbols empties the username but still shows the
        // message.
        firstName.setText("!!")
        assertCleaned("")
        username.setText("!")
        assertCleaned("")
        username.setText("ab")
        // Inserting at the end of "ab" keeps only "ab".
        username.text.insert(2, "!!")
        assertCleaned("ab")
        username.setText("")
        // Inserting "john smith@mail" at the start drops the space and the "@".
        username.text.insert(0, "john smith@mail")
        assertCleaned("johnsmithmail")
    }

    @Test
    fun takenUsernameIsReported() {
        // The name is registered beforehand, so the stub refuses it: its username check and its
        // sign-up both answer 400 for an existing user.
        register("jane.doe", "other1")
        val (_, form) = openRegister()
        form.fill()
        form.click(R.id.register_btn)
        // The refusal comes back over the network, so the test waits for the toast before checking
        // its exact text.
        AppHost.waitFor { latestToast()?.takeIf { it.contains("in use") } }
        assertEquals("jane.doe is already in use", latestToast())
    }

    @Test
    fun requiredFieldsAndMatchingPasswordsAreChecked() {
        val (_, form) = openRegister()
        form.fill(password = "")
        form.click(R.id.register_btn)
        // This toast is checked without waiting, so the empty password is reported before any
        // request is made.
        assertEquals(app.getString(R.string.password_is_required), latestToast())
        // fill retypes the password, so only the email is empty now.
        form.fill(email = "")
        form.click(R.id.register_btn)
        assertEquals(app.getString(R.string.email_is_required), latestToast())
        form.fill(confirm = "other1")
        form.click(R.id.register_btn)
        assertEquals(app.getString(R.string.password_not_match), latestToast())
        // The names are cleared and fill then retypes them. The username is emptied after fill,
        // because typing the names fills it in again.
        form.type(R.id.first_name_input, "")
        form.type(R.id.last_name_input, "")
        form.fill()
        form.type(R.id.username_input, "")
        form.click(R.id.register_btn)
        assertEquals(app.getString(R.string.username_is_required), latestToast())
    }
}
