/*
 * Holds one match timeline event decoded from JSON and lets it travel inside an Android Parcel.
 * Only type is required; every other field may be null, both in JSON and in the parcel.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TimelineEventItem(
        @Json(name = "Type") val type: String,
        @Json(name = "MatchTime") val minute: Int?,
        @Json(name = "PlayerName") val playerName: String?,
        @Json(name = "Team") val team: String?,
        @Json(name = "Comment") val comment: String?,
        @Json(name = "PlayerIn") val playerIn: String?,
        @Json(name = "PlayerOut") val playerOut: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // Presence flag followed by the value, so a null minute survives the round trip.
        if (minute != null) {
            parcel.writeInt(1)
            parcel.writeInt(minute)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(playerName)
        parcel.writeString(team)
        parcel.writeString(comment)
        parcel.writeString(playerIn)
        parcel.writeString(playerOut)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TimelineEventItem> {
            // Reads fields in exactly the order writeToParcel wrote them. The minute flag is read
            // first and the value only when the flag is nonzero, so reordering either side
            // misaligns every later field. A null type in the parcel fails the non-null assertion.
            override fun createFromParcel(parcel: Parcel) = TimelineEventItem(
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )

            // Returns an array of the requested size with every slot null, ready for the framework
            // to fill.
            override fun newArray(size: Int) = Array<TimelineEventItem?>(size) { null }
        }
    }
}
