/*
 * Two lineup sides; fromOrdinal maps an index back, giving LEFT for any unknown index.
 */
package si.telmetra.fan360.ui.matches.models

enum class LineupType {
    LEFT,
    RIGHT;

    companion object {
        fun fromOrdinal(id: Int): LineupType
        {
            return values().firstOrNull { it.ordinal == id } ?: LEFT
        }
    }
}
