/*
 * Returns a cold flow that emits loading, then asks the repository for the card's status. A status
 * of "ACT" emits success, any other status emits an IllegalArgumentException error, and a
 * repository error is re-emitted as is; other result kinds end the flow after loading.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.payment.CheckCardRequest
import com.quametia.domain.payment.PaymentRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ValidateCreditCardUseCase(private val paymentRepository: PaymentRepository) {
    operator fun invoke(request: CheckCardRequest): Flow<Resource<Boolean>> = flow {
        emit(Resource.loading())
        val checkCreditCardResponse = paymentRepository.checkCreditCard(request)
        if (checkCreditCardResponse is Resource.Data) {
            val validated = checkCreditCardStatus(checkCreditCardResponse.data)
            // The success value is always true, since false takes the error branch.
            if (validated) emit(Resource.success(validated))
            else emit(Resource.error(IllegalArgumentException("Invalid credit card")))
        } else if (checkCreditCardResponse is Resource.Error)
            emit(Resource.error(checkCreditCardResponse.error))
    }

    /**
     * Exact, case-sensitive match.
     */
    private fun checkCreditCardStatus(status: String) = status == "ACT"
}
