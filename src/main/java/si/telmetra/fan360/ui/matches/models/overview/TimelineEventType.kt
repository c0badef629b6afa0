/*
 * Start and end markers for a match timeline.
 */
package si.telmetra.fan360.ui.matches.models.overview

enum class TimelineEventType {
    MATCH_STARTED,
    MATCH_ENDED;

    companion object {
        /**
         * Any id other than 0 or 1, such as 4, falls back to MATCH_STARTED.
         */
        fun fromOrdinal(id: Int): TimelineEventType = values().firstOrNull { it.ordinal == id } ?: MATCH_STARTED
    }
}
