/*
 * Converts AuthResponse to and from a JSON object keyed Status and Token, through one String
 * adapter. Reading fills a local slot for each matched key and checks that both are set only after
 * the object closes.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

class AuthResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AuthResponse>() {
    /**
     * Order matters: selectName returns 0 for Status and 1 for Token, matching the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "Token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "status")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): AuthResponse {
        var status: String? = null
        var token: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for either key fails at once, while a missing key is only caught
                // after the loop.
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'status' was null at ${reader.path}")
                1 -> token = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'token' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader aligned on the next name, so an
                    // unknown entry such as "Extra":[1,2] is dropped whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Duplicate keys keep the last value read.
        return AuthResponse(status ?: throw JsonDataException(
                "Required property 'status' missing at ${reader.path}"),
                token ?: throw JsonDataException("Required property 'token' missing at ${reader.path}"))
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: AuthResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.name("Token")
        stringAdapter.toJson(writer, value.token)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AuthResponse)"
    }
}
