/*
 * Player entry with an ID and a name, read from JSON keys ID and Name and passed between Android
 * components as a Parcelable. writeToParcel and createFromParcel must handle the two strings in
 * the same order.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FollowedPlayer(
        @Json(name = "ID") val id: String,
        @Json(name = "Name") val name: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
       return 0
    }

    companion object CREATOR : Parcelable.Creator<FollowedPlayer> {
        override fun createFromParcel(parcel: Parcel): FollowedPlayer {
            // The strings are read back in write order, id first. The !! throws if the parcel
            // holds a null string where a name was expected.
            return FollowedPlayer(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FollowedPlayer?> {
            return arrayOfNulls(size)
        }
    }
}
