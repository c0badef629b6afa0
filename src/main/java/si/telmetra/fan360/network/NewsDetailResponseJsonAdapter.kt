/*
 * Converts between a JSON object with the keys "Status" and "News" and a NewsDetailResponse, as a
 * Moshi JsonAdapter. The adapters for the two fields are looked up once from the supplied Moshi
 * when the adapter is built. fromJson reads the keys in any order and skips unknown ones, and it
 * requires both keys to be present and non-null. toJson always writes the two keys in a fixed
 * order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NewsDetailResponseJsonAdapter(moshi: Moshi) : JsonAdapter<NewsDetailResponse>() {
  /**
   * The index of each name here is what selectName returns, so branch 0 means "Status" and branch
   * 1 means "News"; reordering this list without changing the when branches would mix the fields
   * up.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Status", "News")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "status")

  private val newsItemAdapter: JsonAdapter<NewsItem> = moshi.adapter(NewsItem::class.java,
      emptySet(), "news")

  override fun fromJson(reader: JsonReader): NewsDetailResponse {
    var status: String? = null
    var news: NewsItem? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with an explicit JSON null fails here, before the missing-key
        // check at the end.
        0 -> status = stringAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'status' was null at ${reader.path}")
        1 -> news = newsItemAdapter.fromJson(reader) ?: throw
            JsonDataException("Non-null value 'news' was null at ${reader.path}")

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName drops the unknown key and skipValue drops its whole value, nested objects
          // included, so the loop resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are caught only after the whole object is read; for example {"Status":"ok"}
    // reaches this point with news still null and throws "Required property 'news' missing".
    return NewsDetailResponse(
        status = status ?: throw JsonDataException(
            "Required property 'status' missing at ${reader.path}"),
        news = news  ?: throw JsonDataException(
            "Required property 'news' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: NewsDetailResponse?) {
    // This adapter rejects a null value; a nullable property needs an adapter wrapped with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("Status")
    stringAdapter.toJson(writer, value.status)

    writer.name("News")
    newsItemAdapter.toJson(writer, value.news)

    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(NewsDetailResponse)"
}
