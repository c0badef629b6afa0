/*
 * Reads and writes TweetsResponse as a JSON object with the keys "Status" and "Tweets", handing
 * each list element to the adapter Moshi supplies for TweetItem. Both keys are required and must
 * not be null. Unknown keys are skipped, and toJson emits the two keys in a fixed order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TweetsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TweetsResponse>() {
    /**
     * Index 0 is Status and index 1 is Tweets, which matches the branches of the when in fromJson.
     */
    private val options = JsonReader.Options.of("Status", "Tweets")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "status")
    /**
     * Asking for the parameterized List<TweetItem> type makes Moshi build a collection adapter
     * that reads a JSON array one element at a time with the TweetItem adapter.
     */
    private val listOfTweetItemAdapter = moshi.adapter<List<TweetItem>>(Types.newParameterizedType(List::class.java, TweetItem::class.java), emptySet(), "tweets")

    override fun fromJson(reader: JsonReader): TweetsResponse {
        var status: String? = null
        var tweets: List<TweetItem>? = null

        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at " + reader.path)
                // An empty array yields an empty list and is accepted; only a null value or a
                // missing key fails.
                1 -> tweets = listOfTweetItemAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tweets' was null at " + reader.path)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (status == null) {
            throw JsonDataException("Required property 'status' missing at " + reader.path)
        }
        if (tweets == null) {
            throw JsonDataException("Required property 'tweets' missing at " + reader.path)
        }

        return TweetsResponse(status, tweets)
    }

    override fun toJson(writer: JsonWriter, value: TweetsResponse?) {
        // To serialize a null response, callers must wrap this adapter with nullSafe().
        if(value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)

        writer.name("Tweets")
        listOfTweetItemAdapter.toJson(writer, value.tweets)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(TweetsResponse)"
}
