/*
 * Converts TeamsResponse to and from JSON with Moshi, reading "Status" through a String adapter
 * and "Teams" through a List<Team> adapter. As in the Team adapter, values are gathered into
 * nullable locals and the object is built only after the closing brace. Missing or null keys raise
 * JsonDataException.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TeamsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TeamsResponse>() {

    /**
     * Index 0 is "Status" and index 1 is "Teams", matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Status",
        "Teams"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "status"
    )
    /**
     * Types.newParameterizedType builds the List<Team> type so that Moshi returns a list adapter
     * that reads each element as a Team.
     */
    private val listOfTeamAdapter: JsonAdapter<List<Team>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            Team::class.java
        ),
        emptySet(),
        "teams"
    )

    override fun toString(): String = "GeneratedJsonAdapter(TeamsResponse)"

    /**
     * Example: {"Status":"OK","Teams":[]} gives a TeamsResponse with an empty list. If "Teams" is
     * absent, the build step throws. If it is JSON null, the loop throws. A single invalid team
     * makes the whole call fail.
     */
    override fun fromJson(reader: JsonReader): TeamsResponse {
        var status: String? = null
        var teams: List<Team>? = null

        return reader.run {
            beginObject()
            while (hasNext()) {
                when (selectName(options)) {
                    0 -> status = stringAdapter.fromJson(
                        this
                    ) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                    1 -> teams = listOfTeamAdapter.fromJson(
                        this
                    ) ?: throw JsonDataException("Non-null value 'teams' was null at ${reader.path}")
                    -1 -> {
                        // Unknown name, skip it.
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
            // Only the first missing property, checked in the order status then teams, is
            // reported.
            TeamsResponse(
                status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
                teams = teams ?: throw JsonDataException("Required property 'teams' missing at ${reader.path}")
            )
        }
    }

    /**
     * Writes "Status" and then "Teams", so the output parses back through fromJson; a null value
     * is rejected unless the adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: TeamsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("Status")
            stringAdapter.toJson(
                this,
                value.status
            )
            name("Teams")
            listOfTeamAdapter.toJson(
                this,
                value.teams
            )
            endObject()
        }
    }
}
