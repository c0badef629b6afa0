/*
 * Converts between RelatedNewsResponse and a JSON object keyed "Status" and "News", using a string
 * adapter and a list-of-NewsItem adapter built once from the supplied Moshi. Reading collects each
 * value as the keys come, in any order, and drops keys it does not know. The object is constructed
 * only after the closing brace, so an absent key and an explicit null both fail with
 * JsonDataException. Writing emits the two keys in a fixed order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * [JsonAdapter] for [RelatedNewsResponse].
 */
class RelatedNewsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<RelatedNewsResponse>() {
  /**
   * selectName returns the position in this list, 0 for "Status" and 1 for "News", and fromJson's
   * branches match on those numbers, so reordering the names here breaks parsing.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Status", "News")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "status")

  private val listOfNewsItemAdapter: JsonAdapter<List<NewsItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, NewsItem::class.java), emptySet(),
      "news")

  override fun fromJson(reader: JsonReader): RelatedNewsResponse {
    var status: String? = null
    var news: List<NewsItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at " + reader.path)
        1 -> news = listOfNewsItemAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'news' was null at " + reader.path)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result = RelatedNewsResponse(
        status = status ?: throw JsonDataException(
            "Required property 'status' missing at " + reader.path),
        news = news ?: throw JsonDataException(
            "Required property 'news' missing at " + reader.path)
    )
    return result
  }

  override fun toJson(writer: JsonWriter, value: RelatedNewsResponse?) {
    if (value == null) {
      // A null value is rejected outright; wrapping this adapter with nullSafe() writes JSON null
      // instead.
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Status")
    stringAdapter.toJson(writer, value.status)
    writer.name("News")
    listOfNewsItemAdapter.toJson(writer, value.news)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("RelatedNewsResponse").append(')') }
}
