/*
 * Wraps a status string and a list of Player records read from the "Status" and "Players" JSON
 * keys. It parcels them as the status, then the list size, then each player's own fields in turn.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayersResponse(
    @Json(name = "Status")
    val status: String,
    @Json(name = "Players")
    val players: List<Player>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PlayersResponse> = object : Parcelable.Creator<PlayersResponse> {
            override fun createFromParcel(parcel: Parcel): PlayersResponse {
                val status = parcel.readString()!!
                // The count written by writeToParcel sizes the list and tells the loop how many
                // players to read. A count of zero gives an empty list.
                val size = parcel.readInt()
                val players = ArrayList<Player>(size)
                repeat(size) {
                    players.add(Player.CREATOR.createFromParcel(parcel))
                }
                return PlayersResponse(status = status, players = players)
            }

            override fun newArray(size: Int): Array<PlayersResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeInt(players.size)
        players.forEach { it.writeToParcel(parcel, 0) }
    }
}
