package si.telmetra.fan360.ui.news

import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.common.FanDataItem

/**
 * Wraps a NewsItem so the rumors list can hold it as a FanDataItem.
 */
class RumorDataItem(val rumor: NewsItem) : FanDataItem()
