/*
 * Converts TimelineEventItem to and from JSON with Moshi, matching the capitalised keys in
 * options. fromJson walks the object once, keeps each recognised value in a local, skips unknown
 * keys, and builds the item only after the object closes. toJson writes the seven keys in a fixed
 * order and hands null optional fields to the delegate adapters. The three delegate adapters are
 * looked up from the given Moshi instance once, at construction, and reused for every call.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TimelineEventItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TimelineEventItem>() {
    /**
     * Each name's position here is the index selectName returns, so the when branches 0 to 6
     * depend on this order; a name not listed gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Type",
            "MatchTime", "PlayerName", "Team", "Comment", "PlayerIn", "PlayerOut")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "type")

    /**
     * javaObjectType asks for the boxed Integer adapter rather than the primitive int one, so a
     * JSON null for MatchTime reads as null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "minute")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "playerName")

    override fun fromJson(reader: JsonReader): TimelineEventItem {
        var type: String? = null
        var minute: Int? = null
        var playerName: String? = null
        var team: String? = null
        var comment: String? = null
        var playerIn: String? = null
        var playerOut: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A Type that is present but null fails here at once, while a missing Type is
                // caught only after the loop. If any key repeats, the later value overwrites the
                // earlier one.
                0 -> type = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'type' was null at ${reader.path}")
                1 -> minute = nullableIntAdapter.fromJson(reader)
                2 -> playerName = nullableStringAdapter.fromJson(reader)
                3 -> team = nullableStringAdapter.fromJson(reader)
                4 -> comment = nullableStringAdapter.fromJson(reader)
                5 -> playerIn = nullableStringAdapter.fromJson(reader)
                6 -> playerOut = nullableStringAdapter.fromJson(reader)
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // Missing optional keys leave their locals null, so {"Type":"goal"} yields an item with
        // only type set, while {"MatchTime":12} throws the missing-property error.
        return TimelineEventItem(
            type = type ?: throw
            JsonDataException("Required property 'type' missing at ${reader.path}"),
            minute = minute,
            playerName = playerName,
            team = team,
            comment = comment,
            playerIn = playerIn,
            playerOut = playerOut
        )
    }

    override fun toJson(writer: JsonWriter, value: TimelineEventItem?) {
        // Only non-null items can be written; nullSafe() wraps this adapter so null is handled
        // before this method runs.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Type")
        stringAdapter.toJson(writer, value.type)
        writer.name("MatchTime")
        nullableIntAdapter.toJson(writer, value.minute)
        writer.name("PlayerName")
        nullableStringAdapter.toJson(writer, value.playerName)
        writer.name("Team")
        nullableStringAdapter.toJson(writer, value.team)
        writer.name("Comment")
        nullableStringAdapter.toJson(writer, value.comment)
        writer.name("PlayerIn")
        nullableStringAdapter.toJson(writer, value.playerIn)
        writer.name("PlayerOut")
        nullableStringAdapter.toJson(writer, value.playerOut)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TimelineEventItem)"
}
