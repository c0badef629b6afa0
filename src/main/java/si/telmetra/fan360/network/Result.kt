/*
 * Holds either a payload or an ErrorResult: success means data is non-null, and error means error
 * is non-null. The companion builds instances, with fromData for payloads and two fromError
 * variants that turn a Throwable into an ErrorResult. The variant that takes Moshi also tries to
 * read the server's error body.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import retrofit2.HttpException

// Wraps either the data of a successful operation or the error it produced, so callers
// check the result instead of catching exceptions.
open class Result<out T>(
        val data: T? = null,
        val error: ErrorResult? = null) {


    fun isError(): Boolean = error != null

    fun isSuccess(): Boolean = data != null

    /**
     * JvmName stops these property getters from clashing on the JVM with the isError() and
     * isSuccess() functions of the same name.
     */
    @get:JvmName("hasError")
    val isError: Boolean get() = isError()

    @get:JvmName("hasData")
    val isSuccess: Boolean get() = isSuccess()

    companion object {
        fun <T> fromData(data: T) = Result(data)

        fun <T> fromError(error: Throwable, moshi: Moshi): Result<T> {
            val errorAdapter: JsonAdapter<ErrorResponse> =
                    moshi.adapter(ErrorResponse::class.java)

            val errorResult = getErrorObject(error, errorAdapter)
            return Result(error = errorResult)
        }

        fun <T> fromError(error: Throwable): Result<T> {
            val errorResult = ErrorResult(-1, null, null, error)
            return Result(error = errorResult)
        }

        private fun getErrorObject(error: Throwable,
                                   errorAdapter: JsonAdapter<out ApiError>): ErrorResult {
            return if (error is HttpException) {
                // Reading the error body consumes it; a missing response or body yields an empty
                // string.
                val bodyString = error.response()?.errorBody()?.string() ?: ""
                try {
                    val apiError = errorAdapter.fromJson(bodyString)
                    val apiErrorCode = apiError?.errorCode()
                    val apiErrorMessage = apiError?.message()
                    return ErrorResult(error.response()?.code() ?: -1, apiErrorCode, apiErrorMessage, error)
                } catch (e: Exception) {
                    // If parsing throws, the HTTP status is kept but the API code and message stay
                    // null; -1 stands for no status.
                    return ErrorResult(error.response()?.code() ?: -1, null, null, error)
                }
            } else {
                ErrorResult(-1, null, null, error)
            }
        }
    }
}
