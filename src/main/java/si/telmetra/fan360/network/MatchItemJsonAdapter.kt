/*
 * Converts between the JSON form of a match (keys such as "MatchID", "SideA", "PredictionChoice")
 * and MatchItem objects through Moshi. The constructor asks the supplied Moshi instance for one
 * delegate adapter per value type. fromJson walks the object's keys, matches each against a fixed
 * name table by position, and keeps decoded values in local variables until the whole object is
 * read; only then does it build MatchItem. toJson writes all twenty-three keys back in the table's
 * order. The table positions, the branch numbers in fromJson and the names written in toJson must
 * stay in step.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

class MatchItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MatchItem>() {
    /**
     * The position of each name is the index selectName returns: "MatchID" is 0 and
     * "PredictionChoice" is 22. Inserting a name shifts every later index, so all the numbered
     * branches in fromJson would then have to be renumbered.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("MatchID", "SportRadarMatchID",
            "TournamentName", "TournamentImage", "SportRadarTournamentID", "MatchDate", "MatchTime",
            "SideA", "SideB", "SideAID", "SideBID", "FollowsSideA", "FollowsSideB",
            "FollowsMatch", "ImageSideA", "ImageSideB", "HomeScore", "AwayScore", "Timestamp",
            "MatchDateFormatted", "PredictionA", "PredictionB", "PredictionChoice")

    /**
     * Serves every required string key; fromJson still guards each result with a null check and
     * throws rather than storing null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "matchItemId")

    /**
     * Same String type as stringAdapter but declared nullable, so a JSON null is stored as null
     * without error for the image, formatted-date and prediction-choice keys.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "tournamentImage")

    /**
     * Primitive boolean type, used for the three follow flags, which fromJson treats as required.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "followsTeamA")

    /**
     * javaObjectType asks for the boxed Integer, so scores and prediction values can be null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "homeScore")

    /**
     * The date format read and written is whatever the supplied Moshi instance provides for Date;
     * this class does no date parsing of its own.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter(Date::class.java,
            emptySet(), "timestamp")

    /**
     * The capacity is only an initial size; the resulting label "GeneratedJsonAdapter(MatchItem)"
     * is 31 characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("MatchItem").append(')')
    }

    override fun fromJson(reader: JsonReader): MatchItem {
        // Every local starts as null so that, after the loop, null marks a key that never
        // appeared; Boolean and Int are boxed for the same reason. For nullable fields, an absent
        // key and an explicit JSON null both end up as null.
        var matchItemId: String? = null
        var matchSportRadarId: String? = null
        var tournamentName: String? = null
        var tournamentImage: String? = null
        var tournamentSportRadarId: String? = null
        var matchDate: String? = null
        var matchTime: String? = null
        var teamAName: String? = null
        var teamBName: String? = null
        var teamAId: String? = null
        var teamBId: String? = null
        var followsTeamA: Boolean? = null
        var followsTeamB: Boolean? = null
        var followsMatch: Boolean? = null
        var teamAImage: String? = null
        var teamBImage: String? = null
        var homeScore: Int? = null
        var awayScore: Int? = null
        var timestamp: Date? = null
        var matchDateFormatted: String? = null
        var predictionA: Int? = null
        var predictionB: Int? = null
        var predictionChoice: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the table index of the current name, or -1 for a name not in the
            // table. If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // A required key that is present but holds JSON null fails here at once, with the
                // reader's current path in the message; an absent key is reported only after the
                // loop.
                0 -> matchItemId = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'matchItemId' was null at ${reader.path}")
                1 -> matchSportRadarId = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'sportRadarMatchId' was null at ${reader.path}")
                2 -> tournamentName = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'tournamentName' was null at ${reader.path}")
                3 -> tournamentImage = nullableStringAdapter.fromJson(reader)
                4 -> tournamentSportRadarId = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'sportRadarTournamentId' was null at ${reader.path}")
                5 -> matchDate = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'matchDate' was null at ${reader.path}")
                6 -> matchTime = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'matchTime' was null at ${reader.path}")
                7 -> teamAName = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'teamA' was null at ${reader.path}")
                8 -> teamBName = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'teamB' was null at ${reader.path}")
                9 -> teamAId = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'teamAId' was null at ${reader.path}")
                10 -> teamBId = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'teamBId' was null at ${reader.path}")
                // A JSON null for a follow flag throws instead of defaulting to false.
                11 -> followsTeamA = booleanAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'followsTeamA' was null at ${reader.path}")
                12 -> followsTeamB = booleanAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'followsTeamB' was null at ${reader.path}")
                13 -> followsMatch = booleanAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'followsMatch' was null at ${reader.path}")
                14 -> teamAImage = nullableStringAdapter.fromJson(reader)
                15 -> teamBImage = nullableStringAdapter.fromJson(reader)
                16 -> homeScore = nullableIntAdapter.fromJson(reader)
                17 -> awayScore = nullableIntAdapter.fromJson(reader)
                18 -> timestamp = nullableDateAdapter.fromJson(reader)
                19 -> matchDateFormatted = nullableStringAdapter.fromJson(reader)
                20 -> predictionA = nullableIntAdapter.fromJson(reader)
                21 -> predictionB = nullableIntAdapter.fromJson(reader)
                22 -> predictionChoice = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // skipName consumes the unknown name and skipValue discards its entire value,
                    // including nested objects or arrays. This leaves the reader on the next name
                    // so the loop stays aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The closing brace is consumed before the required-field checks, so a failure below
        // leaves the reader past this object.
        reader.endObject()
        // Missing required keys are checked in argument order, and only the first is reported. For
        // example, an object lacking only "SideB" throws "Required property 'teamB' missing". JSON
        // names map to differently named properties here: "SideA" becomes teamA, "PredictionA"
        // becomes percentA and "PredictionChoice" becomes chosenTeam.
        return MatchItem(
            matchItemId = matchItemId ?: throw JsonDataException(
                    "Required property 'matchItemId' missing at ${reader.path}"),
            sportRadarMatchId = matchSportRadarId ?: throw JsonDataException(
                    "Required property 'sportRadarMatchId' missing at ${reader.path}"),
            tournamentName = tournamentName ?: throw JsonDataException(
                    "Required property 'tournamentName' missing at ${reader.path}"),
            tournamentImage = tournamentImage,
            sportRadarTournamentId = tournamentSportRadarId ?: throw JsonDataException(
                    "Required property 'sportRadarTournamentId' missing at ${reader.path}"),
            matchDate = matchDate ?: throw JsonDataException(
                    "Required property 'matchDate' missing at ${reader.path}"),
            matchTime = matchTime ?: throw JsonDataException(
                    "Required property 'matchTime' missing at ${reader.path}"),
            teamA = teamAName ?: throw JsonDataException(
                    "Required property 'teamA' missing at ${reader.path}"),
            teamB = teamBName ?: throw JsonDataException(
                    "Required property 'teamB' missing at ${reader.path}"),
            teamAId = teamAId ?: throw JsonDataException(
                    "Required property 'teamAId' missing at ${reader.path}"),
            teamBId = teamBId ?: throw JsonDataException(
                    "Required property 'teamBId' missing at ${reader.path}"),
            followsTeamA = followsTeamA ?: throw JsonDataException(
                    "Required property 'followsTeamA' missing at ${reader.path}"),
            followsTeamB = followsTeamB ?: throw JsonDataException(
                    "Required property 'followsTeamB' missing at ${reader.path}"),
            followsMatch = followsMatch ?: throw JsonDataException(
                    "Required property 'followsMatch' missing at ${reader.path}"),
            imageTeamA = teamAImage,
            imageTeamB = teamBImage,
            homeScore = homeScore,
            awayScore = awayScore,
            timestamp = timestamp,
            matchDateFormatted = matchDateFormatted,
            percentA = predictionA,
            percentB = predictionB,
            chosenTeam = predictionChoice
        )
    }

    /**
     * This adapter rejects a null MatchItem outright; callers that need to write null must wrap it
     * with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: MatchItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including nullable ones holding null. Whether such a pair actually
        // appears in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        // Each name written must match the corresponding entry in the options table exactly, or a
        // value written here would be skipped as unknown when read back.
        writer.name("MatchID")
        stringAdapter.toJson(writer, value.matchItemId)
        writer.name("SportRadarMatchID")
        stringAdapter.toJson(writer, value.sportRadarMatchId)
        writer.name("TournamentName")
        stringAdapter.toJson(writer, value.tournamentName)
        writer.name("TournamentImage")
        nullableStringAdapter.toJson(writer, value.tournamentImage)
        writer.name("SportRadarTournamentID")
        stringAdapter.toJson(writer, value.sportRadarTournamentId)
        writer.name("MatchDate")
        stringAdapter.toJson(writer, value.matchDate)
        writer.name("MatchTime")
        stringAdapter.toJson(writer, value.matchTime)
        writer.name("SideA")
        stringAdapter.toJson(writer, value.teamA)
        writer.name("SideB")
        stringAdapter.toJson(writer, value.teamB)
        writer.name("SideAID")
        stringAdapter.toJson(writer, value.teamAId)
        writer.name("SideBID")
        stringAdapter.toJson(writer, value.teamBId)
        writer.name("FollowsSideA")
        booleanAdapter.toJson(writer, value.followsTeamA)
        writer.name("FollowsSideB")
        booleanAdapter.toJson(writer, value.followsTeamB)
        writer.name("FollowsMatch")
        booleanAdapter.toJson(writer, value.followsMatch)
        writer.name("ImageSideA")
        nullableStringAdapter.toJson(writer, value.imageTeamA)
        writer.name("ImageSideB")
        nullableStringAdapter.toJson(writer, value.imageTeamB)
        writer.name("HomeScore")
        nullableIntAdapter.toJson(writer, value.homeScore)
        writer.name("AwayScore")
        nullableIntAdapter.toJson(writer, value.awayScore)
        writer.name("Timestamp")
        // Uses the same Moshi-provided Date adapter as reading, so the output matches whatever
        // format fromJson accepts.
        nullableDateAdapter.toJson(writer, value.timestamp)
        writer.name("MatchDateFormatted")
        nullableStringAdapter.toJson(writer, value.matchDateFormatted)
        writer.name("PredictionA")
        nullableIntAdapter.toJson(writer, value.percentA)
        writer.name("PredictionB")
        nullableIntAdapter.toJson(writer, value.percentB)
        writer.name("PredictionChoice")
        nullableStringAdapter.toJson(writer, value.chosenTeam)
        writer.endObject()
    }
}
