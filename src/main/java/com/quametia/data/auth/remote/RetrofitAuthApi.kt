/*
 * Network implementation of AuthApi built on Retrofit and OkHttp. The init block builds one client
 * with body logging in debug builds and 40-second read and write timeouts. It then creates the
 * AuthClient proxy against the given base URL. Each call switches to the injected dispatcher, runs
 * the request and wraps the parsed body in Resource.success. Any exception is logged and passed to
 * BasicHttpErrorHandler, and the Resource it returns becomes the result.
 */
package com.quametia.data.auth.remote

import android.util.Log
import com.quametia.data.BasicHttpErrorHandler
import com.quametia.domain.BuildConfig
import com.quametia.domain.Resource
import com.quametia.domain.auth.register.AccountResponse
import com.quametia.domain.auth.register.RegisterRequest
import com.quametia.domain.auth.signin.SignInRequest
import com.quametia.domain.auth.signin.SignInResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitAuthApi(
    baseUrl: String,
    private val dispatcher: CoroutineDispatcher,
    private val httpErrorHandler: BasicHttpErrorHandler
) : AuthApi {

    private val authClient: AuthClient

    init {
        val okHttpBuilder = OkHttpClient.Builder()

        val logging = HttpLoggingInterceptor()

        // BODY logs full requests and responses, including sign-in passwords, so it is switched
        // off outside debug builds.
        logging.setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

        okHttpBuilder.addInterceptor(logging)

        okHttpBuilder.readTimeout(40, TimeUnit.SECONDS)
        okHttpBuilder.writeTimeout(40, TimeUnit.SECONDS)

        // Retrofit rejects a base URL that does not end with a slash, and the relative login and
        // sign-up paths resolve under it.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpBuilder.build())
            .build()

        authClient = retrofit.create(AuthClient::class.java)
    }

    override suspend fun login(request: SignInRequest): Resource<SignInResponse> =
        withContext(dispatcher) {
            try {
                val signInResponse = authClient.login(request)
                Resource.success(signInResponse)
            } catch (error: Exception) {
                Log.d("RetrofitAuthApi", "login -> error: ${error.message}")
                httpErrorHandler.handleError(error)
            }
        }

    override suspend fun register(request: RegisterRequest): Resource<AccountResponse> =
        withContext(dispatcher) {
            try {
                val registerResponse = authClient.register(request)
                Resource.success(registerResponse)
            } catch (error: Exception) {
                Log.d("RetrofitAuthApi", "register -> error: ${error.message}")
                httpErrorHandler.handleError(error)
            }
        }
}
