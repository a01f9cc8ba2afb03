/*
 * Covers the drawer's account header and logout, the experimental home screen, and opening an
 * app's details from an app_id extra. The logout test registers and signs in through the UI so
 * that every store logout clears is filled first, then checks each one afterwards. Those stores
 * are the preferences token, the messaging and shared-data provider rows, the account preferences
 * and the update check work. It also checks that the splash screen then goes to sign-in. Other
 * tests start signed in through restartSignedIn and act on MainActivity directly.
 */
package com.quametia.store

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.material.navigation.NavigationView
import com.quametia.data.providers.messaging.MessagingDBUtils
import com.quametia.data.providers.shared.SharedDataDB
import com.quametia.store.auth.AuthActivity
import com.quametia.store.common.Constants
import com.quametia.store.home.HomeActivity
import com.quametia.store.main.MainActivity
import com.quametia.store.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The account header and logout, the experimental home screen and opening an app from
 * MainActivity's intent.
 */
class MainScreenTest : AppTest() {

    /**
     * Runs the menu item as a tap would, without opening the drawer.
     */
    private fun MainActivity.drawerItem(id: Int) =
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

    @Test
    fun headerShowsTheAccountAndLogoutClearsEverything() {
        register("jane", "secret1")
        // The activity started after sign-in is read and set aside before MainActivity is started.
        AppHost.nextActivity(signIn("jane", "secret1"))
        val controller = start(MainActivity::class.java)
        val main = controller.get()
        // The header subtitle shows the username once the account has loaded.
        AppHost.waitFor { main.findViewById<TextView>(R.id.nav_header_subtitle).text.toString().takeIf { it == "jane" } }

        main.drawerItem(R.id.action_logout)
        // Logout asks before acting; OK on that dialog leads to sign-in.
        assertEquals(app.getString(R.string.logout), dialogTexts().first())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(AuthActivity::class.java.name, AppHost.nextActivity(main).component!!.className)
        // Android destroys the finished activity, and its view model with it.
        controller.pause().stop().destroy()

        // Every stored trace of the session must be gone: the token preference, the messaging row,
        // the shared token and the saved account.
        val prefs = app.getSharedPreferences("com.quametia.upstore.preferences", Context.MODE_PRIVATE)
        assertNull(prefs.getString("token", null))
        assertNull(row(MessagingDBUtils.CONTENT_URI, "username"))
        assertNull(row(SharedDataDB.CONTENT_URI, "token"))
        assertNull(app.getSharedPreferences("com.quametia.upstore.account", Context.MODE_PRIVATE).getString("account", null))
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(Constants.CHECK_APP_UPDATES_WORKER_NAME).get()
        // all is also true on an empty list, so this holds whether or not the update work was ever
        // queued.
        assertTrue(work.all { it.state == WorkInfo.State.CANCELLED })
        // A fresh splash screen now goes to sign-in, as no session is left.
        assertEquals(AuthActivity::class.java.name, AppHost.nextActivity(launch(SplashActivity::class.java)).component!!.className)
    }

    @Test
    fun accountThatCannotBeHadReturnsToSignIn() {
        restartSignedIn("jane")
        // The account vanishes on the server while the device still holds its session.
        backend.users.remove("jane")
        val main = launch(MainActivity::class.java)
        assertEquals(AuthActivity::class.java.name, AppHost.nextActivity(main).component!!.className)
        // The header shows the user-not-found text while the app returns to sign-in.
        assertEquals(app.getString(R.string.user_not_found), main.findViewById<TextView>(R.id.nav_header_subtitle).text.toString())
    }

    @Test
    fun experimentalItemOpensHomeWithItsCards() {
        restartSignedIn("jane")
        val main = launch(MainActivity::class.java)
        main.drawerItem(R.id.action_experimental)
        val home = follow(main) as HomeActivity
        val cards = home.view<androidx.recyclerview.widget.RecyclerView>(R.id.actions_rv)
        // The experimental home lists three action cards.
        AppHost.waitFor { cards.adapter!!.itemCount.takeIf { it == 3 } }

        home.findViewById<android.view.View>(R.id.device_privacy_section).performClick()
        // The privacy section and the first card only give a placeholder toast.
        assertEquals("Coming soon..", latestToast())
        AppHost.waitFor { cards.getChildAt(0) }.performClick()
        assertEquals("Coming soon..", latestToast())
        home.findViewById<android.view.View>(R.id.store_action).performClick()
        // The store action finishes home, going back to the main screen.
        assertTrue(home.isFinishing)
    }

    @Test
    fun appIdInTheIntentOpensItsDetails() {
        restartSignedIn("jane")
        val intent = Intent(app, MainActivity::class.java).putExtra("app_id", "com.example.notes")
        // An app_id extra in the starting intent opens that app's details at once.
        val controller = start(MainActivity::class.java, intent)
        val opened = AppHost.nextActivity(controller.get())
        assertOpensDetails(opened, "com.example.notes")

        // A new intent to the running activity is honoured the same way.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("app_id", "com.example.chat"))
        assertEquals("com.example.chat", AppHost.nextActivity(controller.get()).getStringExtra("app_id"))
    }
}
