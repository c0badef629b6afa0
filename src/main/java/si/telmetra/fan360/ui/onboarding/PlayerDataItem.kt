/*
 * Wraps a PlayerModel so it can be passed where a FanDataItem is expected.
 */
package si.telmetra.fan360.ui.onboarding

import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.onboarding.models.PlayerModel

class PlayerDataItem(
    val model: PlayerModel
) : FanDataItem()
