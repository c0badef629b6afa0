/*
 * Lists three news filters, each with a lowercase key. fromOrdinal turns any unknown index into
 * ALL.
 */
package si.telmetra.fan360.ui.news.models

enum class NewsFilter {
  ALL,
  TEAMS,
  PLAYERS;

  val key: String
    get() = when (this) {
      ALL -> "all"
      TEAMS -> "teams"
      PLAYERS -> "players"
    }

  companion object {
    fun fromOrdinal(id: Int): NewsFilter = values().find { it.ordinal == id } ?: ALL
  }
}
