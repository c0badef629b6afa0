/*
 * Maps FollowedTeam to and from a JSON object with "ID" and "TeamTitle" keys. fromJson collects
 * both strings in any order, skips unknown keys, and throws JsonDataException on a null or missing
 * value. toJson always writes "ID" before "TeamTitle".
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FollowedTeamJsonAdapter(moshi: Moshi) : JsonAdapter<FollowedTeam>() {

    /**
     * Index 0 ("ID") fills id and index 1 ("TeamTitle") fills title, as the when branches below
     * expect.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ID", "TeamTitle")

    /**
     * One String adapter serves both fields; the "id" argument only labels the lookup.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "id"
    )

    override fun fromJson(reader: JsonReader): FollowedTeam {
        var id: String? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present key with a JSON null fails here at once, while an absent key fails
                    // only after the object closes.
                    id = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                      "Non-null value 'id' was null at ${reader.path}"
                    )
                }
                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                      "Non-null value 'title' was null at ${reader.path}"
                    )
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the name and its whole value, including nested objects or arrays, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"ID":"7"}, id is set, title stays null, and this throws "Required property 'title'
        // missing".
        return FollowedTeam(
            id = id ?: throw JsonDataException("Required property 'id' missing at ${reader.path}"),
            title = title ?: throw JsonDataException("Required property 'title' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: FollowedTeam?) {
        // Null input throws rather than writing JSON null; use nullSafe() when null must be
        // allowed.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ID")
        stringAdapter.toJson(writer, value.id)
        writer.name("TeamTitle")
        stringAdapter.toJson(writer, value.title)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FollowedTeam)"
}
