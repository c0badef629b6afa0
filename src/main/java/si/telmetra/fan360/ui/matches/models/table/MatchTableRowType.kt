/*
 * Group, header and item row types for match tables.
 */
package si.telmetra.fan360.ui.matches.models.table

enum class MatchTableRowType {
    GROUP,
    HEADER,
    ITEM;

    companion object {
        fun fromOrdinal(id: Int): MatchTableRowType {
            // Ordinal 1 gives HEADER, and any out-of-range value such as 5 gives ITEM.
            return values().firstOrNull { it.ordinal == id } ?: ITEM
        }
    }
}
