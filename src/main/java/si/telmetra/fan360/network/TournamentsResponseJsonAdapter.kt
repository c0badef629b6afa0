/*
 * Reads and writes TournamentsResponse as a JSON object with Status and Tournaments keys. While
 * the keys are scanned, fields go into nullable locals, and the required-field checks happen only
 * after the object is closed.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TournamentsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TournamentsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "Tournaments")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")

    /**
     * The list adapter is looked up with the parameterized type List<Tournament>, so each element
     * is decoded by whatever adapter Moshi supplies for Tournament.
     */
    private val listOfTournamentAdapter: JsonAdapter<List<Tournament>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Tournament::class.java),
            emptySet(), "tournaments")

    override fun toString(): String = "GeneratedJsonAdapter(TournamentsResponse)"

    override fun fromJson(reader: JsonReader): TournamentsResponse {
        var status: String? = null
        var tournaments: List<Tournament>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is Status and 1 is Tournaments, following the options order. Unknown keys
            // are skipped along with their values, so extra fields in the payload are tolerated.
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'status' was null at ${reader.path}")
                // An empty JSON array is accepted and gives an empty list; only a literal null
                // throws.
                1 -> tournaments = listOfTournamentAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'tournaments' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TournamentsResponse(
            status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
            tournaments = tournaments ?: throw JsonDataException(
                    "Required property 'tournaments' missing at ${reader.path}")
        )
    }

    /**
     * Writes both keys in a fixed order, and a null value is rejected.
     */
    override fun toJson(writer: JsonWriter, value: TournamentsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.name("Tournaments")
        listOfTournamentAdapter.toJson(writer, value.tournaments)
        writer.endObject()
    }
}
