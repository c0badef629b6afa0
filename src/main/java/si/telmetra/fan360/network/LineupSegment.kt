/*
 * Holds the starting players and substitutes of one side, read from JSON and passed between
 * Android components as a Parcelable.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LineupSegment(
    @Json(name = "StartingLineup") val startingLineup: List<Lineup>,
    @Json(name = "Substitutes") val substitutes: List<Lineup>): Parcelable {
    /**
     * Reads both lists in the order writeToParcel wrote them: a count, then that many Lineup
     * entries. A count of zero or less yields an empty list.
     */
    constructor(parcel: Parcel) : this(
            mutableListOf<Lineup>().apply { repeat(parcel.readInt()) { add(Lineup.CREATOR.createFromParcel(parcel)) } },
            mutableListOf<Lineup>().apply { repeat(parcel.readInt()) { add(Lineup.CREATOR.createFromParcel(parcel)) } })

    /**
     * Each Lineup writes itself inline right after its list's count, so the parcel layout is
     * count, items, count, items.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(startingLineup.size)
        for (lineup in startingLineup) {
            lineup.writeToParcel(parcel, 0)
        }
        parcel.writeInt(substitutes.size)
        for (substitute in substitutes) {
            substitute.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<LineupSegment> {
        override fun createFromParcel(parcel: Parcel) = LineupSegment(parcel)

        override fun newArray(size: Int) = arrayOfNulls<LineupSegment?>(size)
    }
}
