/*
 * Reads and writes FollowedPlayer as JSON with the keys ID and Name. fromJson matches each name
 * against an index table and decodes values with one shared String adapter. Unknown keys are
 * dropped along with their values. A JsonDataException is thrown when either key is null or
 * absent. toJson writes both keys in a fixed order and refuses a null player.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class FollowedPlayerJsonAdapter(moshi: Moshi) : JsonAdapter<FollowedPlayer>() {

    /**
     * Index 0 is ID and index 1 is Name, matching the when-branches in fromJson.
     */
    private val options = JsonReader.Options.of("ID", "Name")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): FollowedPlayer? {
        var id: String? = null
        var name: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // For example, {"ID":"7","Name":null} fails on this line with the non-null error.
                // By contrast, {"ID":"7"} passes the loop and fails at the required-property check
                // after endObject.
                0 -> id = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at " + reader.path)
                1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key is repeated, the last value read wins, since each branch simply overwrites the
        // variable.
        return FollowedPlayer(
                id = id ?: throw JsonDataException("Required property 'id' missing at " + reader.path),
                name = name ?: throw JsonDataException("Required property 'name' missing at " + reader.path)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: FollowedPlayer?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The output always has exactly two keys, even if the parsed input carried extra keys that
        // were skipped.
        writer.beginObject()
        writer.name("ID")
        stringAdapter.toJson(writer, value.id)
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "FollowedPlayer" + ")"
    }
}
