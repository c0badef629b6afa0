/*
 * Serializable item holding a title and a view type, which defaults to -1.
 */
package si.telmetra.fan360.ui.common

import java.io.Serializable

open class FanDataItem(val title: String = "", val viewType: Int = -1): Serializable
