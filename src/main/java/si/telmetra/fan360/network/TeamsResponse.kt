/*
 * Wraps a status string and a list of teams, the top-level shape of the teams JSON, and makes it
 * Parcelable. writeToParcel writes the status, then the team count, then each team in Team's own
 * parcel layout, and the Creator reads them back in that order.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TeamsResponse (
    @param:Json(name = "Status") val status: String,
    @param:Json(name = "Teams") val teams: List<Team>
    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.status)
        // The count goes before the teams so that createFromParcel knows how many Team records to
        // read.
        parcel.writeInt(this.teams.count())
        for (team in this.teams){
            team.writeToParcel(parcel, 0)
        }
    }

    class Creator : Parcelable.Creator<TeamsResponse> {
        // Reads the team count followed by that many teams, as writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): TeamsResponse {
            val status = parcel.readString()!!
            // Sizes the list up front; a count of 0 yields an empty list and reads no teams.
            val size = parcel.readInt()
            val teams = ArrayList<Team>(size)
            repeat(size) {
                teams.add(Team.CREATOR.createFromParcel(parcel))
            }
            return TeamsResponse(status, teams)
        }

        override fun newArray(size: Int): Array<TeamsResponse?> = arrayOfNulls(size)
    }

    companion object  {
        /**
         * JvmField makes CREATOR a static field so the framework can find it.
         */
        @JvmField val CREATOR: Parcelable.Creator<TeamsResponse> = TeamsResponse.Creator()
    }
}
