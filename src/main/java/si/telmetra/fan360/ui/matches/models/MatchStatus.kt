/*
 * Three match states, reachable either from an index or from a status key string.
 */
package si.telmetra.fan360.ui.matches.models

enum class MatchStatus {
    CLOSED,
    LIVE,
    NOT_STARTED;

    companion object {
        fun fromOrdinal(id: Int): MatchStatus
        {
            // Any index outside 0..2 yields NOT_STARTED, so a bad value reads as not started.
            return values().firstOrNull { it.ordinal == id } ?: NOT_STARTED
        }

        fun fromKey(id: String): MatchStatus {

            // Only "live" gives LIVE, and only "closed" and "ended" give CLOSED; every other key,
            // including "abandoned" and "canceled", gives NOT_STARTED. Matching is case sensitive,
            // so "Live" also gives NOT_STARTED.
            return when (id) {
                "closed" -> MatchStatus.CLOSED
                "abandoned" -> MatchStatus.NOT_STARTED
                "start_delayed" -> MatchStatus.NOT_STARTED
                "canceled" -> MatchStatus.NOT_STARTED
                "live" -> MatchStatus.LIVE
                "ended" -> MatchStatus.CLOSED
                "not_started" -> MatchStatus.NOT_STARTED
                "delayed" -> MatchStatus.NOT_STARTED
                "postponed" -> MatchStatus.NOT_STARTED
                else -> MatchStatus.NOT_STARTED
            }
        }

    }
}
