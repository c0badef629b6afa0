/*
 * Wraps a TeamModel as a FanDataItem so SelectTeamAdapter can bind it.
 */
package si.telmetra.fan360.ui.onboarding

import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.onboarding.models.TeamModel

class TeamDataItem(val model: TeamModel) : FanDataItem()
