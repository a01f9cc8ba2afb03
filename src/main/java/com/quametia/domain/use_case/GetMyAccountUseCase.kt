/*
 * Suspends until the repository's account fetch finishes and returns its Resource as is, with no
 * flow or loading state.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.account.AccountRepository
import com.quametia.domain.auth.register.AccountResponse

class GetMyAccountUseCase(
    private val accountRepository: AccountRepository,
) {
    suspend operator fun invoke(): Resource<AccountResponse> {
        return accountRepository.fetchMyAccount()
    }

}
