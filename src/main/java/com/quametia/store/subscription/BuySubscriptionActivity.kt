/*
 * Lets the user pick a subscription, optionally apply a coupon and start payment, which ends with
 * a checkout fragment laid over the screen. onCreate binds the views, registers LiveData observers
 * on BuySubscriptionViewModel and wires the listeners. The observers drive the UI: the
 * subscription list fills the spinner, the selected item sets the description and button label,
 * coupon state drives its own progress and error views, and checkout state opens CheckoutFragment.
 * User actions reach the view model as a spinner position, a coupon code, which triggers a
 * subscription refetch, or a payment tap. While checkout is showing, back asks for confirmation.
 */
package com.quametia.store.subscription

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import com.quametia.store.R
import com.quametia.store.base.BaseActivity
import com.quametia.store.checkout.CheckoutFragment
import com.quametia.store.common.Constants
import com.quametia.store.common.viewmodel.SimpleViewModelFactory
import com.quametia.store.extentsions.formatted
import com.quametia.store.main.MainActivity
import com.quametia.store.subscription.cc_validate.DialogValidateCreditCard
import com.quametia.store.subscription.model.SubscriptionModel

class BuySubscriptionActivity : BaseActivity() {
    override fun getFragmentContainerId() = R.id.container

    /**
     * Set only through updatePaymentButton, each value fixes the payment button's label and
     * whether it is enabled.
     */
    enum class PaymentButtonState {
        PAY,
        FREE_PLAN,
        DISABLED
    }

    private val TAG: String = BuySubscriptionActivity::class.java.simpleName

    private lateinit var subscriptionTypeSelector: Spinner
    private lateinit var subscriptionDescriptionTv: TextView
    private lateinit var couponCb: CheckBox
    private lateinit var couponInput: EditText
    private lateinit var applyCouponBtn: Button
    private lateinit var couponCodeError: TextView
    private lateinit var couponCodeLoadingIndicator: ProgressBar
    private lateinit var couponInputWrapper: View
    private lateinit var totalPriceTv: TextView
    private lateinit var paymentButton: Button
    private lateinit var loadingView: View
    private lateinit var navBackBtn: ImageView

    private var paymentButtonState = PaymentButtonState.FREE_PLAN

