/*
 * Checks a coupon code against a subscription id as a flow: loading is emitted first, then the
 * repository's Double result is forwarded unchanged, whether data or error.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.payment.PaymentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CheckCouponCodeUseCase(
    private val paymentRepository: PaymentRepository
) {
    operator fun invoke(couponCode: String, subscriptionId: String): Flow<Resource<Double>> = flow {
        emit(Resource.loading())

        val couponDiscountResponse = paymentRepository.checkCouponCode(couponCode, subscriptionId)
        emit(couponDiscountResponse)

    }
}
