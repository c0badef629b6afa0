/*
 * Holds a match statistics reply: a status string and one MatchStatsData for each side. Moshi
 * fills it from the Status, HomeStat and AwayStat keys, and it can be passed through an Android
 * Parcel.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchStatisticsResponse(
    @param:Json(name = "Status")
    val status: String,
    @param:Json(name = "HomeStat")
    val homeStats: MatchStatsData,
    @param:Json(name = "AwayStat")
    val awayStats: MatchStatsData
) : Parcelable {

    /**
     * Home stats are written before away stats, and createFromParcel reads the two MatchStatsData
     * in that same order. Changing the order in only one place would swap the teams.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        homeStats.writeToParcel(parcel, 0)
        awayStats.writeToParcel(parcel, 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MatchStatisticsResponse> {
            override fun createFromParcel(parcel: Parcel) = MatchStatisticsResponse(parcel.readString()!!,
                MatchStatsData.CREATOR.createFromParcel(parcel),
                MatchStatsData.CREATOR.createFromParcel(parcel))
            override fun newArray(size: Int) = arrayOfNulls<MatchStatisticsResponse>(size)
        }
    }
}
