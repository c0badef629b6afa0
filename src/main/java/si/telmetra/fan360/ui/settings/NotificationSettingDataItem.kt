/*
 * Pairs an optional notification setting with the view type the adapter dispatches on.
 */
package si.telmetra.fan360.ui.settings

import si.telmetra.fan360.network.NotificationSetting
import si.telmetra.fan360.ui.common.FanDataItem

class NotificationSettingDataItem(
    val setting: NotificationSetting?,
    viewType: Int
) : FanDataItem("", viewType)
