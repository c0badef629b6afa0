/*
 * Holds one highlight, with an integer ID and thumbnail, title and embed strings, read from JSON
 * keys "ID", "Thumbnail", "Title" and "Embed". It is written to a Parcel as one int followed by
 * three strings.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Highlight(
  @Json(name = "ID") val id: Int,
  @Json(name = "Thumbnail") val thumbnail: String,
  @Json(name = "Title") val title: String,
  @Json(name = "Embed") val embed: String
) : Parcelable {

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<Highlight> {
      override fun createFromParcel(parcel: Parcel): Highlight {
        // Reads the int id and then thumbnail, title and embed, in the exact order writeToParcel
        // writes them; any change on one side must be made on the other.
        return Highlight(
          parcel.readInt(),
          parcel.readString(),
          parcel.readString(),
          parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<Highlight?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
    // The id is written with writeInt to match readInt in createFromParcel.
    writeInt(id)
    writeString(thumbnail)
    writeString(title)
    writeString(embed)
  }
}
