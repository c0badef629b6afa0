/*
 * One match timeline entry, in which name2 and headerEvent may be null.
 */
package si.telmetra.fan360.ui.matches.models.overview

data class TimelineEvent(
    val name1: String,
    val name2: String?,
    val side: String,
    val iconType: String,
    val minute: String,
    val headerEvent: TimelineEventType?,
)
