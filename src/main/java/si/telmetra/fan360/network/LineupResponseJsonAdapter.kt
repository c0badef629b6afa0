/*
 * Converts the lineup payload between JSON and LineupResponse, using the capitalised keys listed
 * in options. fromJson reads the object once, matching each key by its index in options and
 * passing the value to one of three delegate adapters taken from the Moshi instance at
 * construction. It builds the response only after the object closes. toJson writes all nine keys
 * in a fixed order through the same delegates. Home and Away must be present and non-null, while
 * every other field may be absent or null.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("unused")
class LineupResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LineupResponse>() {
    /**
     * Each name's position here is the index selectName returns, and the when branches in fromJson
     * match on that index, so inserting or reordering a name shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Home", "Away", "StadiumName",
            "HomeFormation", "AwayFormation", "HomeManager", "AwayManager", "HomeMissingPlayers",
            "AwayMissingPlayers")

    /**
     * One LineupSegment delegate serves both Home and Away, because both sides have the same
     * shape.
     */
    private val lineupSegmentAdapter: JsonAdapter<LineupSegment> = moshi.adapter(LineupSegment::class.java, emptySet(), "home")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "stadiumName")

    /**
     * Built from a parameterized List<String> type so the delegate knows the element type at
     * runtime; it is shared by both missing-player lists.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "homeMissingPlayers")

    override fun fromJson(reader: JsonReader): LineupResponse {
        // Every field starts as null, so after the loop a null means the key never appeared or,
        // for the nullable fields, that it held JSON null.
        var home: LineupSegment? = null
        var away: LineupSegment? = null
        var stadiumName: String? = null
        var homeFormation: String? = null
        var awayFormation: String? = null
        var homeManager: String? = null
        var awayManager: String? = null
        var homeMissingPlayers: List<String>? = null
        var awayMissingPlayers: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> home = lineupSegmentAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'home' was null at ${reader.path}")
                1 -> away = lineupSegmentAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'away' was null at ${reader.path}")
                2 -> stadiumName = nullableStringAdapter.fromJson(reader)
                3 -> homeFormation = nullableStringAdapter.fromJson(reader)
                4 -> awayFormation = nullableStringAdapter.fromJson(reader)
                5 -> homeManager = nullableStringAdapter.fromJson(reader)
                6 -> awayManager = nullableStringAdapter.fromJson(reader)
                7 -> homeMissingPlayers = nullableListOfStringAdapter.fromJson(reader)
                8 -> awayMissingPlayers = nullableListOfStringAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Home and Away are checked for presence only here, so an object that lacks either fails
        // only after the whole object has been consumed.
        return LineupResponse(
                home = home ?: throw JsonDataException("Required property 'home' missing at ${reader.path}"),
                away = away ?: throw JsonDataException("Required property 'away' missing at ${reader.path}"),
                stadiumName = stadiumName,
                homeFormation = homeFormation,
                awayFormation = awayFormation,
                homeManager = homeManager,
                awayManager = awayManager,
                homeMissingPlayers = homeMissingPlayers,
                awayMissingPlayers = awayMissingPlayers
        )
    }

    /**
     * Null fields are still handed to their nullable delegates rather than skipped, so whether a
     * null name and value pair appears in the output depends on the writer's settings.
     */
    override fun toJson(writer: JsonWriter, value: LineupResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Home")
        lineupSegmentAdapter.toJson(writer, value.home)
        writer.name("Away")
        lineupSegmentAdapter.toJson(writer, value.away)
        writer.name("StadiumName")
        nullableStringAdapter.toJson(writer, value.stadiumName)
        writer.name("HomeFormation")
        nullableStringAdapter.toJson(writer, value.homeFormation)
        writer.name("AwayFormation")
        nullableStringAdapter.toJson(writer, value.awayFormation)
        writer.name("HomeManager")
        nullableStringAdapter.toJson(writer, value.homeManager)
        writer.name("AwayManager")
        nullableStringAdapter.toJson(writer, value.awayManager)
        writer.name("HomeMissingPlayers")
        nullableListOfStringAdapter.toJson(writer, value.homeMissingPlayers)
        writer.name("AwayMissingPlayers")
        nullableListOfStringAdapter.toJson(writer, value.awayMissingPlayers)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LineupResponse)"
}
