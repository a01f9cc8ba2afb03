/*
 * Implements RemoteAccountSource over HTTP using a Retrofit client that is built once, in the
 * constructor. Each call switches to the injected dispatcher and runs one request. A result
 * becomes Resource.success, and any thrown exception goes to errorHandler, so callers get a
 * Resource back instead of an exception. The VPN and account calls read the bearer token and
 * username from the shared AuthSession before each request, so the session must already hold them.
 * The username check and both reset calls take their input as arguments and send no token.
 */
package com.quametia.data.account

import android.util.Log
import com.quametia.data.BasicHttpErrorHandler
import com.quametia.domain.BuildConfig
import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.auth.session.AuthSession
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AccountRetrofitApi(
    private val session: AuthSession,
    baseUrl: String,
    private val dispatcher: CoroutineDispatcher,
    private val errorHandler: BasicHttpErrorHandler,
) : RemoteAccountSource {

    /**
     * Assigned once in init, so every request from this instance shares the same OkHttp client and
     * its timeouts.
     */
    private val accountClient: RetrofitAccountClient

    init {
        val okHttpBuilder = OkHttpClient.Builder()

        // Debug builds log full request and response headers and bodies; other builds log nothing.
        okHttpBuilder.addInterceptor(HttpLoggingInterceptor().apply {
            level =
                if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        })
        // A read or write that stalls for 40 seconds makes the call throw, and that exception
        // reaches the catch blocks below; the connect timeout keeps OkHttp's default.
        okHttpBuilder.readTimeout(40, TimeUnit.SECONDS)
        okHttpBuilder.writeTimeout(40, TimeUnit.SECONDS)

        // Retrofit.Builder throws here, while the object is being constructed, if baseUrl is not a
        // valid URL or its path does not end in a slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpBuilder.build())
            .build()

        accountClient = retrofit.create(RetrofitAccountClient::class.java)
    }

    override suspend fun getVpnConfiguration(): Resource<String> = withContext(dispatcher) {
        try {
            val bearerToken = session.getBearerToken()
            // A missing username is thrown as an exception so it takes the same errorHandler path
            // as a network failure.
            val username = session.username ?: throw IllegalStateException("username not found in session")

            val vpnData = accountClient.getVpnConfiguration(bearerToken, username)
            // The configuration holds private keys, so only its arrival is logged
            Log.d("AccountApi", "getVpnConfiguration | vpn data received")
            // Only the wgConf text of the response is returned.
            return@withContext Resource.success(vpnData.wgConf)
        } catch (e: Exception) {
            Log.e("AccountApi", "getVpnConfiguration: \n$e")
            return@withContext errorHandler.handleError(e)
        }
    }

    override suspend fun getMyAccount(): Resource<AccountResponse> = withContext(dispatcher) {
        try {
            val bearerToken = session.getBearerToken()
            val username = session.username ?: throw IllegalStateException("username not found in session")

            val myAccountResponse = accountClient.getAccount(bearerToken, username)
            return@withContext Resource.success(myAccountResponse)
        } catch (e: Exception) {
            Log.e("AccountApi", "getAccount: \n$e")
            return@withContext errorHandler.handleError(e)
        }
    }

    override suspend fun checkUsernameAvailable(potentialUsername: String): Resource<Boolean> =
        withContext(dispatcher) {
            try {
                val response = accountClient.checkUsernameAvailable(potentialUsername)
                // The body is read but its content is not used, so available is true whenever the
                // request and the read finish without throwing; a non-success result comes only
                // from an exception routed to errorHandler.
                response.string()
                val available = true
                return@withContext Resource.success(available)
            } catch (e: Exception) {
                return@withContext errorHandler.handleError(e)
            }
        }

    override suspend fun requestPasswordReset(username: String): Resource<Boolean> = withContext(dispatcher) {
        return@withContext try {
            val response = accountClient.requestPasswordReset(username)
            // The body is read once, inside the log message, and the result is true whatever that
            // text says.
            Log.d("AccountApi", "requestPasswordReset -> response: ${response.string()}")
            Resource.success(true)
        } catch (e: Exception) {
            errorHandler.handleError(e)
        }
    }

    override suspend fun requestMatrixPasswordReset(username: String, password: String): Resource<Boolean> =
        withContext(dispatcher) {
            return@withContext try {
                // Username and password travel together in one MatrixPasswordResetRequest body.
                val response = accountClient.requestMatrixPasswordReset(
                    MatrixPasswordResetRequest(
                        username,
                        password
                    )
                )
                Log.d("AccountApi", "requestMatrixPasswordReset -> response: ${response.string()}")
                Resource.success(true)
            } catch (e: Exception) {
                // Unlike the other calls, this one logs only the exception message, not the whole
                // exception.
                Log.d("AccountApi", "requestMatrixPasswordReset -> fail: ${e.message}")
                errorHandler.handleError(e)
            }
        }
}
