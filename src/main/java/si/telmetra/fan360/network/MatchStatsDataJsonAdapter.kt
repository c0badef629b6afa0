/*
 * Converts MatchStatsData to and from a JSON object whose keys are the names listed below.
 * fromJson places each value in the slot its key's index selects, skips keys it does not know, and
 * builds the object through fromArray only once every slot is filled. toJson walks toArray in the
 * same index order, so keys come out in a fixed order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MatchStatsDataJsonAdapter(
    @Suppress("UNUSED_PARAMETER") moshi: Moshi
) : JsonAdapter<MatchStatsData>() {
    /**
     * The index of each name is the index of its value in MatchStatsData.toArray().
     */
    private val names = arrayOf("BallPossession", "ThrowIns", "CornerKicks", "FreeKicks",
            "ShotsOffTarget", "ShotsOnTarget", "Fouls", "GoalKicks", "ShotsSaved", "ShotsBlocked",
            "Offsides", "Injuries", "YellowCard", "RedCard")

    /**
     * Encodes the names once, so selectName can match a key and return its index in names, or -1
     * for an unknown key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(*names)

    /**
     * Every statistic is required and numeric; a missing one throws.
     */
    override fun fromJson(reader: JsonReader): MatchStatsData {
        // A null slot means the key has not been seen; if a key repeats, its last value wins.
        val values = arrayOfNulls<Double>(names.size)
        reader.beginObject()
        while (reader.hasNext()) {
            // When there is no match, selectName consumes nothing, which is why the name and then
            // its value are both skipped.
            val index = reader.selectName(options)
            if (index == -1) {
                reader.skipName()
                reader.skipValue()
            } else {
                // A JSON null here throws instead of leaving the slot empty.
                values[index] = reader.nextDouble()
            }
        }
        reader.endObject()
        // Slots are checked in index order, so the error names the first missing key, e.g.
        // ThrowIns before Fouls.
        return MatchStatsData.fromArray(DoubleArray(names.size) { i ->
            values[i] ?: throw JsonDataException("Required property '${names[i]}' missing at ${reader.path}")
        })
    }

    override fun toJson(writer: JsonWriter, value: MatchStatsData?) {
        // A null value throws here; wrapping the adapter with nullSafe() writes JSON null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        value.toArray().forEachIndexed { i, v -> writer.name(names[i]).value(v) }
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MatchStatsData)"
}
