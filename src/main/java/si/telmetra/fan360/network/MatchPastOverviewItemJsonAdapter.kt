/*
 * Reads and writes MatchPastOverviewItem as a JSON object with the capitalised keys Name1, Name2,
 * Side, IconType, Minute and HeaderName. fromJson walks the object key by key, matches each name
 * against options, and hands the value to the shared string adapter, the nullable string adapter
 * or the TimelineEventType adapter. It builds the item only after the object is closed. toJson
 * writes the same six keys in a fixed order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import si.telmetra.fan360.ui.matches.models.overview.TimelineEventType

class MatchPastOverviewItemJsonAdapter(moshi: Moshi) : JsonAdapter<MatchPastOverviewItem>() {
    /**
     * selectName returns the position of a key in this list, so the when branches in fromJson must
     * follow the same order. A new key must be appended here and given a matching branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Name1", "Name2", "Side", "IconType", "Minute", "HeaderName")

    /**
     * One non-null string adapter serves name1, side, iconType and minute. name2 uses the nullable
     * adapter because it may be null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        kotlin.collections.emptySet(), "name1")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, kotlin.collections.emptySet(), "name2")

    private val nullableTimelineEventTypeAdapter: JsonAdapter<TimelineEventType?> =
        moshi.adapter(TimelineEventType::class.java, kotlin.collections.emptySet(), "headerName")

    override fun fromJson(reader: JsonReader) = reader.run {
        // Each local starts as null, so after the loop a null means the key never appeared. If a
        // key repeats, the later value wins.
        var name1: String? = null
        var name2: String? = null
        var side: String? = null
        var iconType: String? = null
        var minute: String? = null
        var headerName: TimelineEventType? = null
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                // An explicit JSON null in a required field fails here at once. An absent key
                // fails only after the whole object has been read.
                0 -> name1 = stringAdapter.fromJson(this) ?: throw JsonDataException(
                    "Non-null value 'name1' was null at $path")
                1 -> name2 = nullableStringAdapter.fromJson(this)
                2 -> side = stringAdapter.fromJson(this) ?: throw JsonDataException(
                    "Non-null value 'side' was null at $path")
                3 -> iconType = stringAdapter.fromJson(this) ?: throw JsonDataException(
                    "Non-null value 'iconType' was null at $path")
                4 -> minute = stringAdapter.fromJson(this) ?: throw JsonDataException(
                    "Non-null value 'minute' was null at $path")
                // An explicit null and a missing HeaderName both leave headerName null, and
                // neither raises an error.
                5 -> headerName = nullableTimelineEventTypeAdapter.fromJson(this)
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        MatchPastOverviewItem(
            name1 = name1 ?: throw JsonDataException("Required property 'name1' missing at $path"),
            name2 = name2,
            side = side ?: throw JsonDataException("Required property 'side' missing at $path"),
            iconType = iconType ?: throw JsonDataException("Required property 'iconType' missing at $path"),
            minute = minute ?: throw JsonDataException("Required property 'minute' missing at $path"),
            headerName = headerName
        )
    }

    /**
     * Writing needs a non-null item, so callers that may pass null must use the nullSafe wrapper.
     */
    override fun toJson(writer: JsonWriter, value: MatchPastOverviewItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("Name1")
            stringAdapter.toJson(writer, value.name1)
            name("Name2")
            nullableStringAdapter.toJson(writer, value.name2)
            name("Side")
            stringAdapter.toJson(writer, value.side)
            name("IconType")
            stringAdapter.toJson(writer, value.iconType)
            name("Minute")
            stringAdapter.toJson(writer, value.minute)
            name("HeaderName")
            nullableTimelineEventTypeAdapter.toJson(writer, value.headerName)
            endObject()
        }
    }

    override fun toString(): String = "GeneratedJsonAdapter(MatchPastOverviewItem)"
}
