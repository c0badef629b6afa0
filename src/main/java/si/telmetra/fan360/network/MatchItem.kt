/*
 * Holds one match record that a Moshi-generated adapter decodes from JSON, where each property
 * maps to the key named in its annotation, and lets the record pass between Android components as
 * a Parcelable. writeToParcel writes the fields in constructor order, and the private Parcel
 * constructor reads them back in the same order. Any field that is added, removed or moved must be
 * changed in both places, or every later read will pick up the wrong value. Booleans travel as the
 * ints 1 or 0.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class MatchItem(
    @Json(name = "MatchID") val matchItemId: String,
    @Json(name = "SportRadarMatchID") val sportRadarMatchId: String,
    @Json(name = "TournamentName") val tournamentName: String,
    @Json(name = "TournamentImage") val tournamentImage: String?,
    @Json(name = "SportRadarTournamentID") val sportRadarTournamentId: String,
    @Json(name = "MatchDate") var matchDate: String,
    @Json(name = "MatchTime") var matchTime: String,
    @Json(name = "SideA") val teamA: String,
    @Json(name = "SideB") val teamB: String,
    @Json(name = "SideAID") val teamAId: String,
    @Json(name = "SideBID") val teamBId: String,
    @Json(name = "FollowsSideA") val followsTeamA: Boolean,
    @Json(name = "FollowsSideB") val followsTeamB: Boolean,
    @Json(name = "FollowsMatch") var followsMatch: Boolean,
    @Json(name = "ImageSideA") val imageTeamA: String?,
    @Json(name = "ImageSideB") val imageTeamB: String?,
    @Json(name = "HomeScore") val homeScore: Int?,
    @Json(name = "AwayScore") val awayScore: Int?,
    @Json(name = "Timestamp") var timestamp: Date?,
    @Json(name = "MatchDateFormatted") var matchDateFormatted: String?,
    @Json(name = "PredictionA") var percentA: Int?,
    @Json(name = "PredictionB") var percentB: Int?,
    @Json(name = "PredictionChoice") var chosenTeam: String?
) : Parcelable {

    /**
     * Mirrors writeToParcel field for field. The !! asserts hold because the matching properties
     * are non-null Strings. For each nullable Int a flag is read first: a flag of 0 gives null and
     * reads no value, while a flag of 1 followed by 3 gives 3.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readSerializable() as Date?,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
    )

    // Nullable ints are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(matchItemId)
        parcel.writeString(sportRadarMatchId)
        parcel.writeString(tournamentName)
        parcel.writeString(tournamentImage)
        parcel.writeString(sportRadarTournamentId)
        parcel.writeString(matchDate)
        parcel.writeString(matchTime)
        parcel.writeString(teamA)
        parcel.writeString(teamB)
        parcel.writeString(teamAId)
        parcel.writeString(teamBId)
        parcel.writeInt(if (followsTeamA) 1 else 0)
        parcel.writeInt(if (followsTeamB) 1 else 0)
        parcel.writeInt(if (followsMatch) 1 else 0)
        parcel.writeString(imageTeamA)
        parcel.writeString(imageTeamB)
        // homeScore is a val, so the null check smart-casts it to Int for writeInt.
        if (homeScore != null) {
            parcel.writeInt(1)
            parcel.writeInt(homeScore)
        } else {
            parcel.writeInt(0)
        }
        if (awayScore != null) {
            parcel.writeInt(1)
            parcel.writeInt(awayScore)
        } else {
            parcel.writeInt(0)
        }
        // Date goes through Java serialization. A null timestamp is written as null and comes back
        // null through the Date? cast.
        parcel.writeSerializable(timestamp)
        parcel.writeString(matchDateFormatted)
        if (percentA != null) {
            parcel.writeInt(1)
            // percentA is a var, so Kotlin cannot smart-cast it after the check, and the value is
            // asserted non-null instead.
            parcel.writeInt(percentA!!)
        } else {
            parcel.writeInt(0)
        }
        if (percentB != null) {
            parcel.writeInt(1)
            parcel.writeInt(percentB!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(chosenTeam)
    }

    /**
     * 0 means no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory through a static field named CREATOR, which naming the
     * companion object provides. createFromParcel hands the parcel to the private constructor.
     */
    companion object CREATOR : Parcelable.Creator<MatchItem> {
        override fun createFromParcel(parcel: Parcel): MatchItem {
            return MatchItem(parcel)
        }

        /**
         * The framework fills this null-initialised array itself.
         */
        override fun newArray(size: Int): Array<MatchItem?> {
            return arrayOfNulls(size)
        }
    }
}
