/*
 * Fetches the account, saves a copy built from its profile fields, and reports whether its
 * subscription counts as active; a failed fetch returns the fetch's error instead.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.account.AccountRepository
import com.quametia.domain.account.UPAccount

class CheckSubscriptionStatusUseCase(
    private val accountRepository: AccountRepository
) {

    suspend operator fun invoke(): Resource<Boolean> {
        val accountResponse = accountRepository.fetchMyAccount()
        if (accountResponse is Resource.Data) {
            val account = UPAccount(
                username = accountResponse.data.username,
                firstName = accountResponse.data.firstName,
                lastName = accountResponse.data.lastName,
                email = accountResponse.data.email,
                phoneNumber = accountResponse.data.phoneNumber,
                messagingDomain = accountResponse.data.messagingDomain,
                subscriptionId = "fake_subscription_id", // TODO replace
                expirationDate = "01-01-2022" // TODO replace
            )
            accountRepository.saveAccount(account)

            // The subscription counts as expired when either the id or the expiration date is
            // null.
            val subscriptionExpired =
                account.subscriptionId == null || subscriptionExpired(account.expirationDate)

            return Resource.success(!subscriptionExpired)
        }

        // Any response other than Data is cast to Error here, and its error is returned.
        return Resource.error((accountResponse as Resource.Error).error)
    }

    /**
     * Only a null date counts as expired; any non-null date returns false.
     */
    private fun subscriptionExpired(expirationDate: String?): Boolean {
        if (expirationDate == null)
            return true
        else {
            return false // TODO calculate exp dt
        }
    }


}
