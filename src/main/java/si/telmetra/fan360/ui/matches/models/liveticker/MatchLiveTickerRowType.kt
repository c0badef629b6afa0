/*
 * Row kinds for a match live ticker list.
 */
package si.telmetra.fan360.ui.matches.models.liveticker

enum class MatchLiveTickerRowType {
    HEADER,
    ITEM;

    companion object {
        /**
         * Any id other than 0 or 1, such as 2 or -1, falls back to ITEM.
         */
        fun fromOrdinal(id: Int): MatchLiveTickerRowType = values().firstOrNull { it.ordinal == id } ?: ITEM
    }
}
