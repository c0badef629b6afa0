/*
 * Converts Highlight values to and from JSON objects keyed "ID", "Thumbnail", "Title" and "Embed",
 * using Moshi's streaming reader and writer. Reading matches each key by its index in options and
 * stores the value in a nullable local. It builds the Highlight only after the object closes, so a
 * missing field is reported rather than defaulted. Writing emits the same four keys in a fixed
 * order through the same delegate adapters.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HighlightJsonAdapter(moshi: Moshi) : JsonAdapter<Highlight>() {
  /**
   * The position of each name here is the index selectName returns, so reordering it requires
   * reordering the when branches in fromJson. Matching is exact, so "id" would not match "ID".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ID", "Thumbnail", "Title",
      "Embed")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * One string adapter serves thumbnail, title and embed alike.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "thumbnail")

  override fun fromJson(reader: JsonReader): Highlight {
    var id: Int? = null
    var thumbnail: String? = null
    var title: String? = null
    var embed: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and a JSON null value is rejected here rather
      // than counted as absent.
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
        1 -> thumbnail = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'thumbnail' was null at ${reader.path}")
        2 -> title = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
        3 -> embed = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'embed' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"ID":7,"Title":"a","Extra":1} skips Extra, then fails here with "Required property
    // 'thumbnail' missing", since id passes and thumbnail is checked before title and embed.
    return Highlight(
        id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
        thumbnail = thumbnail ?: throw JsonDataException("Required property 'thumbnail' missing at ${reader.path}"),
        title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
        embed = embed ?: throw JsonDataException("Required property 'embed' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: Highlight?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ID")
    intAdapter.toJson(writer, value.id)
    writer.name("Thumbnail")
    stringAdapter.toJson(writer, value.thumbnail)
    writer.name("Title")
    stringAdapter.toJson(writer, value.title)
    writer.name("Embed")
    stringAdapter.toJson(writer, value.embed)
    writer.endObject()
  }

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("Highlight").append(')')
  }
}
