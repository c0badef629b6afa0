/*
 * Converts SaveTournamentsBody to and from JSON. Reading walks the object's keys, keeps only
 * SelectedTournaments and skips the rest, and writing emits that one key. Both directions pass the
 * list itself to a List<Int> adapter that is built once.
 */
package si.telmetra.fan360.ui.matches.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.io.IOException

class SaveTournamentsBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SaveTournamentsBody>() {
    /**
     * Index 0 matches SelectedTournaments, and selectName returns -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("SelectedTournaments")

    /**
     * Int::class.javaObjectType gives java.lang.Integer, because generic list elements must be
     * boxed.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter<List<Int>>(
        Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(),
        "selectedTournaments"
    )

    override fun toString(): String = "GeneratedJsonAdapter(SaveTournamentsBody)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SaveTournamentsBody {
        var selectedTournaments: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the key appears twice, it is read again and the later value replaces the
                // earlier one.
                0 -> selectedTournaments = listOfIntAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'selectedTournaments' was null at ${reader.path}")
                -1 -> {
                    // Unknown property: skip both its name and value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key is absent, this throws instead of building an object with no list.
        return SaveTournamentsBody(
            selectedTournaments ?: throw JsonDataException("Required property 'selectedTournaments' missing at ${reader.path}")
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SaveTournamentsBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("SelectedTournaments")
        listOfIntAdapter.toJson(writer, value.selectedTournaments)
        writer.endObject()
    }
}
