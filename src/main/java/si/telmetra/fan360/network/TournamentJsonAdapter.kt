/*
 * Reads and writes Tournament JSON through Moshi, mapping the six keys in options to the model's
 * properties. Every property is required and non-null. fromJson throws JsonDataException when a
 * key carries null, as soon as that key is read, or when a key never appears, once the object has
 * closed. toJson writes the same six keys in a fixed order. The Int, String and Boolean delegates
 * come from the Moshi instance at construction, and one String adapter serves all four string
 * properties.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TournamentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Tournament>() {
    /**
     * The when branches below match these names by index, 0 for ID through 5 for Displays, so
     * adding or reordering a name means renumbering them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ID",
            "SportRadarTournamentID", "Name", "Image", "Category", "Displays")

    /**
     * Int::class.java is the primitive int class, so this delegate reads a JSON number and itself
     * rejects a JSON null.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "sportRadarTournamentId")

    /**
     * Boolean::class.java is the primitive boolean class, so only true or false is accepted for
     * Displays.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "displays")

    override fun fromJson(reader: JsonReader): Tournament {
        // The locals start as null so that a property not yet seen can be told apart from one that
        // was read; each is checked once the object closes.
        var id: Int? = null
        var sportRadarTournamentId: String? = null
        var name: String? = null
        var image: String? = null
        var category: String? = null
        var displays: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key simply overwrites the earlier value. A present null throws with
                // the reader path, for example $.ID.
                0 -> id = intAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'id' was null at ${reader.path}")
                1 -> sportRadarTournamentId = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'sportRadarTournamentId' was null at ${reader.path}")
                2 -> name = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'name' was null at ${reader.path}")
                3 -> image = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'image' was null at ${reader.path}")
                4 -> category = stringAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'category' was null at ${reader.path}")
                5 -> displays = booleanAdapter.fromJson(reader) ?: throw
                        JsonDataException("Non-null value 'displays' was null at ${reader.path}")
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // The elvis checks run in argument order, so {"ID":3,"Name":"Cup"} passes the loop but
        // throws here for sportRadarTournamentId, the first absent property.
        return Tournament(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            sportRadarTournamentId = sportRadarTournamentId ?: throw
            JsonDataException("Required property 'sportRadarTournamentId' missing at ${reader.path}"),
            name = name ?: throw
            JsonDataException("Required property 'name' missing at ${reader.path}"),
            image = image ?: throw
            JsonDataException("Required property 'image' missing at ${reader.path}"),
            category = category ?: throw
            JsonDataException("Required property 'category' missing at ${reader.path}"),
            displays = displays ?: throw
            JsonDataException("Required property 'displays' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Tournament?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Key names and order mirror options, so anything written here reads back through fromJson
        // into an equal Tournament.
        writer.beginObject()
        writer.name("ID")
        intAdapter.toJson(writer, value.id)
        writer.name("SportRadarTournamentID")
        stringAdapter.toJson(writer, value.sportRadarTournamentId)
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Image")
        stringAdapter.toJson(writer, value.image)
        writer.name("Category")
        stringAdapter.toJson(writer, value.category)
        writer.name("Displays")
        booleanAdapter.toJson(writer, value.displays)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Tournament)"
}
