/*
 * Wraps a NewsItem so related-news adapters can hold it as a FanDataItem.
 */
package si.telmetra.fan360.ui.news

import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.common.FanDataItem

class RelatedDataItem(val newsItem: NewsItem) : FanDataItem()
