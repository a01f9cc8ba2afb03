/*
 * Asks the payment repository for a checkout URL built from a payment request, as a cold flow that
 * emits loading first.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.payment.PaymentRepository
import com.quametia.domain.payment.PaymentRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GetPaymentCheckoutUrlUseCase(
    private val paymentRepository: PaymentRepository
) {
    operator fun invoke(
        currencyCode: String,
        countryCode: String,
        subscriptionId: String,
        couponCode: String? = null
    ): Flow<Resource<String?>> = flow {
        emit(Resource.loading())
        // couponCode stays null when the caller gives no coupon.
        val request = PaymentRequest(
            currencyCode = currencyCode,
            countryCode = countryCode,
            subscriptionId = subscriptionId,
            couponCode = couponCode
        )
        // The Resource wraps a nullable String, so even a successful result may hold no URL.
        val result = paymentRepository.getCheckoutUrl(request)
        emit(result)
    }
}
