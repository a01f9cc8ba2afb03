/*
 * Registers a new account in two stages. It first asks the account repository whether the username
 * is free. Only when that check returns data that is true does it build a register request,
 * stamped with this device's first non-loopback IP address, and send it to the auth service. The
 * service's result is turned into a Boolean resource, and a failed availability check becomes a
 * readable error.
 */
package com.quametia.domain.use_case

import android.util.Log
import com.quametia.domain.Resource
import com.quametia.domain.account.AccountRepository
import com.quametia.domain.auth.AuthService
import com.quametia.domain.auth.register.RegisterRequest
import java.net.NetworkInterface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class RegisterUseCase constructor(
    private val authService: AuthService,
    private val accountRepository: AccountRepository,
) {
    private val TAG = "RegisterUseCase"

    operator fun invoke(
        username: String,
        password: String,
        firstName: String?,
        lastName: String?,
        email: String?,
        phone: String?,
    ): Flow<Resource<Boolean>> {
        return flow {
            val usernameCheck = accountRepository.checkUsernameAvailable(username)
            // If the check returns data that is false, or a loading state, nothing is emitted and
            // the flow completes empty.
            if (usernameCheck is Resource.Data && usernameCheck.data) {
                val hostIpAddress = getIpAddress()
                val request = RegisterRequest(
                    username = username,
                    password = password,
                    firstName = firstName,
                    lastName = lastName,
                    email = email,
                    phoneNumber = phone,
                    clientIp = hostIpAddress
                )
                val response = authService.register(request)
                // The service's data is reduced to success(true), and an error keeps its original
                // cause.
                if (response is Resource.Data) {
                    emit(Resource.success(true))
                }else if (response is Resource.Error){
                    emit(Resource.error(response.error))
                }else if (response is Resource.Loading){
                    emit(Resource.loading())
                }
            } else if (usernameCheck is Resource.Error){
                // An error whose message is BAD_REQUEST is read as the name being taken. Any other
                // error gets the generic network message.
                if (usernameCheck.error.message == "BAD_REQUEST") {
                    emit(
                        Resource.error(
                            IllegalArgumentException("$username is already in use")
                        )
                    )
                } else {
                    emit(
                        Resource.error(
                            IllegalArgumentException("Unexpected error happened while register, please check network and try again.")
                        )
                    )
                }
            }
        }
    }

    /**
     * Walks each interface and its addresses in enumeration order and returns the first address
     * that is not loopback. It returns null if there is none or if the enumeration throws, and the
     * request is then sent with a null client IP.
     */
    private fun getIpAddress(): String? {
        var ip: String? = null
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        // The address's own text form, IPv4 or IPv6.
                        ip = inetAddress.hostAddress
                        Log.i(TAG, "***** formatted IP=$ip")
                        return ip
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d(TAG, "Error fetching IP Address: ${ex.message}")
        }
        return ip
    }
}
