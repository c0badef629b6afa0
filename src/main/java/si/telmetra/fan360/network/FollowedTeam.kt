/*
 * Holds one followed team's ID and title, read from JSON keys "ID" and "TeamTitle". It is written
 * to an Android Parcel as two strings, and CREATOR reads them back in the same order.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FollowedTeam(
  @Json(name = "ID") val id: String,
  @Json(name = "TeamTitle") val title: String
) : Parcelable {

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<FollowedTeam> {
      override fun createFromParcel(parcel: Parcel): FollowedTeam {
        // Reads id then title, matching the order in writeToParcel; swapping either side would
        // exchange the two values.
        return FollowedTeam(
            parcel.readString(),
            parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<FollowedTeam?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
    writeString(id)
    writeString(title)
  }
}
