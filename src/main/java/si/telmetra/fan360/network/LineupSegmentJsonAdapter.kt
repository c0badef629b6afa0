/*
 * Converts one lineup segment between JSON and LineupSegment using the StartingLineup and
 * Substitutes keys. fromJson reads the object once and sends both arrays through a single shared
 * List<Lineup> delegate. It builds the segment only after the object closes. toJson writes both
 * keys in the same order. Both lists are required and non-null, and unknown keys are skipped.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LineupSegmentJsonAdapter(moshi: Moshi) : JsonAdapter<LineupSegment>() {
    /**
     * selectName returns a name's index in this list, and the when branches in fromJson match on
     * that index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("StartingLineup", "Substitutes")
    private val listOfLineupAdapter: JsonAdapter<List<Lineup>> = moshi.adapter(Types.newParameterizedType(List::class.java, Lineup::class.java), emptySet(), "startingLineup")

    override fun fromJson(reader: JsonReader): LineupSegment {
        var startingLineup: List<Lineup>? = null
        var substitutes: List<Lineup>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, whereas an absent key fails only after
                // the loop ends.
                0 -> startingLineup = listOfLineupAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'startingLineup' was null at ${reader.path}")
                1 -> substitutes = listOfLineupAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'substitutes' was null at ${reader.path}")
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty array is accepted and gives an empty list; only a missing or null value is
        // rejected.
        return LineupSegment(
                startingLineup = startingLineup ?: throw JsonDataException("Required property 'startingLineup' missing at ${reader.path}"),
                substitutes = substitutes ?: throw JsonDataException("Required property 'substitutes' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: LineupSegment?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("StartingLineup")
        listOfLineupAdapter.toJson(writer, value.startingLineup)
        writer.name("Substitutes")
        listOfLineupAdapter.toJson(writer, value.substitutes)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LineupSegment)"
}
