/*
 * Converts a ticker entry between JSON and LiveTickerItem using the Time and Event keys. fromJson
 * collects both values while scanning the object and builds the item once the object closes.
 * toJson writes the two keys in the same order. Both values are required, and unknown keys are
 * skipped.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
class LiveTickerItemJsonAdapter(moshi: Moshi) : JsonAdapter<LiveTickerItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Time", "Event")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "time")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "event")

    override fun fromJson(reader: JsonReader): LiveTickerItem {
        // time is held as Int? so that a missing key can be told apart from a real zero value.
        var time: Int? = null
        var event: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> time = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
                1 -> event = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'event' was null at ${reader.path}")
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing Time or Event fails here, after the whole object has been read; for example,
        // {"Time": 12, "Event": "Goal"} yields LiveTickerItem(12, "Goal").
        return LiveTickerItem(
                time = time ?: throw JsonDataException("Required property 'time' missing at ${reader.path}"),
                event = event ?: throw JsonDataException("Required property 'event' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: LiveTickerItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Time")
        intAdapter.toJson(writer, value.time)
        writer.name("Event")
        stringAdapter.toJson(writer, value.event)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LiveTickerItem)"
}
