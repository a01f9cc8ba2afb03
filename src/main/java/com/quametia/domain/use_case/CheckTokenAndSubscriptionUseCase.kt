/*
 * Loads the stored token and username into the shared AuthSession and, only when a token is
 * present, asks the repository for the account subscription. The flow emits a single SessionState
 * built from that response.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.auth.AuthService
import com.quametia.domain.auth.session.AuthSession
import com.quametia.domain.auth.session.SessionState
import com.quametia.domain.subscription.SubscriptionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class CheckTokenAndSubscriptionUseCase(
    private val authService: AuthService,
    private val authSession: AuthSession,
    private val subscriptionRepository: SubscriptionRepository
) {
    /**
     * A non-null fakeToken replaces the stored token, and that value is what authSession receives.
     */
    operator fun invoke(fakeToken: String? = null): Flow<SessionState> = flow {
        val token = fakeToken ?: authService.getToken()
        val username = authService.getUsername()

        authSession.token = token
        authSession.username = username

        val sessionState = if (token != null) {

            val subscriptionResponse = subscriptionRepository.getAccountSubscription()
            var error: String? = null

            val isValidSubscription = if (subscriptionResponse is Resource.Data) {
                // A missing payload counts as zero days, so a Data result with null data makes the
                // subscription invalid.
                val daysValidLeft = subscriptionResponse.data?.daysValidLeft ?: 0
                daysValidLeft > 0
            } else {
                false
            }

            // A "401" error means the stored token is no longer accepted
            val isInvalidToken = if (subscriptionResponse is Resource.Error) {
                if (subscriptionResponse.error.message == "401") {
                    true
                } else {
                    error = "Unexpected error, try again later"
                    false
                }
            } else {
                false
            }

            // A 401 sets the first two flags together, while any other error sets the message. A
            // non-Data result always sets the third flag. Example: Data with 0 days gives (false,
            // false, true, null).
            SessionState(isInvalidToken, isInvalidToken, !isValidSubscription, error)
        } else {
            // Without a token, only the first flag is set and the subscription is never requested.
            SessionState(true, false, false)
        }


        emit(sessionState)
    }
}
