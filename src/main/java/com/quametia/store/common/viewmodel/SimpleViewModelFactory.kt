/*
 * Turns a requested ViewModel class into a constructor call and wires each view model with use
 * cases and mappers taken from the shared AppContainer. create tests the class against each known
 * type in turn, runs the matching init method and casts the result to T. An unknown class raises
 * IllegalArgumentException. The provide calls run again on every create, and it is the
 * ViewModelProvider calling create that keeps an instance alive across configuration changes.
 */
package com.quametia.store.common.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.quametia.store.app_search.AppSearchViewModel
import com.quametia.store.app_store.installed.MyAppsViewModel
import com.quametia.store.app_store.recommended.RecommendedAppsViewModel
import com.quametia.store.auth.register.RegisterViewModel
import com.quametia.store.auth.sign_in.SignInViewModel
import com.quametia.store.checkout.CheckoutViewModel
import com.quametia.store.common.AppContainer
import com.quametia.store.home.HomeViewModel
import com.quametia.store.main.MainViewModel
import com.quametia.store.passwordreset.RequestPasswordResetViewModel
import com.quametia.store.splash.SplashViewModel
import com.quametia.store.subscription.BuySubscriptionViewModel
import com.quametia.store.subscription.cc_validate.ValidateCreditCardViewModel
import com.quametia.store.subscription.model.DefaultSubscriptionModelMapper

/**
 * Utility for [ViewModel] initialization and injection of required dependencies
 */
class SimpleViewModelFactory(
        private val appContainer: AppContainer
) : ViewModelProvider.Factory {

    /**
     * The cast to the generic T cannot be checked at run time, so the compiler warning for it is
     * suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Each branch yields a different concrete type, so the when's value has their common
        // supertype and is cast to T once, after it.
        return when {
            // isAssignableFrom is true when modelClass is the listed class or one of its
            // supertypes, so branch order matters: asking for ViewModel::class.java itself matches
            // this first branch and returns a SplashViewModel.
            modelClass.isAssignableFrom(SplashViewModel::class.java) -> {
                initSplashViewModel()
            }
            modelClass.isAssignableFrom(SignInViewModel::class.java) -> {
                initSignInViewModel()
            }
            modelClass.isAssignableFrom(RegisterViewModel::class.java) -> {
                initRegisterViewModel()
            }
            // This branch is served by initUpAppsViewModel, not by a method named after the
            // recommended-apps class.
            modelClass.isAssignableFrom(RecommendedAppsViewModel::class.java) -> {
                initUpAppsViewModel()
            }
            modelClass.isAssignableFrom(MyAppsViewModel::class.java) -> {
                initMyAppsViewModel()
            }
            modelClass.isAssignableFrom(MainViewModel::class.java) -> {
                initMainViewModel()
            }
            modelClass.isAssignableFrom(BuySubscriptionViewModel::class.java) -> {
                initBuySubscriptionViewModel()
            }
            modelClass.isAssignableFrom(CheckoutViewModel::class.java) -> {
                initCheckoutViewModel()
            }
            modelClass.isAssignableFrom(HomeViewModel::class.java) -> {
                initHomeViewModel()
            }
            modelClass.isAssignableFrom(ValidateCreditCardViewModel::class.java) -> {
                initValidateCreditCardViewModel()
            }
            modelClass.isAssignableFrom(RequestPasswordResetViewModel::class.java) -> {
                initRequestResetPasswordViewModel()
            }
            // This is the last known type; any class not matched above falls through to the
            // exception.
            modelClass.isAssignableFrom(AppSearchViewModel::class.java) -> {
                initAppSearchViewModel()
            }
            else -> throw IllegalArgumentException("Cannot create an instance of $modelClass")
        } as T
    }

    /* ViewModel initialization block */
    private fun initSplashViewModel(): SplashViewModel {
        // Arguments are positional, so their order must follow the constructor's parameter order.
        return SplashViewModel(
                appContainer.provideGetInstalledAppsUseCase(),
                appContainer.provideCheckSessionExistUseCase()
        )
    }

    /* ViewModel initialization block */
    private fun initSignInViewModel(): SignInViewModel {
        // Seven use cases are passed in constructor order. The log-out use case is also requested
        // for MainViewModel.
        return SignInViewModel(
                appContainer.provideLoginUseCase(),
                appContainer.provideSyncAccountDataUseCase(),
                appContainer.provideSyncDeviceAppsWithServerUseCase(),
                appContainer.provideCheckSessionExistUseCase(),
                appContainer.provideLogOutAccountUseCase(),
                appContainer.provideFetchMessagingDataUseCase(),
                appContainer.provideResetMatrixPasswordIfNeededUseCase()
        )
    }

    /* ViewModel initialization block */
    private fun initRegisterViewModel(): RegisterViewModel {
        return RegisterViewModel(
                appContainer.provideRegisterUseCase()
        )
    }

    /* ViewModel initialization block */
    private fun initUpAppsViewModel(): RecommendedAppsViewModel {
        // This shares the provideUpAppModelMapper source with the details and search view models.
        // Whether they get the same instance is up to AppContainer.
        return RecommendedAppsViewModel(
                appContainer.provideGetRecommendAppUseCase(),
                appContainer.provideUpAppModelMapper()
        )
    }

    /* ViewModel initialization block */
    private fun initMyAppsViewModel(): MyAppsViewModel {
        return MyAppsViewModel(
                appContainer.provideSubscribeInstalledAppsUseCase()
        )
    }

    /* ViewModel initialization block */
    private fun initMainViewModel(): MainViewModel {
        // This needs only the account lookup and the log-out use case.
        return MainViewModel(
                appContainer.provideGetMyAccountUseCase(),
                appContainer.provideLogOutAccountUseCase()
        )
    }

    /* ViewModel initialization block */
    private fun initBuySubscriptionViewModel(): BuySubscriptionViewModel {
        // The subscription mapper is created directly here rather than taken from AppContainer, so
        // each BuySubscriptionViewModel gets its own mapper.
        return BuySubscriptionViewModel(
                appContainer.provideGetSubscriptionsUseCase(),
                appContainer.provideCheckCouponCodeUseCase(),
                appContainer.provideGetPaymentCheckoutUrlUseCase(),
                DefaultSubscriptionModelMapper()
        )
    }

    /* ViewModel initialization block */
    private fun initCheckoutViewModel(): CheckoutViewModel {
        return CheckoutViewModel(
                appContainer.provideCheckAccountHasSubscriptionUseCase()
        )
    }

    /* ViewModel initialization block */
    private fun initHomeViewModel(): HomeViewModel {
        // HomeViewModel takes no dependencies, so nothing is requested from the container.
        return HomeViewModel()
    }

    /* ViewModel initialization block */
    private fun initValidateCreditCardViewModel(): ValidateCreditCardViewModel {
        // This view model has a single dependency, the credit card validation use case.
        return ValidateCreditCardViewModel(
                appContainer.provideValidateCreditCardUseCase()
        )
    }

    /* ViewModel initialization block */
    private fun initRequestResetPasswordViewModel(): RequestPasswordResetViewModel {
        // The init method's name reverses the words of the class name, but it builds
        // RequestPasswordResetViewModel.
        return RequestPasswordResetViewModel(
                appContainer.provideRequestResetPasswordUseCase()
        )
    }

    /* ViewModel initialization block */
    private fun initAppSearchViewModel(): AppSearchViewModel {
        // Search results go through the same app model mapper that the recommended-apps view model
        // uses.
        return AppSearchViewModel(
                appContainer.provideSearchAppsUseCase(),
                appContainer.provideUpAppModelMapper()
        )
    }
}
