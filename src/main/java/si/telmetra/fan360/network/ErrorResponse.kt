/*
 * Maps an error reply's non-null Status, ErrorCode and Message fields and exposes the code and
 * message through ApiError.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ErrorResponse(@Json(name = "Status") val status: String,
        @Json(name = "ErrorCode") val errorCode: String,
        @Json(name = "Message") val message: String) : ApiError {
    override fun message(): String? {
        return message
    }

    override fun errorCode(): String? {
        return errorCode
    }
}
