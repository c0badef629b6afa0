/*
 * Stats row types, with an ordinal lookup that falls back to ITEM for unknown values.
 */
package si.telmetra.fan360.ui.matches.models.stats

enum class MatchStatsRowType {
    HEADER,
    ITEM;

    companion object {
        fun fromOrdinal(id: Int): MatchStatsRowType {
            return values().firstOrNull { it.ordinal == id } ?: ITEM
        }
    }
}
