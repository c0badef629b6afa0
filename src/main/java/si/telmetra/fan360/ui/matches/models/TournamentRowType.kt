/*
 * Two row kinds. fromOrdinal returns HEADER only for 0 and ITEM for anything else, for example 5.
 */
package si.telmetra.fan360.ui.matches.models

enum class TournamentRowType {
    HEADER,
    ITEM;

    companion object {
        fun fromOrdinal(id: Int): TournamentRowType =
            values().firstOrNull { it.ordinal == id } ?: ITEM
    }
}
