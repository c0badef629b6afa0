/*
 * Converts NotificationSetting to and from a JSON object with keys ID and Checked, using String
 * and Boolean adapters from the given Moshi instance. fromJson keeps each value in a nullable
 * local until the object closes, skipping unknown keys and failing on a null value or a missing
 * key; toJson writes both keys and rejects a null value.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationSettingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationSetting>() {
    /**
     * selectName returns 0 for ID and 1 for Checked, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ID", "Checked")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "checked")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("NotificationSetting").append(')') }

    override fun fromJson(reader: JsonReader): NotificationSetting {
        var id: String? = null
        var checked: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'id' was null at ${reader.path}")

                1 -> checked = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'checked' was null at ${reader.path}")

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example {"ID":"a"} with no Checked key fails here on checked, while {"ID":null} has
        // already failed inside the loop.
        return NotificationSetting(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            checked = checked ?: throw JsonDataException("Required property 'checked' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationSetting?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ID")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("Checked")
        this.booleanAdapter.toJson(writer, value.checked)
        writer.endObject()
    }
}
