/*
 * Fetches the current account from the server and, when data arrives, stores it locally in up to
 * three places. These are messaging data built from the account's messaging domain and the
 * caller's credentials, the account profile, and shared credentials when a token is stored. A
 * failed fetch returns its error.
 */
package com.quametia.domain.use_case

import com.quametia.domain.Resource
import com.quametia.domain.account.AccountRepository
import com.quametia.domain.account.UPAccount
import com.quametia.domain.auth.AuthService
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.providers.MessagingData
import com.quametia.domain.providers.ProvidersRepository
import com.quametia.domain.providers.SharedData

class SyncAccountDataUseCase(
    private val accountRepository: AccountRepository,
    private val providersRepository: ProvidersRepository,
    private val authService:AuthService
) {
    suspend operator fun invoke(username:String,password:String) : Resource<Boolean> {

        // The fetch happens before anything is saved, so a failed fetch leaves all local data
        // untouched.
        val accountData = accountRepository.fetchMyAccount()

        return when(accountData){
            is Resource.Data -> {
                // The credentials come from the caller, not the response. Only the messaging
                // domain is taken from the server.
                saveMessagingData(accountData.data, username, password)
                saveAccountData(accountData.data)

                // Shared credentials are written only when a token is already stored. Without one,
                // the call still returns success.
                authService.getToken()?.let {
                    providersRepository.insertSharedCredentials(
                        SharedData(
                            token = it,
                            username = username,
                            baseUrl = "https://api-dev.example/api/"
                        )
                    )
                }
                Resource.success(true)

            }
            else -> Resource.error((accountData as Resource.Error).error)
        }

    }



    private fun saveMessagingData(accountData:AccountResponse ,username: String, password: String){
        val messagingData = MessagingData(accountData.messagingDomain, username, password)
        providersRepository.insertMessagingData(messagingData)
    }

    private fun saveAccountData(accountData:AccountResponse ){
        // The account keeps the messaging domain too, so the account and messaging records hold
        // the same value.
        val upAccount = with(accountData){
            // The field names match the response except expirationDate, which takes
            // subscriptionExpirationDate.
            UPAccount(
                username = username,
                firstName = firstName,
                lastName = lastName,
                email = email,
                phoneNumber = phoneNumber,
                messagingDomain = messagingDomain,
                subscriptionId = subscriptionId,
                expirationDate = subscriptionExpirationDate
            )
        }

        accountRepository.saveAccount(upAccount)
    }





}
