/*
 * Drives the card validation dialog over the subscription purchase screen, against a backend whose
 * card status answer the test controls. The backend answers "ACT" to cardStatus while acceptCards
 * is set, and counts every query in checks. Each value the dialog hands to its callback lands in
 * results. acceptCards must be set before showDialog, because the dialog queries card status as
 * soon as it shows. After that, a test either types a card through enterCard and reads error_tv,
 * or waits on results.
 */
package com.quametia.store

import android.view.View
import android.widget.TextView
import com.quametia.store.subscription.BuySubscriptionActivity
import com.quametia.store.subscription.cc_validate.DialogValidateCreditCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stubs.BackendStub

/**
 * DialogValidateCreditCard shown over BuySubscriptionActivity.
 */
class CardValidationTest : AppTest() {

    /**
     * Read on every cardStatus query, so it has to be set before showDialog; the accepted-card
     * test depends on the very first query answering "ACT".
     */
    private var acceptCards = false
    /**
     * The refused-card test expects this to be 1 once the dialog opens and 2 after Validate is
     * tapped.
     */
    private var checks = 0

    override fun createBackend() = object : BackendStub() {
        // also runs after either branch, so accepted and refused queries are both counted.
        override fun cardStatus(username: String) = (if (acceptCards) "ACT" else super.cardStatus(username)).also { checks++ }
    }

    /**
     * Callback values in the order they arrive; an empty list means the dialog never reported.
     */
    private val results = mutableListOf<Boolean>()

    /**
     * Signs in before launching so the purchase screen starts with an account. The callback is
     * attached before show, ahead of the check the dialog runs once it is shown.
     */
    private fun showDialog(): DialogValidateCreditCard {
        restartSignedIn("jane")
        val buy = launch(BuySubscriptionActivity::class.java)
        return DialogValidateCreditCard().apply {
            callback = object : DialogValidateCreditCard.Callback {
                override fun onCreditCardValidationDone(isValid: Boolean) {
                    results += isValid
                }
            }
            show(buy.supportFragmentManager, DialogValidateCreditCard.TAG)
        }
    }

    /**
     * Fills the fields in form order, taps the card type radio only when cardType is non-null,
     * then taps Validate. Passing null leaves no payment type chosen.
     */
    private fun View.enterCard(name: String, number: String, ccv: String, cardType: Int?, month: String, year: String) {
        type(R.id.full_name_input, name)
        type(R.id.card_number_input, number)
        type(R.id.ccv_input, ccv)
        cardType?.let { click(it) }
        type(R.id.month_input, month)
        type(R.id.year_input, year)
        click(R.id.validate_btn)
    }

    private fun View.error() = findViewById<TextView>(R.id.error_tv).text.toString()

    @Test
    fun everyFieldRuleGivesItsMessage() {
        val form = showDialog().let { AppHost.waitFor { it.view } }
        // Each value breaks one rule: blank name, a 4-digit number, a 2-digit ccv, no type, month
        // 13 and year "1".
        form.enterCard(" ", "4111", "12", null, "13", "1")
        val messages = listOf(R.string.name_validation, R.string.card_number_validation, R.string.ccv_validation,
            R.string.payment_type_validation, R.string.month_validation, R.string.year_validation).map { app.getString(it) }
        // The error text is every message followed by a newline, in field order, so six failed
        // rules give six lines ending in "\n".
        assertEquals(messages.joinToString("\n", postfix = "\n"), form.error())
    }

    @Test
    fun cardTheServerDoesNotAcceptIsNotValid() {
        val form = showDialog().let { AppHost.waitFor { it.view } }
        // Waits for the check made on opening, so the check from Validate can be told apart as the
        // second one.
        AppHost.waitFor { checks.takeIf { it == 1 } }
        form.enterCard("Jane Doe", "4111111111111111", "123", R.id.visa_rb, "02", "30")
        // Waits for both the second query and the not-valid message. A refused card never calls
        // back, so results stays empty.
        AppHost.waitFor { form.error().takeIf { checks == 2 && it == app.getString(R.string.credit_card_not_valid) } }
        assertEquals(emptyList<Boolean>(), results)
    }

    @Test
    fun acceptedCardCallsBackAndCloses() {
        acceptCards = true
        val dialog = showDialog()
        // No card is typed here: the dialog's own check on opening reports true, and afterwards
        // isAdded is false because the dialog has closed.
        AppHost.waitFor { results.takeIf { it == listOf(true) } }
        assertFalse(dialog.isAdded)
    }
}
