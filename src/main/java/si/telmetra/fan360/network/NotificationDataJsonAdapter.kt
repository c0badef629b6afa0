/*
 * Converts NotificationData to and from a JSON object with seven Boolean keys. fromJson collects
 * each value in a nullable local, skips unknown keys, and builds the object only after the closing
 * brace, failing if any key was absent or held null. toJson writes all seven keys in a fixed order
 * and rejects a null value. A single Boolean adapter taken from the given Moshi instance reads and
 * writes every field.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NotificationData>() {
    /**
     * selectName returns the index of the matched name in this list, so the when branches in
     * fromJson follow this order; for example "RedCards" is index 3 and fills redCards.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Goals", "Fouls", "Substitutions",
            "RedCards", "YellowCards", "News", "MatchStatus")

    /**
     * Shared by all seven fields; "goals" only labels Moshi's lookup errors and does not choose
     * the JSON key.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "goals")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("NotificationData").append(')') }

    override fun fromJson(reader: JsonReader): NotificationData {
        // Locals stay null until their key is seen, which tells a missing key apart from false; a
        // repeated key overwrites the earlier value.
        var goals: Boolean? = null
        var fouls: Boolean? = null
        var substitutions: Boolean? = null
        var redCards: Boolean? = null
        var yellowCards: Boolean? = null
        var news: Boolean? = null
        var matchStatus: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null fails at once with the reader's path in the message, instead of
                // counting as a missing key.
                0 -> goals = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'goals' was null at ${reader.path}")

                1 -> fouls = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'fouls' was null at ${reader.path}")

                2 -> substitutions = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'substitutions' was null at ${
                        reader.path}")

                3 -> redCards = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'redCards' was null at ${reader.path}")

                4 -> yellowCards = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'yellowCards' was null at ${
                        reader.path}")

                5 -> news = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'news' was null at ${reader.path}")

                6 -> matchStatus = this.booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'matchStatus' was null at ${
                        reader.path}")

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, nested objects or arrays included, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A local still null here means its key never appeared; for example {"Goals":true} fails
        // on fouls, the first one checked after goals.
        return NotificationData(
            goals = goals ?: throw JsonDataException("Required property 'goals' missing at ${reader.path}"),
            fouls = fouls ?: throw JsonDataException("Required property 'fouls' missing at ${reader.path}"),
            substitutions = substitutions ?: throw JsonDataException("Required property 'substitutions' missing at ${reader.path}"),
            redCards = redCards ?: throw JsonDataException("Required property 'redCards' missing at ${reader.path}"),
            yellowCards = yellowCards ?: throw JsonDataException("Required property 'yellowCards' missing at ${reader.path}"),
            news = news ?: throw JsonDataException("Required property 'news' missing at ${reader.path}"),
            matchStatus = matchStatus ?: throw JsonDataException("Required property 'matchStatus' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Goals")
        this.booleanAdapter.toJson(writer, value.goals)
        writer.name("Fouls")
        this.booleanAdapter.toJson(writer, value.fouls)
        writer.name("Substitutions")
        this.booleanAdapter.toJson(writer, value.substitutions)
        writer.name("RedCards")
        this.booleanAdapter.toJson(writer, value.redCards)
        writer.name("YellowCards")
        this.booleanAdapter.toJson(writer, value.yellowCards)
        writer.name("News")
        this.booleanAdapter.toJson(writer, value.news)
        writer.name("MatchStatus")
        this.booleanAdapter.toJson(writer, value.matchStatus)
        writer.endObject()
    }
}
