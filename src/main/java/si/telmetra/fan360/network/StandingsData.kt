/*
 * Holds the total, home and away standings lists and lets the whole set pass through an Android
 * Parcel as one value. The Parcel constructor must read back exactly what writeToParcel writes:
 * for each list in the order total, home, away, a count followed by that many Standing entries.
 * Moshi maps the lists to the JSON keys Total, Home and Away.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Standings split into total, home and away tables
@JsonClass(generateAdapter = true)
data class StandingsData(
    @Json(name = "Total") val total: List<Standing>,
    @Json(name = "Home") val home: List<Standing>,
    @Json(name = "Away") val away: List<Standing>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        mutableListOf<Standing>().apply {
            // A count of zero yields an empty list. Each entry is rebuilt through Standing's own
            // CREATOR, so it relies on Standing's parcel format.
            repeat(parcel.readInt()) {
                add(Standing.CREATOR.createFromParcel(parcel))
            }
        },
        mutableListOf<Standing>().apply {
            repeat(parcel.readInt()) {
                add(Standing.CREATOR.createFromParcel(parcel))
            }
        },
        mutableListOf<Standing>().apply {
            repeat(parcel.readInt()) {
                add(Standing.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total.size)
        // Each Standing is written with flags 0; the flags this method receives are not passed on.
        total.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(home.size)
        home.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(away.size)
        away.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<StandingsData> {
        override fun createFromParcel(parcel: Parcel) = StandingsData(parcel)
        override fun newArray(size: Int) = arrayOfNulls<StandingsData?>(size)
    }
}
