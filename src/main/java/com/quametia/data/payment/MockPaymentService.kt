/*
 * Simulates the payment service in memory with short artificial delays. Checkout returns a fixed
 * URL. Coupon checks look the code up case-insensitively in a local table, then work out the
 * discount from a local subscription list.
 */
package com.quametia.data.payment

import com.quametia.domain.Resource
import com.quametia.domain.payment.CheckCardRequest
import com.quametia.domain.payment.PaymentRequest
import com.quametia.domain.subscription.Subscription
import kotlinx.coroutines.delay

class MockPaymentService: PaymentService {
    /**
     * Keys are lowercase coupon codes, and each maps to a percentage discount.
     */
    private val couponCodes = mapOf(
        "max45" to 45,
        "max30" to 30,
        "max10" to 10,
        "max5" to 5
    )

    /**
     * Only read by calculateDiscount, which looks up a plan's price by its id.
     */
    private val subscriptions = listOf(
        Subscription(
            id = "BASIC",
            title = "Free",
            description = "Free subscription get basic functionality like, full access to Example Store, limited VPN services and basic messenger application.",
            price = 0.00
        ),
        Subscription(
            id = "UNPLUGGED",
            title = "Month",
            description = "Basic subscription get full access to all Example Corp services for month",
            price = 9.99
        ),
        Subscription(
            id = "CRYPTO",
            title = "Year",
            description = "Basic subscription get full access to all Example Corp services for year",
            price = 99.99
        )
    )

    override suspend fun getCheckoutUrl(paymentRequest: PaymentRequest): Resource<String?> {
        delay(250)
        return Resource.success("https://sandboxcheckout.rapyd.net?token=CHECKOUT_TOKEN_PLACEHOLDER")
    }

    override suspend fun checkCreditCard(checkCardRequest: CheckCardRequest): Resource<String> {
        TODO("Not yet implemented")
    }

    override suspend fun checkCouponCode(couponCode: String, subscriptionId: String): Resource<Double> {
        delay(350)

        // Codes are lowercased before lookup, so "MAX10" and "max10" both give 10%; unknown codes
        // produce an error Resource.
        return if (couponCodes[couponCode.lowercase()] != null) {
            val discountPrice = calculateDiscount(subscriptionId, couponCodes[couponCode.lowercase()] ?: 0)
            Resource.success(discountPrice)
        } else {
            Resource.error(IllegalStateException("Invalid coupon code"))
        }
    }

    /**
     * Returns price / 100 * percent, which is the discount amount: UNPLUGGED (9.99) with max10
     * gives about 0.999. Unknown ids and the zero-priced BASIC plan give 0.0.
     */
    private fun calculateDiscount(subscriptionId: String, couponPercents: Int) =
        subscriptions.firstOrNull { it.id == subscriptionId && it.price > 0.0 }
            ?.let { it.price / 100 * couponPercents }
            ?: 0.0

}
