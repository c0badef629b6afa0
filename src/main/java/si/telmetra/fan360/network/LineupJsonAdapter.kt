/*
 * Converts Lineup to and from JSON with Moshi's streaming reader and writer, using the same key
 * names as the @Json annotations on Lineup. fromJson accepts the properties in any order and
 * stores each one in a local nullable variable. After the object closes, it checks that the four
 * required properties arrived and then builds the Lineup. toJson writes all eight keys in a fixed
 * order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LineupJsonAdapter(moshi: Moshi) : JsonAdapter<Lineup>() {
    /**
     * The order of names here is the index that selectName returns. It must match the 0 to 7
     * branches in fromJson, or values will land in the wrong variables. A name not in this list
     * gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of("JerseyNumber", "Name", "Type", "PlayerID", "Position", "Order", "HeaderName", "LineupType")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "jerseyNumber")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "position")
    /**
     * javaObjectType asks for the boxed Integer adapter, which lets a JSON null come back as null.
     * intAdapter uses the primitive int type for the required jersey number instead.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "order")

    override fun fromJson(reader: JsonReader): Lineup {
        var jerseyNumber: Int? = null
        var name: String? = null
        var type: String? = null
        var playerId: String? = null
        var position: String? = null // nullable
        var order: Int? = null // nullable
        var headerName: String? = null // nullable
        var lineupType: Int? = null // nullable
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A required key that is present but set to null fails here, inside the loop. A
                // required key that is missing entirely is only caught after endObject.
                0 -> jerseyNumber = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'jerseyNumber' was null at ${reader.path}")
                1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                2 -> type = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                3 -> playerId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'playerId' was null at ${reader.path}")
                // If an optional key is absent, its variable stays null, which is the same result
                // as an explicit JSON null.
                4 -> position = nullableStringAdapter.fromJson(reader)
                5 -> order = nullableIntAdapter.fromJson(reader)
                6 -> headerName = nullableStringAdapter.fromJson(reader)
                7 -> lineupType = nullableIntAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"Name":"A","Type":"B","PlayerID":"7"} has no JerseyNumber, so it passes
        // the loop and throws here. These elvis checks also smart-cast the locals to non-null for
        // the constructor call below.
        jerseyNumber ?: throw JsonDataException("Required property 'jerseyNumber' missing at ${reader.path}")
        name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}")
        type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}")
        playerId ?: throw JsonDataException("Required property 'playerId' missing at ${reader.path}")
        return Lineup(
            jerseyNumber = jerseyNumber,
            name = name,
            type = type,
            playerId = playerId,
            position = position,
            order = order,
            headerName = headerName,
            lineupType = lineupType,
        )
    }

    override fun toJson(writer: JsonWriter, value: Lineup?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // The keys are written in the same order as the Options list, but readers do not depend on
        // that order because fromJson matches keys by name.
        writer.beginObject()
        writer.name("JerseyNumber")
        intAdapter.toJson(writer, value.jerseyNumber)
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Type")
        stringAdapter.toJson(writer, value.type)
        writer.name("PlayerID")
        stringAdapter.toJson(writer, value.playerId)
        writer.name("Position")
        nullableStringAdapter.toJson(writer, value.position)
        writer.name("Order")
        nullableIntAdapter.toJson(writer, value.order)
        writer.name("HeaderName")
        nullableStringAdapter.toJson(writer, value.headerName)
        writer.name("LineupType")
        nullableIntAdapter.toJson(writer, value.lineupType)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Lineup)"
}
