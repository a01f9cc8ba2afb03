/*
 * Tests where SplashActivity sends the app next, given the stored session and the backend's
 * answers. The backend here overrides daysValidLeft so that only the user held in paidUser has
 * days left, and the stub reports those days on its subscription endpoints. routeFromSplash
 * launches the splash screen and returns the next activity it starts.
 */
package com.quametia.store

import android.app.NotificationManager
import com.quametia.store.auth.AuthActivity
import com.quametia.store.main.MainActivity
import com.quametia.store.splash.SplashActivity
import com.quametia.store.subscription.BuySubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.BackendStub

/**
 * The launcher activity routes by the stored session and the backend's answers.
 */
class StartRouteTest : AppTest() {

    /**
     * While this is null no user is paid. A test sets it before the splash screen asks.
     */
    private var paidUser: String? = null

    override fun createBackend() = object : BackendStub() {
        override fun daysValidLeft(username: String) = if (username == paidUser) 30 else 0
    }

    private fun routeFromSplash() = AppHost.nextActivity(launch(SplashActivity::class.java))

    @Test
    fun freshInstallGoesToSignIn() {
        val next = routeFromSplash()
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        // The default is true, so false shows the extra was set to false.
        assertFalse(next.getBooleanExtra("AUTO_LOGIN", true))
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        // Starting the app creates three notification channels.
        assertEquals(3, channels.size)
    }

    @Test
    fun unpaidUserGoesToSubscription() {
        register("jane", "secret1")
        // The token comes from a real login to the stub, so the stub accepts it.
        storeSession("jane", login("jane", "secret1"))
        assertEquals(BuySubscriptionActivity::class.java.name, routeFromSplash().component!!.className)
    }

    @Test
    fun paidUserGoesToMain() {
        register("paul", "secret1")
        paidUser = "paul"
        storeSession("paul", login("paul", "secret1"))
        assertEquals(MainActivity::class.java.name, routeFromSplash().component!!.className)
    }

    @Test
    fun refusedTokenSignsInAgain() {
        // The stub never issued this token, so it answers 401, and the app goes to sign-in with
        // AUTO_LOGIN set.
        storeSession("jane", "expired-token")
        val next = routeFromSplash()
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("AUTO_LOGIN", false))
    }

    @Test
    fun unreachableServerShowsError() {
        storeSession("jane", "token")
        // With the server closed, the splash screen shows an error dialog instead of routing, and
        // it stays open.
        backend.close()
        val splash = launch(SplashActivity::class.java)
        AppHost.waitFor { dialogTexts().takeIf { it.isNotEmpty() } }
        assertEquals("Unexpected error", dialogTexts().first())
        assertFalse(splash.isFinishing)
    }
}
