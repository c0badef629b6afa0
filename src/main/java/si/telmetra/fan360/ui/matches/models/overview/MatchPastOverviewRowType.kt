/*
 * Row kinds for the past-match overview list.
 */
package si.telmetra.fan360.ui.matches.models.overview

enum class MatchPastOverviewRowType {
    HEADER,
    PREDICTION,
    ITEM;

    companion object {
        /**
         * Any id outside 0..2, such as 7, falls back to ITEM.
         */
        fun fromOrdinal(id: Int): MatchPastOverviewRowType = values().firstOrNull { it.ordinal == id } ?: ITEM
    }
}
