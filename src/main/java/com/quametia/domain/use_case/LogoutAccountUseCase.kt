/*
 * Logs the user out by wiping cached provider, app and account data, then clearing the username
 * and token both in the auth service and in the in-memory session, and emitting true at the end.
 */
package com.quametia.domain.use_case

import com.quametia.domain.account.AccountRepository
import com.quametia.domain.app_store.AppRepository
import com.quametia.domain.auth.AuthService
import com.quametia.domain.auth.session.AuthSession
import com.quametia.domain.providers.ProvidersRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LogoutAccountUseCase(
    private val authService: AuthService,
    private val authSession: AuthSession,
    private val providersRepository: ProvidersRepository,
    private val appsRepository: AppRepository,
    private val accountRepository: AccountRepository,
) {
    operator fun invoke(): Flow<Boolean> {
        return flow {
            // Nothing runs until the flow is collected, and if any step throws, the flow stops
            // before true is emitted.
            providersRepository.clearData()
            appsRepository.clearData()
            accountRepository.clearData()
            authService.putUsername(null)
            authService.putToken(null)
            authSession.token = null
            authSession.username = null
            emit(true)
        }
    }
}
