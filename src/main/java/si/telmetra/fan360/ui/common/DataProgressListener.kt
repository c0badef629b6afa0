/*
 * Contract for switching a screen between loading, content, empty and error states; hideContent
 * decides whether content stays visible.
 */
package si.telmetra.fan360.ui.common

import androidx.annotation.StringRes

interface DataProgressListener {

    fun showContent()

    fun showLoading(hideContent: Boolean = true)

    fun showEmpty(@StringRes msg: Int? = null, hideContent: Boolean)

    fun showError(msg: String, hideContent: Boolean)
}
