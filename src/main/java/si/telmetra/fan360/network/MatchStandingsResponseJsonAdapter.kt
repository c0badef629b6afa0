/*
 * Converts MatchStandingsResponse to and from a JSON object with the keys Status and Standings.
 * fromJson collects each value into a nullable local and skips any other key together with its
 * value. It builds the response only after the object closes, so both keys must be present and
 * neither may be null. The nested standings object goes to the StandingsData adapter that Moshi
 * supplies.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MatchStandingsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MatchStandingsResponse>() {
    /**
     * Index 0 is Status and index 1 is Standings, which matches the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "Standings")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        kotlin.collections.emptySet(), "status")

    private val standingsDataAdapter: JsonAdapter<StandingsData> =
        moshi.adapter(StandingsData::class.java, kotlin.collections.emptySet(), "standings")

    override fun fromJson(reader: JsonReader) = reader.run {
        var status: String? = null
        var standings: StandingsData? = null
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> status = stringAdapter.fromJson(this) ?: throw JsonDataException(
                    "Non-null value 'status' was null at $path")
                // A null Standings value fails here. A missing one fails after the loop, in the
                // constructor call.
                1 -> standings = standingsDataAdapter.fromJson(this) ?:
                        throw JsonDataException("Non-null value 'standings' was null at $path")
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        MatchStandingsResponse(
            status = status ?: throw JsonDataException("Required property 'status' missing at $path"),
            standings = standings ?: throw JsonDataException("Required property 'standings' missing at $path")
        )
    }

    /**
     * Status is always written before Standings, whatever order the keys were read in.
     */
    override fun toJson(writer: JsonWriter, value: MatchStandingsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("Status")
            stringAdapter.toJson(writer, value.status)
            name("Standings")
            standingsDataAdapter.toJson(writer, value.standings)
            endObject()
        }
    }

    override fun toString(): String = "GeneratedJsonAdapter(MatchStandingsResponse)"
}
