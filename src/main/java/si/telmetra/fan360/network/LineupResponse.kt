/*
 * Holds the full lineup payload for a match: the home and away segments, plus optional stadium,
 * formation, manager and missing-player details. It is parsed by Moshi and passed between
 * components as a Parcelable. The parcel layout is the home segment, the away segment, five
 * strings and two string lists, and Creator reads them back in exactly that order.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LineupResponse(
    @Json(name = "Home") val home: LineupSegment,
    @Json(name = "Away") val away: LineupSegment,
    @Json(name = "StadiumName") val stadiumName: String?,
    @Json(name = "HomeFormation") val homeFormation: String?,
    @Json(name = "AwayFormation") val awayFormation: String?,
    @Json(name = "HomeManager") val homeManager: String?,
    @Json(name = "AwayManager") val awayManager: String?,
    @Json(name = "HomeMissingPlayers") val homeMissingPlayers: List<String>?,
    @Json(name = "AwayMissingPlayers") val awayMissingPlayers: List<String>?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each segment is written inline through its own writeToParcel rather than with
        // writeParcelable, so no class name is stored. The reader must therefore call
        // LineupSegment.CREATOR directly, home first and away second.
        home.writeToParcel(parcel, 0)
        away.writeToParcel(parcel, 0)
        parcel.writeString(stadiumName)
        parcel.writeString(homeFormation)
        parcel.writeString(awayFormation)
        parcel.writeString(homeManager)
        parcel.writeString(awayManager)
        // writeStringList accepts a null list, and createStringArrayList then returns null, so a
        // missing list round-trips as null rather than as an empty list.
        parcel.writeStringList(homeMissingPlayers)
        parcel.writeStringList(awayMissingPlayers)
    }

    class Creator : Parcelable.Creator<LineupResponse> {
        override fun createFromParcel(parcel: Parcel): LineupResponse {
            return LineupResponse(
                LineupSegment.CREATOR.createFromParcel(parcel),
                LineupSegment.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<LineupResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android finds this static field by name when it unparcels a LineupResponse.
         */
        @JvmField val CREATOR: Parcelable.Creator<LineupResponse> = Creator()
    }
}
