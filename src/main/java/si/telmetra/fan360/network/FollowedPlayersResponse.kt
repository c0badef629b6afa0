/*
 * Followed-players reply holding a status and a list of FollowedPlayer, read from JSON keys Status
 * and Players and passable as a Parcelable. The parcel layout is the status, then the player
 * count, then each player's fields in list order. createFromParcel reads them back in that same
 * order.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FollowedPlayersResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "Players") val players: List<FollowedPlayer>
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeInt(players.size)
        // Each player is written inline through its own writeToParcel, with no class name, so
        // reading must call FollowedPlayer.CREATOR directly.
        players.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FollowedPlayersResponse> {
        override fun createFromParcel(parcel: Parcel): FollowedPlayersResponse {
            val status = parcel.readString()!!
            var count = parcel.readInt()
            val players = ArrayList<FollowedPlayer>(count)
            // The loop counts down from the stored count, so a count of 2 reads exactly two
            // players and stops at 0.
            while (count != 0) {
                players.add(FollowedPlayer.CREATOR.createFromParcel(parcel))
                count--
            }
            return FollowedPlayersResponse(status, players)
        }

        override fun newArray(size: Int): Array<FollowedPlayersResponse?> {
            return arrayOfNulls(size)
        }
    }

}
