/*
 * Converts between NewsResponse and JSON envelope objects with the keys Status, TotalResults and
 * News. fromJson walks the object's keys, matching each one by its index in options, and fills
 * local nullable slots. After closing the object it builds NewsResponse, failing with
 * JsonDataException if any of the three keys was absent or null. toJson writes the three keys back
 * in the same order through the same delegate adapters, which are resolved once from the supplied
 * Moshi.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class NewsResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<NewsResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Status", "TotalResults", "News")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "status")

    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(), "totalResults")

    /**
     * Each element of the News array is read and written by whichever adapter this Moshi instance
     * provides for NewsItem, so one malformed item fails the whole response.
     */
    private val listOfNewsItemAdapter = moshi.adapter<List<NewsItem>>(Types.newParameterizedType(List::class.java, NewsItem::class.java), emptySet(), "news")

    override fun fromJson(reader: JsonReader): NewsResponse {
        var status: String? = null
        var totalResults: Int? = null
        var news: List<NewsItem>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                // TotalResults is taken as given and is not compared with the size of the News
                // list.
                1 -> totalResults = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'totalResults' was null at ${reader.path}")
                2 -> news = listOfNewsItemAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'news' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NewsResponse(
                status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
                totalResults = totalResults ?: throw JsonDataException("Required property 'totalResults' missing at ${reader.path}"),
                news = news ?: throw JsonDataException("Required property 'news' missing at ${reader.path}")
        )
    }

    /**
     * Passing null throws instead of writing a JSON null; callers that need nullable output wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: NewsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.name("TotalResults")
        intAdapter.toJson(writer, value.totalResults)
        writer.name("News")
        listOfNewsItemAdapter.toJson(writer, value.news)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NewsResponse)"
}
