/*
 * Tests BuySubscriptionActivity for a signed-in user: the plan spinner, the description and
 * payment button for the selected plan, coupons, and the checkout that the pay button opens. plans
 * waits until the spinner holds the expected number of plans, and shows waits until a view shows
 * the given text. Prices come from the stub's billing data. Without a coupon it leaves out free
 * plans; with one it offers every plan with the coupon's percentage taken off.
 */
package com.quametia.store

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.webkit.WebView
import com.quametia.store.checkout.CheckoutFragment
import com.quametia.store.subscription.BuySubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Choosing a plan in BuySubscriptionActivity.
 */
class SubscriptionTest : AppTest() {

    private fun open(): BuySubscriptionActivity {
        restartSignedIn("jane")
        return launch(BuySubscriptionActivity::class.java)
    }

    /**
     * Each item is read by toString, in spinner order. The wait ends only when there are exactly
     * count items.
     */
    private fun BuySubscriptionActivity.plans(count: Int): List<String> = AppHost.waitFor {
        val adapter = findViewById<Spinner>(R.id.subscription_type_selector).adapter
        (0 until adapter.count).map { adapter.getItem(it).toString() }.takeIf { it.size == count }
    }

    private fun BuySubscriptionActivity.shows(id: Int, text: String) =
        AppHost.waitFor { findViewById<TextView>(id).text.toString().takeIf { it == text } }

    @Test
    fun plansAreSortedByPriceAndTheSelectionShowsItsDescription() {
        val buy = open()
        // The order runs from the lowest price to the highest.
        assertEquals(listOf("Month - $9.99", "Year - $99.99"), buy.plans(2))
        buy.shows(R.id.subscription_description_tv, "Basic subscription get full access to all Unplugged Systems services for month")
        buy.shows(R.id.payment_btn, app.getString(R.string.pay_with_credit_card))

        // Picking the second plan replaces the description with that plan's own.
        buy.findViewById<Spinner>(R.id.subscription_type_selector).setSelection(1)
        buy.shows(R.id.subscription_description_tv, "Basic subscription get full access to all Unplugged Systems services for year")
    }

    @Test
    fun couponIsRequiredAndReloadsThePlansWithIt() {
        val buy = open()
        buy.plans(2)
        buy.findViewById<View>(R.id.coupon_cb).performClick()
        assertTrue(buy.findViewById<View>(R.id.coupon_input_wrapper).isShown)
        // Applying an empty coupon shows the empty-input error under the field.
        buy.findViewById<View>(R.id.apply_coupon_btn).performClick()
        buy.shows(R.id.coupon_code_error_message, app.getString(R.string.empty_input_error))

        buy.findViewById<EditText>(R.id.coupon_input).setText("MAX10")
        buy.findViewById<View>(R.id.apply_coupon_btn).performClick()
        // The new prices match 10% off through the stub's rounding: 9.99 × 90 / 100 = 8.991, which
        // becomes 8.99, and 99.99 becomes 89.99. A coupon also brings in the free plan.
        assertEquals(listOf("Free - $0.0", "Month - $8.99", "Year - $89.99"), buy.plans(3))
        // The free plan comes first, so the button offers it instead of card payment.
        buy.shows(R.id.payment_btn, app.getString(R.string.free_plan))
    }

    @Test
    fun payOpensCheckoutWithTheUrlTheServerGave() {
        val buy = open()
        buy.plans(2)
        buy.shows(R.id.payment_btn, app.getString(R.string.pay_with_credit_card))
        buy.findViewById<Button>(R.id.payment_btn).performClick()

        // The checkout fragment is added by its tag after the server answers, so the test waits
        // for it.
        val checkout = AppHost.waitFor { buy.supportFragmentManager.findFragmentByTag(CheckoutFragment.TAG) as CheckoutFragment? }
        val url = checkout.requireArguments().getString("checkout_url")!!
        // The stub returns its base URL plus "checkout/" and a random id.
        assertTrue(url.startsWith(backend.baseUrl + "checkout/"))
        // Robolectric's WebView shadow records the last URL loaded, which must be the one passed
        // in the arguments.
        assertEquals(url, shadowOf(checkout.requireView().findViewById<WebView>(R.id.checkout_web_view)).lastLoadedUrl)
    }
}
