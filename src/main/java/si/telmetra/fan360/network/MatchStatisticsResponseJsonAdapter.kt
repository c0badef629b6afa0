/*
 * Converts MatchStatisticsResponse to and from a JSON object with the keys Status, HomeStat and
 * AwayStat. fromJson accepts the keys in any order and skips unknown ones. All three keys must be
 * present and non-null before the response is built. toJson writes the three keys back in a fixed
 * order, and both statistics objects go through the same adapter.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MatchStatisticsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MatchStatisticsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "HomeStat", "AwayStat")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        kotlin.collections.emptySet(), "status")
    /**
     * One MatchStatsData adapter handles both HomeStat and AwayStat, because both values have the
     * same type.
     */
    private val matchStatsDataAdapter: JsonAdapter<MatchStatsData> =
        moshi.adapter(MatchStatsData::class.java, kotlin.collections.emptySet(), "homeStats")

    override fun fromJson(reader: JsonReader) = reader.run {
        var status: String? = null
        var homeStats: MatchStatsData? = null
        var awayStats: MatchStatsData? = null
        beginObject()
        while (hasNext()) {
            when (selectName(options)) {
                0 -> status = stringAdapter.fromJson(this) ?: throw JsonDataException(
                    "Non-null value 'status' was null at $path")
                // A JSON null for HomeStat or AwayStat throws as soon as it is read, before the
                // rest of the object is consumed.
                1 -> homeStats = matchStatsDataAdapter.fromJson(this) ?: throw JsonDataException(
                        "Non-null value 'homeStats' was null at $path")
                2 -> awayStats = matchStatsDataAdapter.fromJson(this) ?: throw JsonDataException(
                        "Non-null value 'awayStats' was null at $path")
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        // At this point the object is closed, so any value still null had no key. For example, an
        // object with only Status and HomeStat fails on awayStats.
        MatchStatisticsResponse(
            status = status ?: throw JsonDataException("Required property 'status' missing at $path"),
            homeStats = homeStats ?: throw JsonDataException("Required property 'homeStats' missing at $path"),
            awayStats = awayStats ?: throw JsonDataException("Required property 'awayStats' missing at $path")
        )
    }

    /**
     * A null response is rejected; wrap the adapter with nullSafe to write nulls.
     */
    override fun toJson(writer: JsonWriter, value: MatchStatisticsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            beginObject()
            name("Status")
            stringAdapter.toJson(writer, value.status)
            name("HomeStat")
            matchStatsDataAdapter.toJson(writer, value.homeStats)
            name("AwayStat")
            matchStatsDataAdapter.toJson(writer, value.awayStats)
            endObject()
        }
    }

    override fun toString(): String = "GeneratedJsonAdapter(MatchStatisticsResponse)"
}
