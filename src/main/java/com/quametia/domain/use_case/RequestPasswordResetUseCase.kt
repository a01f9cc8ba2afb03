/*
 * Requests a password reset for a username. Only when the repository reports data that is true
 * does it record that a reset was requested. The repository's result is returned unchanged.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.account.AccountRepository

class RequestPasswordResetUseCase(
    private val accountRepository: AccountRepository,
) {

    suspend operator fun invoke(username: String): Resource<Boolean>{
        val result = accountRepository.requestPasswordReset(username)
        if(result is Resource.Data && result.data) {
            accountRepository.setPasswordResetRequested(true)
        }
        return result
    }
}
