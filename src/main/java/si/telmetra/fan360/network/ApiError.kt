/*
 * Gives an API error's optional message and error code.
 */
package si.telmetra.fan360.network

interface ApiError {
    fun message(): String?

    fun errorCode(): String?
}
