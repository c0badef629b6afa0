/*
 * Wraps one NewsItem so that VideosAdapter can show it as a row.
 */
package si.telmetra.fan360.ui.news

import si.telmetra.fan360.network.NewsItem
import si.telmetra.fan360.ui.common.FanDataItem

class VideoDataItem(
    val video: NewsItem
) : FanDataItem()
