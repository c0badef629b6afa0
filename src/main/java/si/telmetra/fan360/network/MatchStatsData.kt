/*
 * Holds one team's fourteen match statistics and moves them across a Parcel as a single double
 * array. toArray and fromArray define one fixed order, with index 0 for ball possession and index
 * 13 for red cards. writeToParcel and createFromParcel go through these two functions, and
 * MatchStatsDataJsonAdapter ties its names to the same indices, so the constructor, toArray and
 * fromArray must change together.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// One team's statistics of a match, as counts, with ball possession in percent
@JsonClass(generateAdapter = true)
data class MatchStatsData(
    @Json(name = "BallPossession") val ballPossession: Double,
    @Json(name = "ThrowIns") val throwIns: Double,
    @Json(name = "CornerKicks") val cornerKicks: Double,
    @Json(name = "FreeKicks") val freeKicks: Double,
    @Json(name = "ShotsOffTarget") val shotsOffTarget: Double,
    @Json(name = "ShotsOnTarget") val shotsOnTarget: Double,
    @Json(name = "Fouls") val fouls: Double,
    @Json(name = "GoalKicks") val goalKicks: Double,
    @Json(name = "ShotsSaved") val shotsSaved: Double,
    @Json(name = "ShotsBlocked") val shotsBlocked: Double,
    @Json(name = "Offsides") val offsides: Double,
    @Json(name = "Injuries") val injuries: Double,
    @Json(name = "YellowCard") val yellowCard: Double,
    @Json(name = "RedCard") val redCard: Double
) : Parcelable {

    /**
     * Order follows the constructor; a reordering here silently swaps values in parcels and JSON.
     */
    fun toArray() = doubleArrayOf(ballPossession, throwIns, cornerKicks, freeKicks, shotsOffTarget,
            shotsOnTarget, fouls, goalKicks, shotsSaved, shotsBlocked, offsides, injuries,
            yellowCard, redCard)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole object is written as one array, so the reader must take it back with
        // createDoubleArray.
        parcel.writeDoubleArray(toArray())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MatchStatsData> {
        /**
         * Needs at least 14 values; a shorter array throws ArrayIndexOutOfBoundsException, and
         * values past index 13 are ignored.
         */
        fun fromArray(v: DoubleArray) = MatchStatsData(v[0], v[1], v[2], v[3], v[4], v[5], v[6],
                v[7], v[8], v[9], v[10], v[11], v[12], v[13])

        /**
         * The array read here is the one writeToParcel wrote, so it has all fourteen values.
         */
        override fun createFromParcel(parcel: Parcel) = fromArray(parcel.createDoubleArray()!!)
        override fun newArray(size: Int) = arrayOfNulls<MatchStatsData?>(size)
    }
}
