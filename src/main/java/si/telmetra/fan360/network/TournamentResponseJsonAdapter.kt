/*
 * Converts TournamentResponse to and from a JSON object whose keys are Status, Name, Image and
 * Standings. Reading puts each field into a nullable local and builds the object only after the
 * whole JSON object has been read. Writing emits the four keys in a fixed order. The three string
 * fields share one delegate adapter, and standings go through the StandingsData adapter from the
 * supplied Moshi.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TournamentResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TournamentResponse>() {
    /**
     * The key order here sets the indices that selectName returns in fromJson, so 0 is Status and
     * 3 is Standings. Reordering these keys means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "Name", "Image",
            "Standings")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")

    private val standingsDataAdapter: JsonAdapter<StandingsData> =
            moshi.adapter(StandingsData::class.java, emptySet(), "standings")

    override fun toString(): String = "GeneratedJsonAdapter(TournamentResponse)"

    override fun fromJson(reader: JsonReader): TournamentResponse {
        var status: String? = null
        var name: String? = null
        var image: String? = null
        var standings: StandingsData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key outside the four options gives -1. An explicit JSON null for a known key
            // throws rather than leaving the field unset. A repeated key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'status' was null at ${reader.path}")
                1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'name' was null at ${reader.path}")
                2 -> image = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'image' was null at ${reader.path}")
                3 -> standings = standingsDataAdapter.fromJson(reader) ?:
                        throw JsonDataException("Non-null value 'standings' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run only after endObject. A body holding Status, Name and
        // Standings but no Image fails here, with the error naming image.
        return TournamentResponse(
            status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
            name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
            image = image ?: throw JsonDataException("Required property 'image' missing at ${reader.path}"),
            standings = standings ?: throw JsonDataException(
                    "Required property 'standings' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: TournamentResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Image")
        stringAdapter.toJson(writer, value.image)
        writer.name("Standings")
        standingsDataAdapter.toJson(writer, value.standings)
        writer.endObject()
    }
}
