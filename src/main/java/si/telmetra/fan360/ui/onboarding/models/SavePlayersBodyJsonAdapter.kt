/*
 * Converts SavePlayersBody to and from a JSON object whose only known field is the SelectedPlayers
 * string array. The list itself is handled by a Moshi list-of-strings adapter. fromJson walks
 * every name in the object, keeps the SelectedPlayers value and skips the rest, while toJson
 * writes that single field.
 */
package si.telmetra.fan360.ui.onboarding.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SavePlayersBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SavePlayersBody>() {
    /**
     * selectName returns 0 when a name matches SelectedPlayers and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("SelectedPlayers")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "selectedPlayers")

    override fun fromJson(reader: JsonReader): SavePlayersBody? {
        var selectedPlayers: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws, and a repeated key replaces the earlier list.
                0 -> selectedPlayers = listOfStringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'selectedPlayers' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, parsing throws; an empty array is still accepted.
        return SavePlayersBody(
                selectedPlayers = selectedPlayers ?: throw JsonDataException("Required property 'selectedPlayers' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: SavePlayersBody?) {
        // A null value is refused, so a caller that needs null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("SelectedPlayers")
        listOfStringAdapter.toJson(writer, value.selectedPlayers)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SavePlayersBody").append(')')
    }
}
