/*
 * Single-method contract for views or screens that can be asked to scroll back to the top.
 */
package si.telmetra.fan360.ui.common

interface ScrollToTopDelegate {
    fun scrollToTop()
}
