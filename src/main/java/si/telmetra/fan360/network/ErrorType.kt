/*
 * Failure categories held by ErrorResult, chosen by HTTP status in its secondary constructor.
 */
package si.telmetra.fan360.network

enum class ErrorType {
    AUTH,
    BAD_REQUEST,
    SERVER_ERROR,
    OTHER
}
