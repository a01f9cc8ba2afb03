/*
 * Builds a CheckCardRequest from a card entered in the UI, runs the validation use case on it and
 * republishes each Resource the flow emits as a CreditCardValidationState on LiveData. Every call
 * to validateCreditCard starts its own collection in viewModelScope, which ends when the ViewModel
 * is cleared.
 */
package com.quametia.store.subscription.cc_validate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.payment.CheckCardRequest
import com.quametia.domain.use_case.ValidateCreditCardUseCase
import com.quametia.store.subscription.model.CreditCardModel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ValidateCreditCardViewModel(
    private val validateCreditCardUseCase: ValidateCreditCardUseCase
) : ViewModel() {

    /**
     * Mutable backing field, written only inside this class; observers get the read-only view
     * below.
     */
    private val _validationState = MutableLiveData<CreditCardValidationState>()
    val validationState: LiveData<CreditCardValidationState> = _validationState

    fun validateCreditCard(creditCard: CreditCardModel) {
        // The model's cardProvider goes into paymentMethod and ccv into cvv; every other field is
        // copied under a matching name.
        val checkCardRequest = CheckCardRequest(
            currencyCard = creditCard.currency,
            paymentMethod = creditCard.cardProvider,
            number = creditCard.number,
            expiration_month = creditCard.expirationMonth,
            expiration_year = creditCard.expirationYear,
            name = creditCard.name,
            cvv = creditCard.ccv
        )

        validateCreditCardUseCase(checkCardRequest).onEach { resource ->
            when(resource) {
                is Resource.Data -> {
                    // postValue works from any thread, but if posts come quickly in a row,
                    // observers may only see the latest one.
                    _validationState.postValue(
                        CreditCardValidationState(
                            isValid = resource.data
                        )
                    )
                }
                is Resource.Error -> {
                    // A null error message becomes the fixed text "Error in process", so the state
                    // always carries some error text.
                    _validationState.postValue(
                        CreditCardValidationState(
                                error = resource.error.message ?: "Error in process"
                            )
                        )
                    }
                is Resource.Loading -> {
                    // Loading builds the state from a single positional true.
                    _validationState.postValue(
                        CreditCardValidationState(true)
                    )
                    }
                }
            }.launchIn(viewModelScope)
        }
}
