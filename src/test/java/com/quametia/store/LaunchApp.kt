package com.quametia.store

import android.app.Activity
import com.quametia.store.common.UpStoreApp
import com.quametia.store.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import stubs.BackendStub

/**
 * Starts the app as a user does, from its launcher activity, against the backend stand-in, and
 * prints the screen it ends on. Run it with the README's start command; the test run skips it.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        BackendStub().use { backend ->
            val app = RuntimeEnvironment.getApplication() as UpStoreApp
            AppHost.start(app, backend.baseUrl)
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val next = AppHost.nextActivity(splash)
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
            AppHost.waitFor { true }
            println("Screen: ${screen.javaClass.simpleName}")
            AppHost.visibleTexts(screen.window.decorView).forEach { println("  $it") }
            ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { dialog ->
                println("Dialog:")
                AppHost.visibleTexts(dialog.window!!.decorView).forEach { println("  $it") }
            }
        }
    }
}
