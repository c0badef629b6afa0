/*
 * Holds one team's standing figures, such as rank, played, win/draw/loss counts, goals and points.
 * Moshi maps the capitalized JSON keys to these properties, and group and currentOutcome may be
 * null. The Parcelable implementation lets Android carry an instance through a Parcel.
 * writeToParcel and Creator.createFromParcel must read and write the same fields, in the same
 * order and with the same types.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Standing(
        @Json(name="TeamName") val teamName: String,
        @Json(name="Group") val group: String?,
        @Json(name="Badge") val badge: String,
        @Json(name="Rank") val rank: Int,
        @Json(name="CurrentOutcome") val currentOutcome: String?,
        @Json(name="Played") val played: Int,
        @Json(name="Win") val win: Int,
        @Json(name="Draw") val draw: Int,
        @Json(name="Loss") val loss: Int,
        @Json(name="GoalsFor") val goalsFor: Int,
        @Json(name="GoalsAgainst") val goalsAgainst: Int,
        @Json(name="GoalDiff") val goalDiff: Int,
        @Json(name="Points") val points: Int,
        @Json(name="Change") val change: Int
) : Parcelable {

    /**
     * The write order here is the read order in createFromParcel; moving one writeInt would
     * silently shift every later integer into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(teamName)
        parcel.writeString(group)
        parcel.writeString(badge)
        parcel.writeInt(rank)
        parcel.writeString(currentOutcome)
        parcel.writeInt(played)
        parcel.writeInt(win)
        parcel.writeInt(draw)
        parcel.writeInt(loss)
        parcel.writeInt(goalsFor)
        parcel.writeInt(goalsAgainst)
        parcel.writeInt(goalDiff)
        parcel.writeInt(points)
        parcel.writeInt(change)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The !! on the first and third strings rejects null teamName or badge with a
     * NullPointerException, while group and currentOutcome pass null through.
     */
    class Creator : Parcelable.Creator<Standing> {
        override fun createFromParcel(parcel: Parcel): Standing {
            return Standing(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt())
        }

        /**
         * The array starts with all slots null, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<Standing?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Standing> = Creator()
    }
}
