/*
 * Kinds of match list rows; fromOrdinal turns an index back into a kind, giving VERTICAL_LINE for
 * any unknown index.
 */
package si.telmetra.fan360.ui.matches.models

enum class MatchRowType {
    DATE,
    CARD_HEADER,
    CARD_ITEM,
    CARD_END,
    VERTICAL_LINE,
    ALL_STANDINGS,
    NO_HEADER;

    companion object {
        fun fromOrdinal(id: Int): MatchRowType
        {
            return values().firstOrNull { it.ordinal == id } ?: VERTICAL_LINE
        }
    }
}
