package si.telmetra.fan360.ui.news

import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.news.models.NewsFilter
import si.telmetra.fan360.ui.news.models.NewsListRowType

/**
 * Parameters for requesting data
 */
data class NewsListParams(
    val category: NewsCategory = NewsCategory.FOLLOWING,
    val filter: NewsFilter = NewsFilter.ALL,
    val viewType: Int = NewsListRowType.ITEM.ordinal
)
