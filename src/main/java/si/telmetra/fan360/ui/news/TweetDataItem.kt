package si.telmetra.fan360.ui.news

import si.telmetra.fan360.network.TweetItem
import si.telmetra.fan360.ui.common.FanDataItem

/**
 * Wraps a TweetItem so the tweet list can hold it as a FanDataItem.
 */
class TweetDataItem(val tweet: TweetItem) : FanDataItem()
