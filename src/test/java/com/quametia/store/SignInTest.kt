/*
 * Tests sign-in and auto sign-in from AuthActivity against the in-memory backend. After a sign-in
 * it checks the next activity, the session in the app's preferences, the token and messaging
 * credentials in the shared provider, the cached account, and the list of installed apps. It also
 * covers a wrong password, an empty field, and auto sign-in when AuthActivity is started with
 * AUTO_LOGIN.
 */
package com.quametia.store

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import com.quametia.data.providers.messaging.MessagingDBUtils
import com.quametia.data.providers.shared.SharedDataDB
import com.quametia.domain.Resource
import com.quametia.store.auth.AuthActivity
import com.quametia.store.common.UpStoreApp
import com.quametia.store.subscription.BuySubscriptionActivity
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.BackendStub

/**
 * Sign-in and auto sign-in, from AuthActivity.
 */
class SignInTest : AppTest() {

    @Test
    fun signInStoresSessionAndSyncsAccountAndApps() {
        register("jane", "secret1")
        // An app installed before sign-in must show up in the installed list that sign-in syncs.
        installOnDevice("com.example.notes", 5)
        val next = AppHost.nextActivity(signIn("jane", "secret1"))

        // The stub gives every user 0 days left, so a fresh sign-in goes on to buying a
        // subscription.
        assertEquals(BuySubscriptionActivity::class.java.name, next.component!!.className)
        val prefs = app.getSharedPreferences("com.quametia.upstore.preferences", Context.MODE_PRIVATE)
        assertEquals("jane", prefs.getString("username", null))
        // The token in the app's preferences and the one shared with other apps must be the same.
        assertEquals(prefs.getString("token", null), row(SharedDataDB.CONTENT_URI, "token"))
        assertEquals("secret1", row(MessagingDBUtils.CONTENT_URI, "password"))
        // The messaging domain comes from the account that the stub created at sign-up.
        assertEquals(BackendStub.MESSAGING_DOMAIN, row(MessagingDBUtils.CONTENT_URI, "server_url"))
        val account = app.getSharedPreferences("com.quametia.upstore.account", Context.MODE_PRIVATE).getString("account", null)
        assertTrue(account!!.contains("\"username\":\"jane\""))
        // The use case is a flow, and only its last emission, after syncing, is checked.
        val installed = runBlocking { UpStoreApp.appContainer.provideGetInstalledAppsUseCase()().last() }
        assertEquals(listOf("com.example.notes"), (installed as Resource.Data).data.map { it.id })
    }

    @Test
    fun wrongPasswordIsRefused() {
        register("jane", "secret1")
        signIn("jane", "wrong")
        // The stub answers 401 to a wrong password. The test waits for the toast the app shows for
        // that.
        AppHost.waitFor { latestToast() }
        assertEquals("Check your username and password", latestToast())
        // A refused sign-in stores no messaging credentials.
        assertNull(row(MessagingDBUtils.CONTENT_URI, "username"))
    }

    @Test
    fun emptyFieldIsRefusedBeforeAnyRequest() {
        signIn("jane", "")
        // The toast is checked without waiting, so an empty password is refused before any request
        // is made.
        assertEquals("Please fill username and password", latestToast())
    }

    @Test
    fun autoSignInUsesStoredMessagingCredentials() {
        register("jane", "secret1")
        // The credentials are stored in the provider first, because auto sign-in reads them from
        // there.
        app.contentResolver.insert(MessagingDBUtils.CONTENT_URI, ContentValues().apply {
            put("server_url", BackendStub.MESSAGING_DOMAIN)
            put("username", "jane")
            put("password", "secret1")
        })
        // AUTO_LOGIN makes AuthActivity sign in by itself, without anything being typed.
        val auth = launch(AuthActivity::class.java, Intent(app, AuthActivity::class.java).putExtra("AUTO_LOGIN", true))

        assertEquals(BuySubscriptionActivity::class.java.name, AppHost.nextActivity(auth).component!!.className)
        assertEquals("jane", app.getSharedPreferences("com.quametia.upstore.preferences", Context.MODE_PRIVATE).getString("username", null))
    }
}
