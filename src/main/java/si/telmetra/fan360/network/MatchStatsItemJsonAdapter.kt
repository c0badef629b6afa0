/*
 * Converts a MatchStatsItem to and from a JSON object with capitalized keys, handing each field to
 * an adapter fetched once from the Moshi instance at construction. fromJson accepts keys in any
 * order, storing them in nullable locals and skipping unknown keys. It builds the item only after
 * the object closes, so a JSON null or a missing key throws JsonDataException. toJson writes all
 * five keys in a fixed order and rejects a null item.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import si.telmetra.fan360.ui.matches.models.overview.MatchStatsType

class MatchStatsItemJsonAdapter(moshi: Moshi) : JsonAdapter<MatchStatsItem>() {
  /**
   * selectName returns a key's position in this list, so the when branches 0 to 4 in fromJson must
   * follow this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ValueLeft", "ValueRight", "Name",
      "ProgressLeft", "ProgressRight")

  @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
      "valueLeft")

  private val matchStatsTypeAdapter: JsonAdapter<MatchStatsType> =
      moshi.adapter<MatchStatsType>(MatchStatsType::class.java, emptySet(), "name")

  @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java,
      emptySet(), "progressLeft")

  override fun fromJson(reader: JsonReader): MatchStatsItem {
    var valueLeft: String? = null
    var valueRight: String? = null
    var name: MatchStatsType? = null
    var progressLeft: Double? = null
    // A local still null at the end means its key never appeared; a duplicate key overwrites the
    // earlier value.
    var progressRight: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A result of -1 means the key is not in options, and the key has not been consumed yet.
      when (reader.selectName(options)) {
        0 -> valueLeft = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'valueLeft' was null at ${reader.path}")
        1 -> valueRight = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'valueRight' was null at ${reader.path}")
        2 -> name = matchStatsTypeAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
        3 -> progressLeft = doubleAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'progressLeft' was null at ${reader.path}")
        4 -> progressRight = doubleAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'progressRight' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the key and its value must be consumed so that the next hasNext call sees the
          // following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are only detected here, after endObject, so the reported path points past the
    // object's contents.
    return MatchStatsItem(
        valueLeft = valueLeft
            ?: throw JsonDataException("Required property 'valueLeft' missing at ${reader.path}"),
        valueRight = valueRight
            ?: throw JsonDataException("Required property 'valueRight' missing at ${reader.path}"),
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        progressLeft = progressLeft
            ?: throw JsonDataException("Required property 'progressLeft' missing at ${reader.path}"),
        progressRight = progressRight
            ?: throw JsonDataException("Required property 'progressRight' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: MatchStatsItem?) {
    // Null items are not written; wrapping this adapter with nullSafe makes it emit a JSON null
    // instead.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ValueLeft")
    stringAdapter.toJson(writer, value.valueLeft)
    writer.name("ValueRight")
    stringAdapter.toJson(writer, value.valueRight)
    writer.name("Name")
    matchStatsTypeAdapter.toJson(writer, value.name)
    writer.name("ProgressLeft")
    doubleAdapter.toJson(writer, value.progressLeft)
    writer.name("ProgressRight")
    doubleAdapter.toJson(writer, value.progressRight)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("MatchStatsItem").append(')')
  }
}
