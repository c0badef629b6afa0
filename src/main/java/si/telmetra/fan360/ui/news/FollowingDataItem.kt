/*
 * Wraps a single news item so the following list adapter can bind it.
 */
package si.telmetra.fan360.ui.news

import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.common.FanDataItem

class FollowingDataItem(val following: NewsItem): FanDataItem()
