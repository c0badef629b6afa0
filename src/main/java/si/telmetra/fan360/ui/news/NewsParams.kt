/*
 * Holds one news list's settings: the category (default FOLLOWING), an optional Moshi, and the row
 * view type (default ITEM's ordinal).
 */
package si.telmetra.fan360.ui.news

import com.squareup.moshi.Moshi

import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.news.models.NewsListRowType

data class NewsParams(
    val category: NewsCategory = NewsCategory.FOLLOWING,
    val moshi: Moshi? = null,
    val viewType : Int = NewsListRowType.ITEM.ordinal
)
