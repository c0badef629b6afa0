/*
 * Reads and writes SaveUserProfileBody as JSON with Moshi, using the capitalized wire names.
 * fromJson accepts fields in any order: it matches each name against a prebuilt options table,
 * whose index picks the target variable, and skips unknown names. toJson writes all nine names in
 * a fixed order. Both directions hand each value to one of two shared nullable adapters taken from
 * the Moshi instance: one for Boolean, one for String.
 */
package si.telmetra.fan360.ui.settings.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SaveUserProfileBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SaveUserProfileBody>(){

    /**
     * The order here fixes the indexes 0 to 8 that selectName returns, so any reordering must also
     * change the matching branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "NotificationGoals",
        "NotificationFouls",
        "NotificationSubstitutions",
        "NotificationRedCards",
        "NotificationYellowCards",
        "NotificationNews",
        "NotificationMatchStatus",
        "Language",
        "Timezone"
    )

    /**
     * One adapter serves all seven Boolean fields. Asking for the boxed Boolean type lets a JSON
     * null come back as null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(),
        "notificationGoals"
    )

    /**
     * Shared by the Language and Timezone fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "language")

    /**
     * Fields absent from the input stay null. For example, {"Language":"en","Extra":1} gives
     * language "en" with every other field null, and Extra is skipped.
     */
    override fun fromJson(reader: JsonReader): SaveUserProfileBody? {
        var _reader = reader
        var notificationGoals: Boolean? = null
        var notificationFouls: Boolean? = null
        var notificationSubstitutions: Boolean? = null
        var notificationRedCards: Boolean? = null
        var notificationYellowCards: Boolean? = null
        var notificationNews: Boolean? = null
        var notificationMatchStatus: Boolean? = null
        var language: String? = null
        var timezone: String? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            // selectName returns the matching index in options, or -1 for a name not listed there.
            when (_reader.selectName(options)) {
                // If a name appears twice, the later value overwrites the earlier one.
                0 -> notificationGoals = nullableBooleanAdapter.fromJson(_reader)
                1 -> notificationFouls = nullableBooleanAdapter.fromJson(_reader)
                2 -> notificationSubstitutions = nullableBooleanAdapter.fromJson(_reader)
                3 -> notificationRedCards = nullableBooleanAdapter.fromJson(_reader)
                4 -> notificationYellowCards = nullableBooleanAdapter.fromJson(_reader)
                5 -> notificationNews = nullableBooleanAdapter.fromJson(_reader)
                6 -> notificationMatchStatus = nullableBooleanAdapter.fromJson(_reader)
                7 -> language = nullableStringAdapter.fromJson(_reader)
                8 -> timezone = nullableStringAdapter.fromJson(_reader)
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // Every constructor parameter is nullable, so an empty object {} still yields a body with
        // all fields null.
        return SaveUserProfileBody(
                notificationGoals = notificationGoals,
        notificationFouls = notificationFouls,
        notificationSubstitutions = notificationSubstitutions,
        notificationRedCards = notificationRedCards,
        notificationYellowCards = notificationYellowCards,
        notificationNews = notificationNews,
        notificationMatchStatus = notificationMatchStatus,
        language = language,
        timezone = timezone
        )
    }

    /**
     * Each field's name is always written. Whether a null value then appears as null or is dropped
     * with its name depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: SaveUserProfileBody?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("NotificationGoals")
        nullableBooleanAdapter.toJson(writer, value_.notificationGoals)
        writer.name("NotificationFouls")
        nullableBooleanAdapter.toJson(writer, value_.notificationFouls)
        writer.name("NotificationSubstitutions")
        nullableBooleanAdapter.toJson(writer, value_.notificationSubstitutions)
        writer.name("NotificationRedCards")
        nullableBooleanAdapter.toJson(writer, value_.notificationRedCards)
        writer.name("NotificationYellowCards")
        nullableBooleanAdapter.toJson(writer, value_.notificationYellowCards)
        writer.name("NotificationNews")
        nullableBooleanAdapter.toJson(writer, value_.notificationNews)
        writer.name("NotificationMatchStatus")
        nullableBooleanAdapter.toJson(writer, value_.notificationMatchStatus)
        writer.name("Language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("Timezone")
        nullableStringAdapter.toJson(writer, value_.timezone)
        writer.endObject()
    }

    /**
     * Gives the adapter a readable name in debug output.
     */
    override fun toString(): String {
        val sb = StringBuilder(39)
        sb.append("GeneratedJsonAdapter(").append("SaveUserProfileBody").append(')')
        return sb.toString()
    }
}
