/*
 * Reads and writes SaveTeamsBody as a JSON object carrying one SelectedTeams string array, passing
 * the array to a Moshi list-of-strings adapter. When reading, it checks each name, stores the
 * SelectedTeams list and discards any other field. When writing, it emits just that key.
 */
package si.telmetra.fan360.ui.onboarding.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SaveTeamsBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SaveTeamsBody>() {
    /**
     * Matching goes by index: 0 means SelectedTeams and -1 means an unrecognised name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("SelectedTeams")
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "selectedTeams")

    override fun fromJson(reader: JsonReader): SaveTeamsBody? {
        var selectedTeams: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null list is rejected, and if the key appears twice the last one wins.
                0 -> selectedTeams = listOfStringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'selectedTeams' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing SelectedTeams key throws, but [] yields an empty list.
        return SaveTeamsBody(
                selectedTeams = selectedTeams ?: throw JsonDataException("Required property 'selectedTeams' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: SaveTeamsBody?) {
        // Writing null throws unless the adapter is wrapped with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("SelectedTeams")
        listOfStringAdapter.toJson(writer, value.selectedTeams)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("SaveTeamsBody").append(')')
    }
}
