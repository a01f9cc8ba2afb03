/*
 * Covers the password reset request reached from the login form. openReset types the username on
 * login and taps "forgot password", then returns the activity along with the reset form, so a test
 * can return to login afterwards. The backend user's passwordResetRequested flag shows the request
 * arrived, and it is cleared by the next successful sign-in.
 */
package com.quametia.store

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.quametia.store.auth.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The password reset request from the sign-in screen, and the messaging reset at the next
 * sign-in.
 */
class PasswordResetTest : AppTest() {

    private fun openReset(username: String): Pair<AuthActivity, View> {
        val auth = launch(AuthActivity::class.java)
        auth.view<View>(R.id.sign_in_btn).performClick()
        auth.fragmentView("LoginFragment").apply {
            type(R.id.username_input, username)
            click(R.id.forgot_password_tv)
        }
        return auth to auth.fragmentView("RequestPasswordResetFragment")
    }

    @Test
    fun resetIsRequestedAndTheNextSignInResetsMessagingPassword() {
        register("jane", "secret1")
        val (auth, form) = openReset("jane")
        // The username typed on login carries over into the reset form.
        assertEquals("jane", form.findViewById<EditText>(R.id.username_input).text.toString())
        form.click(R.id.submit_btn)

        val message = AppHost.waitFor { form.findViewById<TextView>(R.id.message_tv).takeIf { it.isShown } }
        assertEquals(app.getString(R.string.password_reset_success), message.text.toString())
        // After a successful request, submit stays disabled, so the same form cannot send twice.
        assertFalse(form.findViewById<Button>(R.id.submit_btn).isEnabled)
        assertTrue(backend.users.getValue("jane").passwordResetRequested)

        form.click(R.id.navigate_back_iv)
        auth.fragmentView("LoginFragment").apply {
            type(R.id.password_input, "secret1")
            click(R.id.sign_in_btn)
        }
        AppHost.nextActivity(auth)
        // A sign-in with the unchanged password clears the server's reset flag.
        assertFalse(backend.users.getValue("jane").passwordResetRequested)
    }

    @Test
    fun blankUsernameIsRefused() {
        // A single space counts as blank; the request is refused with a toast and never sent.
        val (_, form) = openReset(" ")
        form.click(R.id.submit_btn)
        assertEquals("Please enter username first.", latestToast())
    }
}
