/*
 * Calls the payment backend over Retrofit: the constructor builds one OkHttp-backed client for
 * baseUrl, and each operation then runs on the injected dispatcher, gets a bearer token from the
 * auth session, sends the request and wraps the reply in Resource.success. Any exception,
 * including a missing session username, is caught and turned into whatever Resource the error
 * handler returns. Request objects passed in are changed: their username is overwritten from the
 * session before sending.
 */
package com.quametia.data.payment

import com.quametia.data.BasicHttpErrorHandler
import com.quametia.domain.BuildConfig
import com.quametia.domain.Resource
import com.quametia.domain.auth.session.AuthSession
import com.quametia.domain.payment.CheckCardRequest
import com.quametia.domain.payment.CheckCardResponse
import com.quametia.domain.payment.PaymentRequest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DefaultPaymentService(
    baseUrl: String,
    private val dispatcher: CoroutineDispatcher,
    private val httpErrorHandler: BasicHttpErrorHandler,
    private val authSession: AuthSession
) : PaymentService {

    private val paymentClient: PaymentRetrofitClient

    init {
        // Logging (for debugging)
        val okHttpClientBuilder = OkHttpClient.Builder()
        // Full request and response bodies are logged only in debug builds; release builds log
        // nothing.
        val httpLoggingInterceptor = HttpLoggingInterceptor()
            .apply { level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE }

        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor)
        // Read and write timeouts are raised to 40 seconds each, while the connect timeout keeps
        // OkHttp's default.
        okHttpClientBuilder.readTimeout(40, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(40, TimeUnit.SECONDS)

        // Gson handles both the JSON request bodies and the parsed responses.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClientBuilder.build())
            .build()

        paymentClient = retrofit.create(PaymentRetrofitClient::class.java)
    }

    override suspend fun getCheckoutUrl(paymentRequest: PaymentRequest): Resource<String?> {
        return withContext(dispatcher) {
            try {
                val token = authSession.getBearerToken()
                // error() throws IllegalStateException, which the catch below passes to the error
                // handler, so no request is sent without a username.
                paymentRequest.username = authSession.username ?: error("username not found in session")
                val checkoutUrlResponse: CheckoutUrlResponse = paymentClient.getCheckoutUrl(token, paymentRequest)
                Resource.success(checkoutUrlResponse.checkoutUrl)
            } catch (e: Exception) {
                httpErrorHandler.handleError(e)
            }
        }
    }

    override suspend fun checkCreditCard(checkCardRequest: CheckCardRequest): Resource<String> {
        return withContext(dispatcher) {
            try {
                val token = authSession.getBearerToken()
                checkCardRequest.username = authSession.username ?: error("username not found in session")
                val response: CheckCardResponse  = paymentClient.checkCredCard(token, checkCardRequest)
                // Callers only see the status string of the card check.
                Resource.success(response.status)
            } catch (e: Exception) {
                httpErrorHandler.handleError(e)
            }
        }
    }

    override suspend fun checkCouponCode(couponCode: String, subscriptionId: String): Resource<Double> =
        withContext(dispatcher) {
            try {
                val token = authSession.getBearerToken()
                val discountPrice = paymentClient.checkCouponCode(token, couponCode, subscriptionId)
                Resource.success(discountPrice)
            } catch (e: Exception) {
                httpErrorHandler.handleError(e)
            }
        }

}
