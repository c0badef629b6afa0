/*
 * Maps JWTPayload to and from a JSON object whose only recognised key is "UserID". Other keys are
 * skipped during reading, so a payload carrying extra fields still parses. "UserID" must be
 * present and not null, or a JsonDataException is thrown. Writing produces exactly one key.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class JWTPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<JWTPayload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("UserID")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  override fun fromJson(reader: JsonReader): JWTPayload {
    var userId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> userId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'userId' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return JWTPayload(
        userId = userId ?: throw JsonDataException("Required property 'userId' missing at ${reader.path}")
    )
  }

  /**
   * A null value is refused here. Callers needing null output wrap the adapter with nullSafe(),
   * which writes JSON null itself.
   */
  override fun toJson(writer: JsonWriter, value: JWTPayload?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("UserID")
    stringAdapter.toJson(writer, value.userId)
    writer.endObject()
  }

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("JWTPayload").append(')')
  }
}
