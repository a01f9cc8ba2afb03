package com.quametia.data.account

import com.quametia.domain.account.VpnConfigurationResponse
import com.quametia.domain.auth.register.AccountResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Account endpoints. The token parameters take the whole Authorization header value; the
 * username check and both resets are made without one.
 */
interface RetrofitAccountClient {
    @GET("account/vpn/{username}")
    suspend fun getVpnConfiguration(
        @Header("Authorization") token: String,
        @Path("username") username: String
    ): VpnConfigurationResponse

    @GET("account/details/{username}")
    suspend fun getAccount(
        @Header("Authorization") token: String,
        @Path("username") username: String
    ): AccountResponse

    /**
     * Answers 2xx when the name is free and 400 when it is taken.
     */
    @GET("account/username/check")
    suspend fun checkUsernameAvailable(@Query("username") username: String): ResponseBody

    @POST("account/password/reset")
    suspend fun requestPasswordReset(@Query("username") username: String): ResponseBody

    @POST("account/matrix/password/reset")
    suspend fun requestMatrixPasswordReset(@Body request: MatrixPasswordResetRequest): ResponseBody
}
