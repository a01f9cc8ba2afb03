/*
 * Stands in for the network auth API with fixed data, after a 700 ms delay on each call. register
 * builds a User from the request with a fixed id and token, and keeps it as the only current user.
 * login first calls register with a hard-coded profile that uses the sign-in password, then
 * answers from that current user. The state lives in the instance, so each MockAuthApi keeps its
 * own user.
 */
package com.quametia.data.auth.remote

import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.auth.register.RegisterRequest
import com.quametia.domain.auth.signin.SignInRequest
import com.quametia.domain.auth.signin.SignInResponse
import kotlinx.coroutines.delay

class MockAuthApi : AuthApi {

        override suspend fun login(request: SignInRequest): Resource<SignInResponse> {
            delay(700)
            // registers a fixed fake user before signing in
            val registerRequest = RegisterRequest(
                username = "John.Snow",
                password = request.password,
                firstName = "John",
                lastName = "Snow",
                email = "john.snow@mail.example",
                phoneNumber = "0541234567",
                clientIp = "fake.ip.address"

            )
            // This replaces any user registered earlier, so login always signs in this fixed
            // profile.
            register(registerRequest)
            // The error is returned only when no user is stored.
            val user = currentUser ?: return Resource.error(
                IllegalStateException("First register user")
            )
            return Resource.success(
                SignInResponse(
                    user.id,
                    user.token,
                    user.token
                )
            )
        }

        override suspend fun register(request: RegisterRequest): Resource<AccountResponse> {
            delay(700)
            // The id and token are constants, so every registered user gets the same ones.
            val newUser = User(
                id = "fake_id",
                username = request.username,
                password = request.password,
                firstName = request.firstName,
                lastName = request.lastName,
                email = request.email,
                phoneNumber = request.phoneNumber,
                messagingDomain = "https://matrix.messaging.example",
                vpnServerDetails = "",
                token = "fake_token_123"
            )
            currentUser = newUser

            // The last two fields are left null.
            return Resource.success(
                AccountResponse(
                    newUser.username,
                    newUser.firstName,
                    newUser.lastName,
                    newUser.email,
                    newUser.phoneNumber,
                    newUser.messagingDomain,
                    null,
                    null
                )
            )
        }

        /**
         * Holds only the latest registration and is replaced on each register call.
         */
        private var currentUser: User? = null

        class User(
            val id: String,
            val username: String,
            val password: String,
            val firstName: String?,
            val lastName: String?,
            val email: String?,
            val phoneNumber: String?,
            val messagingDomain: String,
            val vpnServerDetails: String,
            val token: String
        )
    }
