/*
 * Common shape of the match list rows: each exposes its MatchRowType and the MatchItem it belongs
 * to.
 */
package si.telmetra.fan360.ui.matches.models

import si.telmetra.fan360.network.MatchItem

interface MatchRow {


    val type: MatchRowType
    val data: MatchItem

}
