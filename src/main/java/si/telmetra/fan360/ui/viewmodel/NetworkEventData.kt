/*
 * Pairs a request's outcome with the ID given to updateRemote.
 */
package si.telmetra.fan360.ui.viewmodel

data class NetworkEventData(
        val status: BaseViewModel.RequestStatus,
        val requestID: String
)
