/*
 * A news feed list entry holding an optional news item and category, plus the filter and view
 * type.
 */
package si.telmetra.fan360.ui.news

import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.common.FanDataItem
import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.news.models.NewsFilter

class NewsDataItem(val newsItem: NewsItem?, val category: NewsCategory?, val filter: NewsFilter = NewsFilter.ALL, viewType: Int): FanDataItem("", viewType) {
    /**
     * Compares the news item by value, the category by reference, and the view type. The filter is
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is NewsDataItem) {
            newsItem == other.newsItem
                    && category === other.category
                    && viewType == other.viewType
        } else false
    }

    override fun hashCode(): Int {
        var result = newsItem?.hashCode() ?: 0
        result = 31 * result + (category?.hashCode() ?: 0)
        return result
    }
}
