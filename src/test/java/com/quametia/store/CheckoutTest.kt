/*
 * Drives card checkout. Pay on the purchase screen adds a CheckoutFragment, and redirects are fed
 * straight to its WebViewClient as the payment page would send them. The backend's daysValidLeft
 * answers 30 once paid is set and 0 before that, so paid at the moment of the redirect decides
 * between the success and failed dialogs. openCheckout keeps the activity controller in buyScreen
 * so the rotation test can recreate it. dialogTitle takes the first text of the dialog that
 * appears.
 */
package com.quametia.store

import android.content.DialogInterface
import android.view.View
import com.quametia.store.checkout.CheckoutFragment
import com.quametia.store.main.MainActivity
import com.quametia.store.subscription.BuySubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.BackendStub
import java.time.Duration

/**
 * CheckoutFragment over BuySubscriptionActivity.
 */
class CheckoutTest : AppTest() {

    /**
     * Set after checkout opens and before the redirect; the answer the redirect handling gets is
     * then 30 days or 0.
     */
    private var paid = false

    override fun createBackend() = object : BackendStub() {
        override fun daysValidLeft(username: String) = if (paid) 30 else 0
    }

    /**
     * Assigned only by openCheckout; reading it before that throws.
     */
    private lateinit var buyScreen: ActivityController<BuySubscriptionActivity>

    /**
     * Returns the activity together with its checkout because the tests use both.
     */
    private fun openCheckout(): Pair<BuySubscriptionActivity, CheckoutFragment> {
        restartSignedIn("jane")
        buyScreen = start(BuySubscriptionActivity::class.java)
        val buy = buyScreen.get()
        return buy to pay(buy)
    }

    /**
     * Taps Pay once it offers the card payment, and gives the checkout shown then.
     */
    private fun pay(buy: BuySubscriptionActivity): CheckoutFragment {
        // Clicks only once the button is enabled and shows the card payment label; until then the
        // lambda gives null and the wait goes on.
        AppHost.waitFor { buy.findViewById<android.widget.Button>(R.id.payment_btn).takeIf { it.isEnabled && it.text == app.getString(R.string.pay_with_credit_card) } }
            .performClick()
        // The fragment arrives after the click, so the fragment list is polled; firstOrNull gives
        // null while no CheckoutFragment is there.
        return AppHost.waitFor { buy.supportFragmentManager.fragments.filterIsInstance<CheckoutFragment>().firstOrNull() }
    }

    /**
     * Android's part: the page in the WebView sends it to url.
     */
    private fun CheckoutFragment.redirect(url: String) {
        // Calls the client the fragment installed on its WebView, as a navigation by the page
        // would; the boolean it returns is ignored.
        shadowOf(webview).webViewClient.shouldOverrideUrlLoading(webview, url)
        // Advances the main looper's clock by three seconds so work the redirect posts with a
        // delay runs before the dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    private fun dialogTitle(): String = AppHost.waitFor { dialogTexts().firstOrNull() }

    @Test
    fun paidAfterTheRedirectShowsSuccessThenMain() {
        val (buy, checkout) = openCheckout()
        paid = true
        checkout.redirect("https://store.example/payment-succeed")

        assertEquals(app.getString(R.string.subscription_success_dialog_title), dialogTitle())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // OK on the success dialog leads to MainActivity.
        assertEquals(MainActivity::class.java.name, AppHost.nextActivity(buy).component!!.className)
    }

    @Test
    fun stillUnpaidAfterTheRedirectShowsTheFailedDialog() {
        val (_, checkout) = openCheckout()
        checkout.redirect("https://store.example/payment-succeed")
        assertEquals(app.getString(R.string.subscription_failed_dialog_title), dialogTitle())
        // The loading overlay is hidden once the failed dialog shows.
        assertEquals(View.GONE, checkout.requireView().findViewById<View>(R.id.loading_wrapper).visibility)
    }

    @Test
    fun rotationKeepsOneCheckout() {
        openCheckout()
        val rotated = buyScreen.recreate().get()
        AppHost.waitFor { true }
        // The recreated activity must hold exactly one checkout, not a restored one plus a new
        // one.
        assertEquals(1, rotated.supportFragmentManager.fragments.count { it is CheckoutFragment })
    }

    @Test
    fun failedPaymentShowsItsDialogThenPayOpensANewCheckout() {
        val (buy, checkout) = openCheckout()
        checkout.redirect("https://store.example/payment-failed")
        assertEquals(app.getString(R.string.payment_failed_dialog_title), dialogTitle())
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // takeIf turns false into null, so the wait lasts until OK on the failed dialog has
        // removed the checkout.
        AppHost.waitFor { buy.supportFragmentManager.fragments.none { it is CheckoutFragment }.takeIf { it } }
        // A second Pay must add a new checkout instead of reusing the failed one.
        assertNotSame(checkout, pay(buy))
    }

    @Test
    fun checkoutWithoutUrlShowsTheErrorDialog() {
        restartSignedIn("jane")
        val buy = launch(BuySubscriptionActivity::class.java)
        // A checkout added without arguments has no URL to load and shows the failed subscription
        // dialog.
        buy.addFragment(CheckoutFragment(), CheckoutFragment.TAG)
        assertEquals(app.getString(R.string.subscription_failed_dialog_title), dialogTitle())
    }

    @Test
    fun backAsksBeforeLeavingCheckout() {
        val (buy, _) = openCheckout()
        // Back while checkout is showing asks for confirmation before leaving.
        buy.onBackPressed()
        assertEquals(app.getString(R.string.checkout_back_press_dialog_title), dialogTitle())
    }
}
