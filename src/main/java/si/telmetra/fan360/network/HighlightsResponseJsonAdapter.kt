/*
 * Reads and writes HighlightsResponse as a JSON object with keys "Status" and "Highlights". The
 * highlights value goes through a list adapter that Moshi resolves for List<Highlight>, so each
 * element uses whatever Highlight adapter Moshi provides. Both fields are required and must not be
 * null. Unknown keys are skipped, and output always contains both keys in that order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class HighlightsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<HighlightsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Status", "Highlights")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  /**
   * Types.newParameterizedType keeps the Highlight element type, which a plain List class would
   * lose to erasure.
   */
  private val listOfHighlightAdapter: JsonAdapter<List<Highlight>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Highlight::class.java), emptySet(),
      "highlights")

  override fun fromJson(reader: JsonReader): HighlightsResponse {
    var status: String? = null
    var highlights: List<Highlight>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Indexes 0 and 1 follow the order of names in options. -1 means an unrecognised key such as
      // "Count", which is dropped together with its value.
      when (reader.selectName(options)) {
        0 -> status = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        1 -> highlights = listOfHighlightAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'highlights' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"Status":"ok"} ends here with "Required property 'highlights' missing", while
    // {"Status":"ok","Highlights":[]} yields an empty list.
    return HighlightsResponse(
        status = status
            ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
        highlights = highlights
            ?: throw JsonDataException("Required property 'highlights' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: HighlightsResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Status")
    stringAdapter.toJson(writer, value.status)
    writer.name("Highlights")
    listOfHighlightAdapter.toJson(writer, value.highlights)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("HighlightsResponse").append(')')
  }
}
