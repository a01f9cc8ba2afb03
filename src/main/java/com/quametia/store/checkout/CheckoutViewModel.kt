/*
 * Turns the subscription use case's Resource flow into SubscriptionStatus values for the checkout
 * screen. Each call to checkAccountHasSubscription collects a new flow in viewModelScope and posts
 * one status per emission to subscriptionStatus, which CheckoutFragment observes.
 */
package com.quametia.store.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.use_case.CheckAccountHasSubscriptionUseCase
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CheckoutViewModel(private val checkAccountHasSubscriptionUseCase: CheckAccountHasSubscriptionUseCase) :
    ViewModel() {

    private val _subscriptionStatus = MutableLiveData<SubscriptionStatus>()
    val subscriptionStatus: LiveData<SubscriptionStatus> = _subscriptionStatus

    fun checkAccountHasSubscription() {
        // postValue accepts emissions from any thread; values posted in quick succession may reach
        // the observer only as the last one.
        checkAccountHasSubscriptionUseCase.invoke().onEach {
            // Each status replaces the previous one whole; an Error without a message gets fixed
            // text, so error is never null for Error.
            when (it) {
                is Resource.Data -> _subscriptionStatus.postValue(
                    SubscriptionStatus(
                        isValid = it.data
                    )
                )
                is Resource.Loading -> _subscriptionStatus.postValue(
                    SubscriptionStatus(
                        isLoading = true
                    )
                )
                is Resource.Error -> _subscriptionStatus.postValue(
                    SubscriptionStatus(
                        error = it.error.message ?: "Unknown error happened"
                    )
                )
            }
        }.launchIn(viewModelScope)
    }
}
