/*
 * Converts StandingsData to and from a JSON object whose Total, Home and Away keys each hold an
 * array of standings. A single list adapter, obtained from Moshi for List<Standing> when this
 * adapter is constructed, parses and writes all three arrays. fromJson collects each list, skips
 * any other key, and fails unless all three keys are present and non-null. toJson always writes
 * the three keys in the same order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StandingsDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StandingsData>() {
    /**
     * Index 0 is Total, 1 is Home and 2 is Away, matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Total", "Home", "Away")

    private val listOfStandingAdapter: JsonAdapter<List<Standing>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Standing::class.java),
            emptySet(), "total")

    /**
     * A key that appears twice keeps its last value. An explicit JSON null fails immediately,
     * while a missing key fails only after the object has been read to its end.
     */
    override fun fromJson(reader: JsonReader): StandingsData {
        var total: List<Standing>? = null
        var home: List<Standing>? = null
        var away: List<Standing>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // The whole array is parsed element by element, so an error in any single
                    // standing aborts the entire read.
                    total = listOfStandingAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'total' was null at ${reader.path}")
                }
                1 -> {
                    home = listOfStandingAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'home' was null at ${reader.path}")
                }
                2 -> {
                    away = listOfStandingAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'away' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the unknown value so the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run in argument order, so with every key absent the error names
        // 'total'.
        return StandingsData(
                total = total ?: throw JsonDataException("Required property 'total' missing at ${reader.path}"),
            home = home ?: throw JsonDataException("Required property 'home' missing at ${reader.path}"),
            away = away ?: throw JsonDataException("Required property 'away' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: StandingsData?) {
        // A null StandingsData is rejected. nullSafe() would write JSON null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("Total")
        // Each list is written in full, and an empty list becomes an empty JSON array.
        listOfStandingAdapter.toJson(writer, value.total)
        writer.name("Home")
        listOfStandingAdapter.toJson(writer, value.home)
        writer.name("Away")
        listOfStandingAdapter.toJson(writer, value.away)
        writer.endObject()
    }

    /**
     * Gives a fixed label for this adapter when it is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(StandingsData)"
}
