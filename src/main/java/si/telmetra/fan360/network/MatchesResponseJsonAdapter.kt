/*
 * Converts MatchesResponse to and from a JSON object with the keys Status, TotalResults, Matches
 * and Tournaments. fromJson reads keys in any order into nullable locals and rejects a key that is
 * present but null. After closing the object, it rejects any key that never appeared. toJson
 * writes all four keys in a fixed order. Unlike the match summary adapter, every property here is
 * required.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MatchesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MatchesResponse>() {
    /**
     * Indices 0 to 3 here are the branch numbers in fromJson, so the two must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "TotalResults",
        "Matches", "Tournaments")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "status")

    /**
     * Looked up with the primitive int class rather than the boxed type; TotalResults has no
     * nullable form in the response.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "totalResults")

    /**
     * Built from the parameterized type List<MatchItem>, so each element is decoded by the
     * MatchItem adapter from the same Moshi instance.
     */
    private val listOfMatchItemAdapter: JsonAdapter<List<MatchItem>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MatchItem::class.java),
            emptySet(), "matches")

    private val listOfTournamentAdapter: JsonAdapter<List<Tournament>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Tournament::class.java),
            emptySet(), "tournaments")

    /**
     * Example: {"Status":"OK","TotalResults":2,"Matches":[],"Tournaments":[]} yields an empty
     * match list with totalResults 2, while dropping Tournaments makes it throw once the object is
     * read.
     */
    override fun fromJson(reader: JsonReader): MatchesResponse {
        var status: String? = null
        var totalResults: Int? = null
        var matches: List<MatchItem>? = null
        var tournaments: List<Tournament>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped name and value together, leaving the reader at the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    status = stringAdapter.fromJson(reader)
                    // A key present with a JSON null fails here, separately from the missing-key
                    // check below, so the two error messages tell the cases apart.
                    if (status == null) {
                        throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                    }
                }
                1 -> {
                    totalResults = intAdapter.fromJson(reader)
                    if (totalResults == null) {
                        throw JsonDataException("Non-null value 'totalResults' was null at ${reader.path}")
                    }
                }
                2 -> {
                    matches = listOfMatchItemAdapter.fromJson(reader)
                    if (matches == null) {
                        throw JsonDataException("Non-null value 'matches' was null at ${reader.path}")
                    }
                }
                3 -> {
                    tournaments = listOfTournamentAdapter.fromJson(reader)
                    if (tournaments == null) {
                        throw JsonDataException("Non-null value 'tournaments' was null at ${reader.path}")
                    }
                }
            }
        }
        // The object must be fully closed before the required checks, so the reader is left
        // positioned after it.
        reader.endObject()
        // Each Elvis throws only for a key absent from the input, because present nulls have
        // already failed inside the loop.
        return MatchesResponse(
            status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
            totalResults = totalResults ?: throw JsonDataException("Required property 'totalResults' missing at ${reader.path}"),
            matches = matches ?: throw JsonDataException("Required property 'matches' missing at ${reader.path}"),
            tournaments = tournaments ?: throw JsonDataException("Required property 'tournaments' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: MatchesResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in option-table order, and all four values are non-null, so the output
        // always contains every key.
        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.name("TotalResults")
        intAdapter.toJson(writer, value.totalResults)
        writer.name("Matches")
        listOfMatchItemAdapter.toJson(writer, value.matches)
        writer.name("Tournaments")
        listOfTournamentAdapter.toJson(writer, value.tournaments)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(MatchesResponse)"
}
