/*
 * Holds the news id, an optional category, and whether the item must be loaded.
 */
package si.telmetra.fan360.ui.news

import si.telmetra.fan360.ui.news.models.NewsCategory

data class NewsDetailParams(
    val newsId: String,
    val newsCategory: NewsCategory?,
    val loadNews: Boolean
)
