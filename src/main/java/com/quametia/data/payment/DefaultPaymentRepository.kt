/*
 * Implements the domain payment repository by forwarding each call unchanged to the injected
 * PaymentService, so results, errors and threading come from whichever service is supplied,
 * whether the Retrofit-backed one or the in-memory one.
 */
package com.quametia.data.payment

import com.quametia.domain.Resource
import com.quametia.domain.payment.CheckCardRequest
import com.quametia.domain.payment.PaymentRepository
import com.quametia.domain.payment.PaymentRequest

class DefaultPaymentRepository(private val paymentService: PaymentService) : PaymentRepository {

    override suspend fun getCheckoutUrl(paymentRequest: PaymentRequest): Resource<String?> =
        paymentService.getCheckoutUrl(paymentRequest)

    override suspend fun checkCreditCard(creditCardRequest: CheckCardRequest): Resource<String> =
        paymentService.checkCreditCard(creditCardRequest)

    override suspend fun checkCouponCode(couponCode: String, subscriptionId: String): Resource<Double> =
        paymentService.checkCouponCode(couponCode, subscriptionId)
}
