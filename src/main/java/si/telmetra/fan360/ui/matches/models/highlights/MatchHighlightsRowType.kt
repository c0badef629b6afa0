/*
 * Row kinds for a match highlights list.
 */
package si.telmetra.fan360.ui.matches.models.highlights

enum class MatchHighlightsRowType {
    HEADER,
    FOOTER,
    ITEM;

    companion object {
        /**
         * Any id without a matching ordinal, such as 3 or -1, falls back to ITEM.
         */
        fun fromOrdinal(id: Int): MatchHighlightsRowType = values().firstOrNull { it.ordinal == id } ?: ITEM
    }
}
