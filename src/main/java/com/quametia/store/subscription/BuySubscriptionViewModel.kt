/*
 * Drives a subscription purchase screen by loading plans sorted by price, tracking the chosen
 * plan, applying a coupon and requesting a card checkout URL. Each step publishes an immutable
 * state object through a LiveData pair, and only this class writes the mutable side. The plan list
 * loads once at creation. Checkout reads back the selected plan and the last successfully applied
 * coupon code, so a plan must be selected first.
 */
package com.quametia.store.subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quametia.domain.Resource
import com.quametia.domain.use_case.CheckCouponCodeUseCase
import com.quametia.domain.use_case.GetPaymentCheckoutUrlUseCase
import com.quametia.domain.use_case.GetSubscriptionsUseCase
import com.quametia.store.subscription.model.SubscriptionModel
import com.quametia.store.subscription.model.SubscriptionModelMapper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class BuySubscriptionViewModel(
    private val getSubscriptionsUseCase: GetSubscriptionsUseCase,
    private val checkCouponCodeUseCase: CheckCouponCodeUseCase,
    private val getPaymentCheckoutUrlUseCase: GetPaymentCheckoutUrlUseCase,
    private val mapper: SubscriptionModelMapper
) : ViewModel() {
    private val _subscriptionsState = MutableLiveData<SubscriptionsState>()
    val subscriptions: LiveData<SubscriptionsState> = _subscriptionsState

    private val _selectedSubscription = MutableLiveData<SubscriptionModel>()
    val selectedSubscription : LiveData<SubscriptionModel> = _selectedSubscription

    private val _couponCodeState = MutableLiveData<CouponCodeState>()
    val couponCodeState: LiveData<CouponCodeState> = _couponCodeState

    private val _checkoutState = MutableLiveData<CheckoutState>()
    val checkoutState: LiveData<CheckoutState> = _checkoutState


    init {
        getSubscriptions()
    }

    /**
     * With a coupon code, only the coupon state shows loading, and the plan list keeps its current
     * content until new prices arrive; without one, the plan list itself shows loading.
     */
    fun getSubscriptions(couponCode: String? = null) {
        viewModelScope.launch {
            if (couponCode != null) {
                _couponCodeState.value = CouponCodeState(isLoading = true)
            } else {
                _subscriptionsState.postValue(SubscriptionsState(isLoading = true))
            }

            val response = getSubscriptionsUseCase.invoke(couponCode)
            if(response is Resource.Data){
                // Sorting fixes the order that positions refer to: plans priced 9.99 and 4.99
                // become [4.99, 9.99], so position 0 is the cheaper plan.
                val modelList = mapper.domainToModel(response.data).sortedBy {
                    it.price
                }
                // The code is stored only on success, and that stored value is what
                // payWithCreditCard later sends.
                if(couponCode != null){
                    _couponCodeState.value = CouponCodeState(couponCode =  couponCode)
                }
                // postValue delivers on a later main-thread pass, so reading this value right
                // after can still return the previous list.
                _subscriptionsState.postValue(
                    SubscriptionsState(
                        isLoading = false,
                        subscriptions = modelList
                    )
                )
            } else if(response is Resource.Error) {
                _subscriptionsState.postValue(
                    SubscriptionsState(isLoading = false, error = response.error.message)
                )
            }
        }
    }

    /**
     * position indexes the sorted list from the last successful load; a position outside it throws
     * from List.get, and null is posted while no list has loaded.
     */
    fun updateSelectedSubscription(position: Int) {
        _selectedSubscription.postValue(_subscriptionsState.value?.subscriptions?.get(position))
    }


    //Applying the coupon code for Rapyd
    @Deprecated("Used for old Rapyd implementation")
    fun applyCouponCode(couponCode: String) {
        // Nothing happens until a plan is selected, because the check needs the plan id.
        selectedSubscription.value?.id?.let {
            checkCouponCodeUseCase.invoke(couponCode, it).onEach { resource ->
                when (resource) {
                    is Resource.Loading -> {
                        _couponCodeState.postValue(CouponCodeState(isLoading = true))
                    }
                    is Resource.Data -> {
                        val newPrice = resource.data
                        _couponCodeState.postValue(
                            CouponCodeState(
                                isLoading = false,
                                newPrice = newPrice,
                                couponCode = couponCode
                            )
                        )
                    }
                    is Resource.Error -> {
                        _couponCodeState.postValue(
                            CouponCodeState(isLoading = false, error = resource.error.message)
                        )
                    }
                }
            }.launchIn(viewModelScope)
        }
    }

    fun payWithCreditCard() {
        // Without a selected plan, no request is made and the checkout state is left untouched.
        selectedSubscription.value?.let { subscription ->
            val countryCode = "US"
            val currencyCode = "USD"
            // This is non-null only after a coupon request succeeded; otherwise checkout is
            // requested with no coupon.
            val couponCode = _couponCodeState.value?.couponCode

            getPaymentCheckoutUrlUseCase.invoke(
                currencyCode,
                countryCode,
                subscription.id,
                couponCode
            ).onEach { resource ->
                when (resource) {
                    is Resource.Loading -> {
                        _checkoutState.value = CheckoutState(isLoading = true)
                    }
                    is Resource.Data -> {
                        _checkoutState.value = CheckoutState(isLoading = false, checkoutUrl = resource.data)
                    }
                    is Resource.Error -> {
                        // A missing error message falls back to fixed text, so the view has
                        // something to display.
                        _checkoutState.value = CheckoutState(isLoading = false, error = resource.error.message ?: "Error in operation")
                    }
                }
            }.launchIn(viewModelScope)
        }
    }
}
