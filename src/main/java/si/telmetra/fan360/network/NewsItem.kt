/*
 * Holds one news article whose JSON keys are mapped to properties through @Json names, with a
 * Moshi-generated adapter. It also implements Parcelable by hand so an item can be passed through
 * an Android Parcel. writeToParcel and CREATOR.createFromParcel have to handle the fields in
 * exactly the same order, because a parcel stores bare values without names. Nullable Booleans
 * carry an extra presence int so that null can be told apart from false.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewsItem(
  @Json(name = "NewsID") val newsItemId: String,
  @Json(name = "Title") val title: String,
  @Json(name = "Date") var date: String,
  @Json(name = "Time") val time: String,
  @Json(name = "Body") val content: String,
  @Json(name = "URL") val link: String,
  @Json(name = "Authors") val authors: String,
  @Json(name = "ThumbImage") val thumbImageUrl: String,
  @Json(name = "Image") val imageUrl: String?,
  @Json(name = "Videos") val videos: List<String>?,
  @Json(name = "SourceTitle") val sourceTitle: String,
  @Json(name = "Tags") val tags: List<String>?,
  @Json(name = "TagList") var tagList: String?,
  @Json(name = "FavoritePlayer") val favoritePlayer: Boolean?,
  @Json(name = "FavoriteTeam") val favoriteTeam: Boolean?,
  @Json(name = "DisplayAd") val displayAd: Boolean,
) : Parcelable
{
  // The write order must match the read order in createFromParcel; swapping two String writes,
  // such as title and date, would silently swap their values on the reading side.
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(newsItemId)
    parcel.writeString(title)
    parcel.writeString(date)
    parcel.writeString(time)
    parcel.writeString(content)
    parcel.writeString(link)
    parcel.writeString(authors)
    parcel.writeString(thumbImageUrl)
    // imageUrl and tagList may be null; writeString accepts null and readString gives null back
    // for it.
    parcel.writeString(imageUrl)
    parcel.writeStringList(videos)
    parcel.writeString(sourceTitle)
    parcel.writeStringList(tags)
    parcel.writeString(tagList)
    // Worked encoding: null writes a single 0, true writes 1 then 1, false writes 1 then 0.
    if (favoritePlayer != null) {
      parcel.writeInt(1)
      parcel.writeInt(if (favoritePlayer) 1 else 0)
    } else {
      parcel.writeInt(0)
    }
    if (favoriteTeam != null) {
      parcel.writeInt(1)
      parcel.writeInt(if (favoriteTeam) 1 else 0)
    } else {
      parcel.writeInt(0)
    }

    // displayAd is non-null, so it takes a single int with no presence flag.
    parcel.writeInt(if (displayAd) 1 else 0)
  }

  override fun describeContents(): Int {
    return 0
  }

  // Android looks for a static field named CREATOR to rebuild a Parcelable, so this companion has
  // to keep that name.
  companion object CREATOR : Parcelable.Creator<NewsItem> {
    override fun createFromParcel(parcel: Parcel): NewsItem {
      // The !! on each non-null String throws a NullPointerException if the parcel holds null at
      // that position, which happens if the parcel was written in a different field order.
      return NewsItem(
          newsItemId = parcel.readString()!!,
          title = parcel.readString()!!,
          date = parcel.readString()!!,
          time = parcel.readString()!!,
          content = parcel.readString()!!,
          link = parcel.readString()!!,
          authors = parcel.readString()!!,
          thumbImageUrl = parcel.readString()!!,
          imageUrl = parcel.readString(),
          videos = parcel.createStringArrayList(),
          sourceTitle = parcel.readString()!!,
          tags = parcel.createStringArrayList(),
          tagList = parcel.readString(),
          // A leading flag tells whether the nullable Boolean value follows.
          favoritePlayer = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
          favoriteTeam = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
          displayAd = parcel.readInt() != 0
      )
    }

    /**
     * Parcel uses this to allocate an array of the given size when it unpacks an array of
     * NewsItem; the slots start as null.
     */
    override fun newArray(size: Int): Array<NewsItem?> {
      return arrayOfNulls(size)
    }
  }
}
