/*
 * Converts between JSON objects with capitalized keys and SavePredictionResponse for Moshi.
 * fromJson reads keys in any order into nullable locals, skips unknown keys, and then builds the
 * response. It throws JsonDataException if any of the seven keys is missing or holds null. toJson
 * writes all seven keys in a fixed order. Both directions share the string and int adapters taken
 * from the Moshi instance at construction.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SavePredictionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<SavePredictionResponse>() {
    /**
     * selectName returns a name's position in this list, so the when branches 0 to 6 below must
     * keep the same order; for example "PercentDraw" yields 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "PredictHome",
            "PredictDraw", "PredictAway", "PercentHome", "PercentDraw", "PercentAway")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "status")

    /**
     * This single Int adapter serves all six numeric fields when reading and writing.
     */
    private val intAdapter: JsonAdapter<Int> =
		    moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "predictHome")

    override fun fromJson(reader: JsonReader): SavePredictionResponse {
        // Each local starts as null so that a key absent from the JSON can be detected after the
        // loop; if a key appears twice, the later value overwrites the earlier one.
        var status: String? = null
        var predictHome: Int? = null
        var predictDraw: Int? = null
        var predictAway: Int? = null
        var percentHome: Int? = null
        var percentDraw: Int? = null
        var percentAway: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options, or one whose case differs such as "status", yields -1.
            when (reader.selectName(options)) {
                0 -> status = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                1 -> predictHome = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'predictHome' was null at ${reader.path}")
                2 -> predictDraw = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'predictDraw' was null at ${reader.path}")
                3 -> predictAway = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'predictAway' was null at ${reader.path}")
                4 -> percentHome = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'percentHome' was null at ${reader.path}")
                5 -> percentDraw = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'percentDraw' was null at ${reader.path}")
                6 -> percentAway = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'percentAway' was null at ${reader.path}")
                -1 -> {
                    // Both the name and its value must be consumed, or the next hasNext/selectName
                    // would land on the unread value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Construction fails on the first absent property in parameter order; for example, JSON
        // lacking only "PercentAway" throws "Required property 'percentAway' missing".
        return SavePredictionResponse(
                status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
                predictHome = predictHome ?: throw JsonDataException("Required property 'predictHome' missing at ${reader.path}"),
                predictDraw = predictDraw ?: throw JsonDataException("Required property 'predictDraw' missing at ${reader.path}"),
                predictAway = predictAway ?: throw JsonDataException("Required property 'predictAway' missing at ${reader.path}"),
                percentHome = percentHome ?: throw JsonDataException("Required property 'percentHome' missing at ${reader.path}"),
                percentDraw = percentDraw ?: throw JsonDataException("Required property 'percentDraw' missing at ${reader.path}"),
                percentAway = percentAway ?: throw JsonDataException("Required property 'percentAway' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: SavePredictionResponse?) {
        // A null response is never written as JSON null here; callers that need that must wrap
        // this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in the same order that options lists them, each with the same
        // capitalization that fromJson accepts.
        writer.beginObject()
        writer.name("Status")
        stringAdapter.toJson(writer, value.status)
        writer.name("PredictHome")
        intAdapter.toJson(writer, value.predictHome)
        writer.name("PredictDraw")
        intAdapter.toJson(writer, value.predictDraw)
        writer.name("PredictAway")
        intAdapter.toJson(writer, value.predictAway)
        writer.name("PercentHome")
        intAdapter.toJson(writer, value.percentHome)
        writer.name("PercentDraw")
        intAdapter.toJson(writer, value.percentDraw)
        writer.name("PercentAway")
        intAdapter.toJson(writer, value.percentAway)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SavePredictionResponse)"
    }
}
