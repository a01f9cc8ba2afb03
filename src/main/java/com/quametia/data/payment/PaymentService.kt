/*
 * Declares suspending payment calls for checkout links, coupon checks against a subscription and
 * card checks, each returning its outcome wrapped in Resource.
 */
package com.quametia.data.payment

import com.quametia.domain.Resource
import com.quametia.domain.payment.CheckCardRequest
import com.quametia.domain.payment.PaymentRequest

interface PaymentService {
    suspend fun getCheckoutUrl(paymentRequest: PaymentRequest): Resource<String?>
    suspend fun checkCouponCode(couponCode: String, subscriptionId: String): Resource<Double>
    suspend fun checkCreditCard(checkCardRequest: CheckCardRequest): Resource<String>
}
