/*
 * Holds a standings reply, a status string plus StandingsData. Moshi fills it from the Status and
 * Standings keys, and it can be passed through an Android Parcel.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchStandingsResponse(
    @param:Json(name = "Status")
    val status: String,
    @param:Json(name = "Standings")
    val standings: StandingsData
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        standings.writeToParcel(parcel, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<MatchStandingsResponse> {
            // Fields are read in the order writeToParcel wrote them, status first and then the
            // standings data. A null status in the parcel makes the !! throw.
            override fun createFromParcel(parcel: Parcel) = MatchStandingsResponse(parcel.readString()!!,
                StandingsData.CREATOR.createFromParcel(parcel))
            override fun newArray(size: Int) = arrayOfNulls<MatchStandingsResponse>(size)
        }
    }
}
