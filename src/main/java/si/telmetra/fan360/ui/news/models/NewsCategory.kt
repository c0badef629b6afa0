/*
 * Defines the five news categories. Each one has a localized label from string resources, a fixed
 * lowercase key and a lookup by ordinal position.
 */
package si.telmetra.fan360.ui.news.models

import android.content.Context
import si.telmetra.fan360.R

enum class NewsCategory {
  FOLLOWING ,
  TRENDING ,
  RUMORS ,
  VIDEOS ,
  TWEETS ;

  /**
   * Each category maps to its own string resource, so the label follows the device language.
   * RUMORS reads the transfer_rumors resource.
   */
  fun getTranslation(context: Context): String {
    return when (this) {
      FOLLOWING -> context.getString(R.string.following)
      TRENDING -> context.getString(R.string.trending)
      RUMORS -> context.getString(R.string.transfer_rumors)
      VIDEOS -> context.getString(R.string.videos)
      TWEETS -> context.getString(R.string.tweets)
    }
  }

  /**
   * This identifier is hard-coded, so it stays the same whatever language getTranslation returns.
   */
  val key: String
    get() = when (this) {
      FOLLOWING -> "following"
      TRENDING -> "trending"
      RUMORS -> "rumors"
      VIDEOS -> "videos"
      TWEETS -> "tweets"
    }


  companion object {
    /**
     * An out-of-range id falls back to FOLLOWING. For example, fromOrdinal(2) gives RUMORS, and
     * fromOrdinal(9) or fromOrdinal(-1) gives FOLLOWING.
     */
    fun fromOrdinal(id: Int): NewsCategory = values().find { it.ordinal == id } ?: FOLLOWING
  }
}
