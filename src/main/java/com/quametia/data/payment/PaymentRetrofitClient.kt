/*
 * Declares the Retrofit endpoints that DefaultPaymentService calls. Each one is a suspend POST
 * that carries the bearer token in the Authorization header. Checkout and the card check send JSON
 * bodies, while the coupon check sends its ids as query parameters and reads back a bare number.
 */
package com.quametia.data.payment

import com.quametia.domain.payment.CheckCardRequest
import com.quametia.domain.payment.CheckCardResponse
import com.quametia.domain.payment.PaymentRequest
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PaymentRetrofitClient {
    @POST("payment/provider/checkout")
    suspend fun getCheckoutUrl(@Header("Authorization") token: String, @Body paymentRequest: PaymentRequest): CheckoutUrlResponse

    @POST("payment/provider/checkCC")
    suspend fun checkCredCard(@Header("Authorization") token: String, @Body checkCardRequest: CheckCardRequest): CheckCardResponse

    @POST("payment/up/coupon/check")
    suspend fun checkCouponCode(
        @Header("Authorization") token: String,
        @Query("couponId") couponCode: String,
        @Query("subscriptionId") subscriptionId: String
    ): Double
}
