/*
 * Bundles a failure's category, its optional server error code and message, and the underlying
 * throwable. The secondary constructor derives the category from an HTTP status.
 */
package si.telmetra.fan360.network

data class ErrorResult(
        val errorType: ErrorType,
        var errorCode: String? = null,
        val message: String? = null,
        val throwable: Throwable
) {
    constructor(httpCode: Int, errorCode: String? = null, message: String? = null, throwable: Throwable) :
            this(mapCode(httpCode), errorCode, message, throwable)
    companion object {
        // For example, 401 and 403 both map to AUTH, while 404 falls through to OTHER.
        private fun mapCode(httpCode: Int) = when (httpCode) {
            400 -> ErrorType.BAD_REQUEST
            403, 401 -> ErrorType.AUTH
            500 -> ErrorType.SERVER_ERROR
            else -> ErrorType.OTHER
        }
    }
}
