/*
 * Declares suspending payment calls, each returning its result wrapped in Resource.
 */
package com.quametia.domain.payment

import com.quametia.domain.Resource

interface PaymentRepository {
    /**
     * Checks a coupon against a subscription, yielding a Double.
     */
    suspend fun checkCouponCode(couponCode: String, subscriptionId: String): Resource<Double>
    /**
     * The checkout URL inside the Resource may itself be null.
     */
    suspend fun getCheckoutUrl(paymentRequest: PaymentRequest): Resource<String?>
    suspend fun checkCreditCard(creditCardRequest: CheckCardRequest): Resource<String>
}
