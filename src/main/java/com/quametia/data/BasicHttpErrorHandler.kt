/*
 * Turns a throwable into an error Resource. I/O failures are kept as they are. HTTP failures are
 * replaced by a Throwable whose message is a status code read from the error body. To find that
 * code, the body's JSON "message" object is scanned for known code tokens, or else its "status"
 * field is used. Any parse failure falls back to the response's own HTTP code.
 */
package com.quametia.data

import com.quametia.domain.Resource
import java.io.IOException
import java.net.HttpURLConnection
import retrofit2.HttpException
import org.json.JSONObject

class BasicHttpErrorHandler {

    fun <T> handleError(throwable: Throwable): Resource<T> {
        return when (throwable) {
            is IOException -> Resource.error(throwable)
            is HttpException -> {
                val errorBody = convertErrorBody(throwable)
                Resource.error(Throwable(errorBody))
            }
            else -> {
                val exceptionMessage = throwable.message ?: "Unknown issue"
                Resource.error(Throwable(exceptionMessage))
            }
        }
    }

    /*
     * Reads the response code from the "message" object of the error body,
     * falling back to its "status" field, or to the HTTP code if the body can't be parsed.
     * */
    private fun convertErrorBody(httpError: HttpException): String {
        return try {
            // A null error body makes the non-null assertion throw, and invalid JSON throws in the
            // constructor; both are caught and fall back to the HTTP code.
            val errorBodyMap = JSONObject(httpError.response()?.errorBody()?.string()!!)
            val localizedMessage = errorBodyMap["message"] as? JSONObject
            // If "message" is absent or not a JSON object, the "status" value is used instead; a
            // missing "status" key throws and lands in the catch.
            val errorResponseCode = localizedMessage?.toString()?.let {
                getActualHttpResponseCode(it)
            } ?: errorBodyMap["status"]
            errorResponseCode.toString()
        } catch (e: Exception) {
            httpError.code().toString()
        }
    }

    /*
    * Possible responses, defaulting to 400
    * */
    private fun getActualHttpResponseCode(message: String): Int {
        // A code matches only as a whole space-separated token: "a 404 b" yields 404, while digits
        // joined to other characters fall through to 400.
        val tokens = message.split(" ")
        return when {
            tokens.contains("401") -> HttpURLConnection.HTTP_UNAUTHORIZED
            tokens.contains("403") -> HttpURLConnection.HTTP_FORBIDDEN
            tokens.contains("404") -> HttpURLConnection.HTTP_NOT_FOUND
            tokens.contains("500") -> HttpURLConnection.HTTP_INTERNAL_ERROR
            tokens.contains("501") -> HttpURLConnection.HTTP_NOT_IMPLEMENTED
            tokens.contains("502") -> HttpURLConnection.HTTP_BAD_GATEWAY
            tokens.contains("503") -> HttpURLConnection.HTTP_UNAVAILABLE
            else -> HttpURLConnection.HTTP_BAD_REQUEST
        }
    }
}
