/*
 * Carries a status string and a list of FollowedTeam, read from JSON keys "Status" and "Teams". It
 * is written to a Parcel as the status, then a count, then each team's own parcel data.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FollowedTeamsResponse(
  @Json(name = "Status") val status: String,
  @Json(name = "Teams") val teams: List<FollowedTeam>
) : Parcelable {

  companion object {

    @JvmField
    val CREATOR = object : Parcelable.Creator<FollowedTeamsResponse> {
      override fun createFromParcel(parcel: Parcel): FollowedTeamsResponse {
        return FollowedTeamsResponse(
            parcel.readString(),
            MutableList(parcel.readInt()) { FollowedTeam.CREATOR.createFromParcel(parcel) }
        )
      }

      override fun newArray(size: Int): Array<FollowedTeamsResponse?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
    writeString(status)
    // The size must come before the teams, because createFromParcel reads it to know how many to
    // rebuild.
    writeInt(teams.size)
    teams.forEach { it.writeToParcel(parcel, 0) }
  }
}
