/*
 * Converts MatchSummaryResponse to and from a JSON object whose keys are capitalised, such as
 * "Status" or "WinnerID". Reading walks the object once. It matches each key against a fixed
 * option table and stores the value in a local variable, then builds the response after the object
 * closes. Writing emits the same keys in the same order. Only Status and MatchStatus are required,
 * and properties of the same value type share one delegate adapter, all obtained from the Moshi
 * instance given to the constructor.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MatchSummaryResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MatchSummaryResponse>() {
    /**
     * Key order is the contract with the when in fromJson: selectName returns the index of the
     * matched key, so Status is 0 and PredictionChoice is 14, and inserting or reordering a key
     * here shifts every branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status",
        "MatchStatus", "HomeScore", "AwayScore", "WinnerID", "StadiumName", "Lineups", "FunFacts",
        "Timeline", "HomeProbability", "AwayProbability", "DrawProbability", "PredictionA",
        "PredictionB", "PredictionChoice")

    /**
     * One delegate per value type, reused for every property of that type; the trailing name
     * labels the lookup, so this adapter named "status" also reads MatchStatus.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "status")

    /**
     * Looked up through the boxed Integer type, so a JSON null gives Kotlin null instead of an
     * error; it serves HomeScore, AwayScore, PredictionA and PredictionB.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "homeScore")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "winnerId")

    private val nullableLineupResponseAdapter: JsonAdapter<LineupResponse?> =
        moshi.adapter(LineupResponse::class.java, emptySet(), "lineups")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "funFacts")

    private val nullableListOfTimelineEventItemAdapter: JsonAdapter<List<TimelineEventItem>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, TimelineEventItem::class.java),
            emptySet(), "timeline")

    /**
     * Boxed Double for the same reason, shared by the three probability keys.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "homeProbability")

    /**
     * Keys may arrive in any order, and a repeated key overwrites the earlier value. Example:
     * {"Status":"OK","MatchStatus":"Live","Extra":[1],"HomeScore":3} skips Extra and returns
     * status OK, matchStatus Live, homeScore 3 and every other property null.
     */
    override fun fromJson(reader: JsonReader): MatchSummaryResponse {
        // Locals start null, so after the loop a null means the key never appeared or, for
        // optional keys, arrived as JSON null.
        var status: String? = null
        var matchStatus: String? = null
        var homeScore: Int? = null
        var awayScore: Int? = null
        var winnerId: String? = null
        var stadiumName: String? = null
        var lineups: LineupResponse? = null
        var funFacts: List<String>? = null
        var timeline: List<TimelineEventItem>? = null
        var homeProbability: Double? = null
        var awayProbability: Double? = null
        var drawProbability: Double? = null
        var predictionA: Int? = null
        var predictionB: Int? = null
        var predictionChoice: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed name first, then value, so extra fields from the
                    // server do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for Status fails here at once, with the reader path at the
                    // offending value, rather than later as a missing property.
                    status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'status' was null at ${reader.path}")
                }
                1 -> {
                    matchStatus = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'matchStatus' was null at ${reader.path}")
                }
                2 -> homeScore = nullableIntAdapter.fromJson(reader)
                3 -> awayScore = nullableIntAdapter.fromJson(reader)
                4 -> winnerId = nullableStringAdapter.fromJson(reader)
                5 -> stadiumName = nullableStringAdapter.fromJson(reader)
                6 -> lineups = nullableLineupResponseAdapter.fromJson(reader)
                7 -> funFacts = nullableListOfStringAdapter.fromJson(reader)
                8 -> timeline = nullableListOfTimelineEventItemAdapter.fromJson(reader)
                9 -> homeProbability = nullableDoubleAdapter.fromJson(reader)
                10 -> awayProbability = nullableDoubleAdapter.fromJson(reader)
                11 -> drawProbability = nullableDoubleAdapter.fromJson(reader)
                12 -> predictionA = nullableIntAdapter.fromJson(reader)
                13 -> predictionB = nullableIntAdapter.fromJson(reader)
                14 -> predictionChoice = nullableStringAdapter.fromJson(reader)
            }
        }
        // The object is closed before validation, so the required-property checks below run only
        // after every key has been consumed.
        reader.endObject()
        // The Prediction keys are renamed here: PredictionA becomes percentA, PredictionB becomes
        // percentB and PredictionChoice becomes chosenTeam; toJson applies the same mapping in
        // reverse.
        return MatchSummaryResponse(
            status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
            matchStatus = matchStatus ?: throw JsonDataException(
                "Required property 'matchStatus' missing at ${reader.path}"),
            homeScore = homeScore,
            awayScore = awayScore,
            winnerId = winnerId,
            stadiumName = stadiumName,
            lineups = lineups,
            funFacts = funFacts,
            timeline = timeline,
            homeProbability = homeProbability,
            awayProbability = awayProbability,
            drawProbability = drawProbability,
            percentA = predictionA,
            percentB = predictionB,
            chosenTeam = predictionChoice
        )
    }

    override fun toJson(writer: JsonWriter, value: MatchSummaryResponse?) {
        // A null response cannot be written directly; callers that need a JSON null must use the
        // nullSafe wrapper named in the message.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written in option-table order, even when its value is null; whether those
        // null entries reach the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.name("MatchStatus")
        stringAdapter.toJson(writer, value.matchStatus)
        writer.name("HomeScore")
        nullableIntAdapter.toJson(writer, value.homeScore)
        writer.name("AwayScore")
        nullableIntAdapter.toJson(writer, value.awayScore)
        writer.name("WinnerID")
        nullableStringAdapter.toJson(writer, value.winnerId)
        writer.name("StadiumName")
        nullableStringAdapter.toJson(writer, value.stadiumName)
        writer.name("Lineups")
        nullableLineupResponseAdapter.toJson(writer, value.lineups)
        writer.name("FunFacts")
        nullableListOfStringAdapter.toJson(writer, value.funFacts)
        writer.name("Timeline")
        nullableListOfTimelineEventItemAdapter.toJson(writer, value.timeline)
        writer.name("HomeProbability")
        nullableDoubleAdapter.toJson(writer, value.homeProbability)
        writer.name("AwayProbability")
        nullableDoubleAdapter.toJson(writer, value.awayProbability)
        writer.name("DrawProbability")
        nullableDoubleAdapter.toJson(writer, value.drawProbability)
        writer.name("PredictionA")
        nullableIntAdapter.toJson(writer, value.percentA)
        writer.name("PredictionB")
        nullableIntAdapter.toJson(writer, value.percentB)
        writer.name("PredictionChoice")
        nullableStringAdapter.toJson(writer, value.chosenTeam)
        writer.endObject()
    }

    /**
     * Fixed label that identifies this adapter when it is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(MatchSummaryResponse)"
}
