/*
 * Fetches subscription plans and the account's subscription state from the payment server through
 * a Retrofit client built once in the constructor. Each call switches to the injected dispatcher,
 * reads the bearer token from the AuthSession (and, for account calls, the username), calls the
 * matching endpoint and wraps the parsed body in Resource.success. Any exception, whether from the
 * session lookup, the network or body parsing, is caught and handed to BasicHttpErrorHandler,
 * whose Resource is returned in its place.
 */
package com.quametia.data.subscription

import com.quametia.data.BasicHttpErrorHandler
import com.quametia.domain.BuildConfig
import com.quametia.domain.Resource
import com.quametia.domain.auth.session.AuthSession
import com.quametia.domain.subscription.AccountSubscription
import com.quametia.domain.subscription.Subscription
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class DefaultSubscriptionService(
    baseUrl: String,
    private val dispatcher: CoroutineDispatcher,
    private val httpErrorHandler: BasicHttpErrorHandler,
    private val authSession: AuthSession

) : SubscriptionRemoteService {

    /**
     * Created in init and reused by every request, so all calls share one OkHttp client and its
     * settings.
     */
    private val subscriptionClient: SubscriptionRetrofitClient

    init {
        val okHttpBuilder = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        // Full request and response bodies are logged only in debug builds; release builds log
        // nothing.
        logging.level = if (BuildConfig.DEBUG)
            HttpLoggingInterceptor.Level.BODY
        else
            HttpLoggingInterceptor.Level.NONE
        // keep the bearer token out of the log output
        logging.redactHeader("Authorization")
        okHttpBuilder.addInterceptor(logging)
        // A read or a write may stall for up to 40 seconds before OkHttp fails the call; that
        // timeout exception then reaches handleError.
        okHttpBuilder.readTimeout(40, TimeUnit.SECONDS)
        okHttpBuilder.writeTimeout(40, TimeUnit.SECONDS)

        // Retrofit rejects a base URL whose path does not end in a slash, so such a value makes
        // this constructor throw.
        val builder = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpBuilder.build())
        val retrofit = builder.build()
        subscriptionClient = retrofit.create(SubscriptionRetrofitClient::class.java)
    }

    /**
     * Retrofit leaves out a query parameter whose value is null, so with no coupon code the
     * request has no couponCode parameter at all.
     */
    override suspend fun getSubscriptions(couponCode: String?): Resource<List<Subscription>> {
        return withContext(dispatcher) {
            try {
                val token = authSession.getBearerToken()
                val subscriptions = subscriptionClient.getSubscriptions(
                    token = token,
                    couponCode = couponCode
                )
                return@withContext Resource.success(subscriptions)
            } catch (e: Exception) {
                return@withContext httpErrorHandler.handleError(e)
            }
        }
    }

    override suspend fun getAccountSubscription(): Resource<AccountSubscription> {
        return withContext(dispatcher) {
            try {
                val token = authSession.getBearerToken()
                // A missing username becomes an exception so it takes the same handleError path as
                // a network failure rather than issuing a request.
                val username =
                    authSession.username ?: throw IllegalStateException("username not found in session")
                val result = subscriptionClient.getAccountSubscription(
                    token = token,
                    username = username
                )
                return@withContext Resource.success(result)
            } catch (e: Exception) {
                return@withContext httpErrorHandler.handleError(e)
            }
        }
    }

    /**
     * Same flow as getAccountSubscription, but against the validity endpoint; the server's boolean
     * comes back in Resource.success.
     */
    override suspend fun checkAccountSubscription(): Resource<Boolean> {
        return withContext(dispatcher) {
            try {
                val token = authSession.getBearerToken()
                val username =
                    authSession.username ?: throw IllegalStateException("username not found in session")
                val result = subscriptionClient.checkAccountSubscription(
                    token = token,
                    username = username
                )
                return@withContext Resource.success(result)
            } catch (e: Exception) {
                return@withContext httpErrorHandler.handleError(e)
            }
        }
    }
}
