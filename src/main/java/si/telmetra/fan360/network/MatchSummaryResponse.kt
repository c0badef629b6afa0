/*
 * Holds the match summary returned by the server and turns it into the screen's MatchSummary model
 * through toModel. It can also be packed into and rebuilt from an Android Parcel. writeToParcel
 * and createFromParcel must read and write the same fields in the same order. Each nullable number
 * or nested object is preceded by an int flag: 1 means a value follows, 0 means null.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import si.telmetra.fan360.ui.matches.models.MatchStatus
import si.telmetra.fan360.ui.matches.models.MatchSummary
import si.telmetra.fan360.ui.matches.models.overview.TimelineEvent
import si.telmetra.fan360.ui.matches.models.overview.TimelineEventType

@JsonClass(generateAdapter = true)
data class MatchSummaryResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "MatchStatus") val matchStatus: String,
    @Json(name = "HomeScore") val homeScore: Int?,
    @Json(name = "AwayScore") val awayScore: Int?,
    @Json(name = "WinnerID") val winnerId: String?,

    @Json(name = "StadiumName") val stadiumName: String?,
    @Json(name = "Lineups") val lineups: LineupResponse?,
    @Json(name = "FunFacts") val funFacts: List<String>?,
    @Json(name = "Timeline") val timeline: List<TimelineEventItem>?,

    @Json(name = "HomeProbability") val homeProbability: Double?,
    @Json(name = "AwayProbability") val awayProbability: Double?,
    @Json(name = "DrawProbability") val drawProbability: Double?,

    @Json(name = "PredictionA") var percentA: Int?,
    @Json(name = "PredictionB") var percentB: Int?,
    @Json(name = "PredictionChoice") var chosenTeam: String?
) : Parcelable {

    /**
     * Turns the raw response into MatchSummary. Timeline items become TimelineEvent rows, missing
     * lists become empty lists, and a missing lineups object leaves every lineup, formation and
     * manager field null.
     */
    fun toModel(): MatchSummary {
        val timelineEvents = mutableListOf<TimelineEvent>()

        // The timeline is walked in reverse, so [start, goal, end] comes out as [end, goal,
        // start]. A null timeline gives an empty list. Any type not matched below is dropped,
        // because the when has no else branch.
        timeline?.reversed()?.forEach { e ->
            when (e.type) {
                "match_started" -> {
                    // Start and end markers carry no player, team or minute. Only headerEvent
                    // distinguishes them.
                    timelineEvents.add(
                        TimelineEvent(
                            name1 = "",
                            name2 = "",
                            side = "",
                            iconType = "",
                            minute = "",
                            headerEvent = TimelineEventType.MATCH_STARTED
                        )
                    )
                }
                "match_ended" -> {
                    timelineEvents.add(
                        TimelineEvent(
                            name1 = "",
                            name2 = "",
                            side = "",
                            iconType = "",
                            minute = "",
                            headerEvent = TimelineEventType.MATCH_ENDED
                        )
                    )

                }
                "score_change" -> {
                    // A goal names one player, so name2 is null. A missing team falls back to
                    // "home". The minute becomes text, so 45 becomes "45" and a missing minute
                    // becomes "-1".
                    timelineEvents.add(
                        TimelineEvent(
                            name1 = e.playerName ?: "",
                            name2 = null,
                            side = e.team ?: "home",
                            iconType = "goal",
                            minute = e.minute?.toString() ?: "-1",
                            headerEvent = null
                        )
                    )
                }
                "substitution" -> {
                    // For a substitution, name1 is the player leaving and name2 the player
                    // coming on.
                    timelineEvents.add(
                        TimelineEvent(
                            name1 = e.playerOut ?: "",
                            name2 = e.playerIn ?: "",
                            side = e.team ?: "home",
                            iconType = "exchange",
                            minute = e.minute?.toString() ?: "-1",
                            headerEvent = null
                        )
                    )
                }
                "yellow_card" -> {
                    // Same layout as a goal, but with the yellow icon.
                    timelineEvents.add(
                        TimelineEvent(
                            name1 = e.playerName ?: "",
                            name2 = null,
                            side = e.team ?: "home",
                            iconType = "yellow",
                            minute = e.minute?.toString() ?: "-1",
                            headerEvent = null
                        )
                    )
                }
                "red_card" -> {
                    // Same layout as a goal, but with the red icon.
                    timelineEvents.add(
                        TimelineEvent(
                            name1 = e.playerName ?: "",
                            name2 = null,
                            side = e.team ?: "home",
                            iconType = "red",
                            minute = e.minute?.toString() ?: "-1",
                            headerEvent = null
                        )
                    )
                }
            }
        }

        // The matchStatus string is converted with MatchStatus.fromKey. The separate status field
        // is not carried into the model.
        return MatchSummary(
            status = MatchStatus.fromKey(matchStatus),
            homeScore = homeScore,
            awayScore = awayScore,
            winnerId = winnerId,
            stadiumName = stadiumName,
            lineupHome = lineups?.home,
            lineupAway = lineups?.away,
            funFacts = funFacts ?: emptyList(),
            homeFormation = lineups?.homeFormation,
            awayFormation = lineups?.awayFormation,
            homeManager = lineups?.homeManager,
            awayManager = lineups?.awayManager,
            homeMissingPlayers = lineups?.homeMissingPlayers ?: emptyList(),
            awayMissingPlayers = lineups?.awayMissingPlayers ?: emptyList(),
            timeline = timelineEvents,
            homeProbability = homeProbability,
            awayProbability = awayProbability,
            drawProbability = drawProbability,
            percentA = percentA,
            percentB = percentB,
            chosenTeam = chosenTeam
        )
    }



    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    /**
     * Each write here has a matching read in createFromParcel at the same position. If one step is
     * added, removed or reordered without changing the reader, every later field is read from the
     * wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(matchStatus)
        // Example: homeScore 2 writes 1 then 2, while null writes only 0.
        if (homeScore != null) {
            parcel.writeInt(1)
            parcel.writeInt(homeScore)
        } else parcel.writeInt(0)

        if (awayScore != null) {
            parcel.writeInt(1)
            parcel.writeInt(awayScore)
        } else parcel.writeInt(0)

        // writeString handles null itself, so strings need no presence flag.
        parcel.writeString(winnerId)

        parcel.writeString(stadiumName)

        // The nested lineup writes its own fields after the flag, and LineupResponse.CREATOR reads
        // them back.
        if (lineups != null) {
            parcel.writeInt(1)
            lineups.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)

        // writeStringList records a null list on its own, and createStringArrayList reads that
        // back as null.
        parcel.writeStringList(funFacts)

        // Written as flag, count, then each item. Three items write 1, 3 and then the three items'
        // fields.
        if (timeline != null) {
            parcel.writeInt(1)
            parcel.writeInt(timeline.size)
            timeline.forEach { it.writeToParcel(parcel, 0) }
        } else parcel.writeInt(0)

        if (homeProbability != null) {
            parcel.writeInt(1)
            parcel.writeDouble(homeProbability)
        } else parcel.writeInt(0)

        if (awayProbability != null) {
            parcel.writeInt(1)
            parcel.writeDouble(awayProbability)
        } else parcel.writeInt(0)

        if (drawProbability != null) {
            parcel.writeInt(1)
            parcel.writeDouble(drawProbability)
        } else parcel.writeInt(0)

        if (percentA != null) {
            parcel.writeInt(1)
            // The !! is needed because percentA is a var, so the null check above cannot
            // smart-cast it.
            parcel.writeInt(percentA!!)
        } else parcel.writeInt(0)

        if (percentB != null) {
            parcel.writeInt(1)
            parcel.writeInt(percentB!!)
        } else parcel.writeInt(0)

        // chosenTeam is written last, matching the last read in createFromParcel.
        parcel.writeString(chosenTeam)
    }



    /**
     * Android looks up the companion object by the name CREATOR to rebuild instances from a
     * parcel.
     */
    companion object CREATOR : Parcelable.Creator<MatchSummaryResponse> {
        /**
         * Kotlin evaluates these named arguments in the order they are written, so the reads
         * follow the write order. Each flag is read first, and only a non-zero flag makes the next
         * read pull a value. If status or matchStatus comes back null, the !! throws.
         */
        override fun createFromParcel(parcel: Parcel): MatchSummaryResponse = MatchSummaryResponse(
            status = parcel.readString()!!,
            matchStatus = parcel.readString()!!,
            homeScore = if (parcel.readInt() != 0) parcel.readInt() else null,
            awayScore = if (parcel.readInt() != 0) parcel.readInt() else null,
            winnerId = parcel.readString(),

            stadiumName = parcel.readString(),
            lineups = if (parcel.readInt() != 0) LineupResponse.CREATOR.createFromParcel(parcel) else null,
            funFacts = parcel.createStringArrayList(),
            timeline = if (parcel.readInt() != 0) {
                // The count comes right after the flag, and the list is sized to that count before
                // the items are read.
                val size = parcel.readInt()
                ArrayList<TimelineEventItem>(size).apply {
                    repeat(size) { add(TimelineEventItem.CREATOR.createFromParcel(parcel)) }
                }
            } else null,

            homeProbability = if (parcel.readInt() != 0) parcel.readDouble() else null,
            awayProbability = if (parcel.readInt() != 0) parcel.readDouble() else null,
            drawProbability = if (parcel.readInt() != 0) parcel.readDouble() else null,
            percentA = if (parcel.readInt() != 0) parcel.readInt() else null,
            percentB = if (parcel.readInt() != 0) parcel.readInt() else null,
            chosenTeam = parcel.readString()
        )

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<MatchSummaryResponse?> = arrayOfNulls(size)
    }
}
