/*
 * Checks after a short wait whether a token is stored, and copies the token and username into
 * AuthSession before reporting. The flow emits loading, then either an error or success(true).
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.auth.AuthService
import com.quametia.domain.auth.session.AuthSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CheckTokenExistUseCase(
    private val authService: AuthService,
    private val authSession: AuthSession
) {
    operator fun invoke(): Flow<Resource<Boolean>> = flow {
        emit(Resource.loading())

        // Holds the loading state for half a second before storage is read.
        delay(500)

        val token = authService.getToken()
        val username = authService.getUsername()

        authSession.token = token
        authSession.username = username

        if (token == null) {
            emit(Resource.error(IllegalStateException("No token")))
        } else {
            emit(Resource.success(true))
        }
    }
}
