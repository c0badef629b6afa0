package si.telmetra.fan360.ui.news

import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.common.FanDataItem

class TrendingDataItem(val trending: NewsItem) : FanDataItem()
