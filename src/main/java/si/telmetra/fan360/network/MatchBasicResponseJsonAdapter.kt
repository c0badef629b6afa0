/*
 * Converts between JSON objects keyed "Status" and "Match" and MatchBasicResponse values using
 * Moshi. Reading matches each key against a prebuilt options table, hands values to the String and
 * MatchItem adapters, skips unknown keys and builds the result after the object closes. Writing
 * emits both keys in fixed order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MatchBasicResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MatchBasicResponse>() {
  /**
   * Index order here sets the branch numbers in fromJson: "Status" is 0 and "Match" is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Status",
      "Match")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val matchItemAdapter: JsonAdapter<MatchItem> = moshi.adapter(MatchItem::class.java,
      emptySet(), "match")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("MatchBasicResponse").append(')') }

  override fun fromJson(reader: JsonReader): MatchBasicResponse {
    var status: String? = null
    var match: MatchItem? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any key not in options, so extra fields are skipped rather than
      // rejected.
      when (reader.selectName(options)) {
        0 -> {
          status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'status' was null at " + reader.path)
        }
        1 -> {
          match = matchItemAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'match' was null at " + reader.path)
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws here, while an explicit JSON null already threw inside the loop. With a
    // duplicate key, the last value wins.
    return MatchBasicResponse(
      status = status ?: throw JsonDataException("Required property 'status' missing at " + reader.path),
      match = match ?: throw JsonDataException("Required property 'match' missing at " + reader.path)
    )
  }

  override fun toJson(writer: JsonWriter, value: MatchBasicResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Status")
    stringAdapter.toJson(writer, value.status)
    writer.name("Match")
    matchItemAdapter.toJson(writer, value.match)
    writer.endObject()
  }
}
