/*
 * Resets the Matrix password only when the stored reset flag is set. The flag is cleared only
 * after a successful reset. Returns true when nothing was pending or the reset succeeded.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.account.AccountRepository

class ResetMatrixPasswordIfNeededUseCase (
    private val accountRepository : AccountRepository
) {

    suspend operator fun invoke(username:String, password: String) : Boolean {
        if(accountRepository.getPasswordResetRequested()) {
            val response = accountRepository.requestMatrixPasswordReset(username, password)

           return if(response is Resource.Data) {
                // The flag stays set on failure, so a later call tries the reset again.
                accountRepository.setPasswordResetRequested(false)
                true
            }else{
                false
            }
        }

        return true
    }
}
