/*
 * Converts between ErrorResponse values and JSON objects whose keys are Status, ErrorCode and
 * Message. fromJson makes a single pass over the object's names and matches each against a fixed
 * options table by index. Each matched value is read with one shared String adapter, and any other
 * key is skipped together with its value. All three keys must be present with non-null values, or
 * a JsonDataException is thrown. toJson writes the same three keys back in a fixed order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {

    /**
     * Index positions here drive the branches in fromJson: 0 is Status, 1 is ErrorCode and 2 is
     * Message. Reordering these names without changing the branches would put values into the
     * wrong fields.
     */
    private val options = JsonReader.Options.of("Status", "ErrorCode", "Message")

    /**
     * One String adapter serves all three fields, although the name passed to the lookup is
     * "status".
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "status")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ErrorResponse? {
        var status: String? = null
        var errorCode: String? = null
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a known key fails here, before the required-key checks after the
                // loop. If a key appears twice, the later value overwrites the earlier one.
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at " + reader.path)
                1 -> errorCode = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'errorCode' was null at " + reader.path)
                2 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed, because skipping only the name would leave the reader
                    // on the orphaned value and break the next selectName.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required checks run only after endObject, so reader.path in these messages points
        // past the whole object, not at a field.
        return ErrorResponse(
                status = status ?: throw JsonDataException("Required property 'status' missing at " + reader.path),
                errorCode = errorCode ?: throw JsonDataException("Required property 'errorCode' missing at " + reader.path),
                message = message ?: throw JsonDataException("Required property 'message' missing at " + reader.path)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ErrorResponse?) {
        // A null value is rejected rather than written as JSON null, so this adapter writes only
        // non-null ErrorResponse values.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.name("ErrorCode")
        stringAdapter.toJson(writer, value.errorCode)
        writer.name("Message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ErrorResponse" + ")"
    }
}