    /**
     * The view model is created on first access through the factory built from appContainer, and
     * it outlives configuration changes, so its states are delivered again to a recreated
     * activity.
     */
    private val viewModel: BuySubscriptionViewModel by viewModels {
        SimpleViewModelFactory(appContainer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_subscription)

        // Every view is bound before observers and listeners are registered, so no callback can
        // touch an uninitialized lateinit field.
        subscriptionTypeSelector = findViewById(R.id.subscription_type_selector)
        subscriptionDescriptionTv = findViewById(R.id.subscription_description_tv)
        couponCb = findViewById(R.id.coupon_cb)
        couponInput = findViewById(R.id.coupon_input)
        applyCouponBtn = findViewById(R.id.apply_coupon_btn)
        couponCodeError = findViewById(R.id.coupon_code_error_message)
        couponCodeLoadingIndicator = findViewById(R.id.coupon_code_loading_indicator)
        couponInputWrapper = findViewById(R.id.coupon_input_wrapper)
        totalPriceTv = findViewById(R.id.total_price_tv)
        paymentButton = findViewById(R.id.payment_btn)
        loadingView = findViewById(R.id.loading_view)
        navBackBtn = findViewById(R.id.navigate_back_iv)

        setupObservers()

        subscriptionTypeSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The raw spinner position is handed over, so the view model must index the same
                // list that createSubscriptionItemsForAdapter turned into labels, in the same
                // order.
                viewModel.updateSelectedSubscription(position)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // The view model is not notified here, so it keeps the last selected subscription.
                Log.d(TAG, "On nothing selected")
            }
        }

        // Unchecking only hides the input row; the typed code and any coupon already applied stay
        // as they are.
        couponCb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                couponInputWrapper.visibility = View.VISIBLE
            } else {
                couponInputWrapper.visibility = View.GONE
            }
        }

        navBackBtn.setOnClickListener {
            onBackPressed()
        }

        applyCouponBtn.setOnClickListener {
            // The keyboard closes before the code is read and sent, so it does not cover the error
            // or progress views that respond.
            closeKeyboard()
            val couponCode = couponInput.text.toString()
            applyCouponCode(couponCode)
        }

        paymentButton.setOnClickListener {
            // This tap goes to the same view model call for both the PAY and FREE_PLAN labels;
            // only DISABLED, by disabling the button, blocks it.
            viewModel.payWithCreditCard()
        }
    }

    private fun setupObservers() {
        // A coupon also re-emits this state, since it is applied by refetching subscriptions, and
        // each emission builds a fresh adapter from the returned list.
        viewModel.subscriptions.observe(this) { state ->
            if (state.isLoading) {
                showLoading()
            } else {
                hideLoading()
            }

            val adapter = ArrayAdapter(
                this@BuySubscriptionActivity,
                R.layout.up_dropdown_item,
                R.id.dropdown_item_tv,
                createSubscriptionItemsForAdapter(state.subscriptions)
            )

            // The button is disabled on error, but a later selectedSubscription emission passes
            // through updatePaymentButton and can enable it again.
            if (state.error != null) {
                updatePaymentButton(PaymentButtonState.DISABLED)
                onErrorFetchSubscriptions()
            }

            // Setting a new adapter resets the spinner to its first item, so the listener above
            // normally reports position 0 after every fetch.
            subscriptionTypeSelector.adapter = adapter
        }

        viewModel.selectedSubscription.observe(this) { subscription ->
            subscriptionDescriptionTv.text = subscription.description

            // Only an exact price of 0.0 counts as free; for example 0.01 gives PAY.
            val state =
                if (subscription.price == 0.0) PaymentButtonState.FREE_PLAN else PaymentButtonState.PAY
            updatePaymentButton(state)
        }

        viewModel.couponCodeState.observe(this) { couponState ->
            val isLoading = couponState.isLoading
            if (isLoading) {
                // The apply button stays disabled while the coupon request runs, so the same code
                // cannot be sent twice at once.
                applyCouponBtn.isEnabled = false
                couponCodeLoadingIndicator.visibility = View.VISIBLE
            } else {
                applyCouponBtn.isEnabled = true
                couponCodeLoadingIndicator.visibility = View.INVISIBLE
            }

            if (couponState.error != null) {
                // An error re-enables the button even if the same state still reports loading. The
                // message stays visible until applyCouponCode hides it on the next attempt.
                applyCouponBtn.isEnabled = true
                couponCodeError.visibility = View.VISIBLE
                couponCodeError.text = couponState.error
            }
        }

        viewModel.checkoutState.observe(this) { paymentState ->
            val isLoading = paymentState.isLoading
            // Loading disables the payment button, and finishing does not enable it by itself; it
            // is enabled again only by the branches below or by the error block.
            if (isLoading) {
                paymentButton.isEnabled = false
                showLoading()
            } else {
                hideLoading()
            }

            when {
                // Each emission that reaches either branch opens checkout, unless one is already
                // shown, as after a rotation re-delivers the state. A non-null URL wins; otherwise
                // a finished, error-free state opens checkout with a null URL.
                paymentState.checkoutUrl != null -> {
                    paymentButton.isEnabled = true
                    showCheckoutFragment(paymentState.checkoutUrl)
                }

                paymentState.error == null && !paymentState.isLoading -> {
                    showCheckoutFragment(null)
                    paymentButton.isEnabled = true
                }
            }

            // An error leaves checkout closed, because the branch above that opens checkout
            // requires a null error, and shows the error text as a message.
            if (paymentState.error != null) {
                paymentButton.isEnabled = true
                showMessage(paymentState.error)
            }
        }
    }

    /**
     * Labels follow the order of models. The FREE id gets a fixed label; any other item shows the
     * name and the Double's own string form, so a price of 10.0 appears as "Basic - $10.0", not
     * $10.00.
     */
    private fun createSubscriptionItemsForAdapter(models: List<SubscriptionModel>): List<String> {
        return models.map {
            if (it.id == "FREE") "14-days Free Trial - $0.00" else it.name + " - $" + it.price
        }
    }

    private fun showCreditCardInputDialog() {
        val creditCardDialog = DialogValidateCreditCard()
        creditCardDialog.callback = object : DialogValidateCreditCard.Callback {
            override fun onCreditCardValidationDone(isValid: Boolean) {
                if (isValid) {
                    navigateToMainActivity()
                }
            }
        }
        creditCardDialog.show(supportFragmentManager, DialogValidateCreditCard.TAG)
    }

    /**
     * Every branch both sets the button and records the state in paymentButtonState, so the two
     * always change together.
     */
    private fun updatePaymentButton(state: PaymentButtonState) {
        when (state) {
            PaymentButtonState.PAY -> {
                paymentButton.text = getString(R.string.pay_with_credit_card)
                paymentButton.isEnabled = true
                paymentButtonState = PaymentButtonState.PAY
            }

            PaymentButtonState.FREE_PLAN -> {
                paymentButton.text = getString(R.string.free_plan)
                paymentButton.isEnabled = true
                paymentButtonState = PaymentButtonState.FREE_PLAN
            }

            PaymentButtonState.DISABLED -> {
                paymentButton.text = getString(R.string.payment_type_disabled)
                paymentButton.isEnabled = false
                paymentButtonState = PaymentButtonState.DISABLED
            }
        }
    }

    @Deprecated("Used for old Rapyd implementation")
    private fun calculateTotal(newPrice: Double?) {
        val totalSb: StringBuilder = StringBuilder()
        val selectedSubscription: SubscriptionModel? =
            viewModel.selectedSubscription.value
        if (selectedSubscription != null) {
            var priceTotal = selectedSubscription.price
            totalSb.append("Item total: ")
            totalSb.append("              $" + selectedSubscription.price.formatted())
            totalSb.append("\n")
            if (newPrice != null) {
                val discount = priceTotal - newPrice

                priceTotal -= discount

                totalSb.append("Coupon discount: ")
                totalSb.append("-$" + discount.formatted())
                totalSb.append("\n")
                if (priceTotal > newPrice) {
                    priceTotal -= newPrice
                }
            }
            totalSb.append("Total: ")
            totalSb.append("                      $" + priceTotal.formatted())
            totalPriceTv.text = totalSb.toString()
        }
    }

    /**
     * The error view is hidden first, so a stale message disappears as soon as a new attempt
     * starts; a blank code, such as only spaces, never reaches the view model.
     */
    private fun applyCouponCode(couponCode: String) {
        couponCodeError.visibility = View.INVISIBLE
        if (couponCode.isNotBlank()) {
            viewModel.getSubscriptions(couponCode = couponCode)
        } else {
            couponCodeError.visibility = View.VISIBLE
            couponCodeError.text = getString(R.string.empty_input_error)
        }
    }

    /**
     * The subscription and checkout observers share this one overlay, so whichever emits a
     * non-loading state last decides whether it shows.
     */
    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    private fun showCheckoutFragment(checkoutUrl: String?) {
        // The tag check keeps a state delivered again, for example after rotation, from stacking a
        // second checkout fragment.
        if (supportFragmentManager.findFragmentByTag(CheckoutFragment.TAG)?.isAdded == true) return
        val checkoutFragment = CheckoutFragment()
        // The URL is passed even when it is null, so CheckoutFragment receives the key with a null
        // value.
        checkoutFragment.arguments =
            bundleOf(Constants.CHECKOUT_URL to checkoutUrl)
        addFragment(checkoutFragment, CheckoutFragment.TAG)
    }

    /**
     * Back leaves directly only when the fragment manager holds no fragments; the CheckoutFragment,
     * of which at most one is present, shows a confirmation dialog, and leaving happens only if the
     * user confirms.
     */
    override fun onBackPressed() {
        // While checkout is shown, ask for confirmation before leaving
        supportFragmentManager.fragments.forEach {
            // Confirming runs the activity's default back handling, which closes this screen
            // rather than just removing the fragment.
            if (it is CheckoutFragment) {
                val title = getString(R.string.checkout_back_press_dialog_title)
                val message = getString(R.string.checkout_back_press_dialog_message)
                showDialog(title, message, { super.onBackPressed() }, null)
            }
        }

        // If fragments are present but none is a CheckoutFragment, back does nothing here.
        if (supportFragmentManager.fragments.isEmpty()) {
            super.onBackPressed()
        }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes this screen, so back from MainActivity does not return to the purchase
        // flow.
        finish()
    }

    private fun onErrorFetchSubscriptions() {
        // INVISIBLE keeps the checkbox's space in the layout, so the views below do not shift.
        couponCb.visibility = View.INVISIBLE
        subscriptionDescriptionTv.text = getString(R.string.error_get_subscriptions)
    }
}
