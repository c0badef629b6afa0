/*
 * Single-method contract for objects that can be told to reload their data.
 */
package si.telmetra.fan360.ui.common

interface ReceiveDataRefreshNotification {
    fun reloadData()
}
