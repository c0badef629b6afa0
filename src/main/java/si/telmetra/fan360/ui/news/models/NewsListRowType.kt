/*
 * Names the two kinds of rows in the news list. Unknown ordinals resolve to ITEM.
 */
package si.telmetra.fan360.ui.news.models

enum class NewsListRowType {
  HEADER,
  ITEM;

  companion object {
    fun fromOrdinal(id: Int): NewsListRowType = values().find { it.ordinal == id } ?: ITEM
  }
}
