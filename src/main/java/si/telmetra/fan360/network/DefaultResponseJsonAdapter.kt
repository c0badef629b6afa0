/*
 * Reads and writes DefaultResponse as a JSON object with one Status key, using a shared String
 * adapter. Other keys are skipped, and Status must be both present and non-null, or a
 * JsonDataException names the path.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

class DefaultResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DefaultResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Status")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): DefaultResponse {
        var status: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // selectName gives 0 only for Status, so {"Status":"OK","Code":5} yields status OK
                // and drops Code.
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'status' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key check waits until endObject so that Status may appear anywhere in the
        // object.
        return DefaultResponse(status ?: throw JsonDataException(
                "Required property 'status' missing at ${reader.path}"))
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: DefaultResponse?) {
        // Null values are rejected here; nullSafe wraps this adapter to write JSON null instead.
        if (value == null) {
            throw NullPointerException(
                    "value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(DefaultResponse)"
    }
}
