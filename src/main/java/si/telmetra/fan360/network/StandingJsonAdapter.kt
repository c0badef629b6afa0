/*
 * Converts one standings row between a JSON object and a Standing, using Moshi's streaming reader
 * and writer. fromJson reads each key, maps it to a position in options, and lets one of three
 * child adapters parse the value. It then checks that every required field was seen before it
 * builds the Standing. toJson writes all fourteen keys in a fixed order, using the same
 * capitalised names that fromJson accepts, so its output reads back through fromJson. The order of
 * names in options must stay in step with the numbered branches in fromJson.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StandingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Standing>() {
    /**
     * selectName returns a name's index in this list, so 0 is TeamName and 13 is Change.
     * Reordering or inserting a name shifts the meaning of every branch in fromJson. Keys must
     * match these spellings exactly, including case.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("TeamName",
            "Group", "Badge", "Rank", "CurrentOutcome", "Played", "Win", "Draw", "Loss",
            "GoalsFor", "GoalsAgainst", "GoalDiff", "Points", "Change")

    /**
     * Shared by TeamName and Badge. This adapter can still return null, so fromJson turns a null
     * result for either field into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "teamName")

    /**
     * Shared by Group and CurrentOutcome. A JSON null or a missing key leaves either field null in
     * the Standing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "group")

    /**
     * Shared by all twelve integer fields, from Rank through Change.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "rank")

    /**
     * Each local starts as null, meaning "not seen yet". If a key appears twice, the later value
     * overwrites the earlier one. For example, {"Rank":1,"Rank":3} leaves rank at 3.
     */
    override fun fromJson(reader: JsonReader): Standing {
        var teamName: String? = null
        var group: String? = null
        var badge: String? = null
        var rank: Int? = null
        var currentOutcome: String? = null
        var played: Int? = null
        var win: Int? = null
        var draw: Int? = null
        var loss: Int? = null
        var goalsFor: Int? = null
        var goalsAgainst: Int? = null
        var goalDiff: Int? = null
        var points: Int? = null
        var change: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes the key when it is in options and returns -1 for any other key.
            when (reader.selectName(options)) {
                // A JSON null here fails at once and reports the reader's path. This is separate
                // from the "missing" error raised after the loop when the key never appears.
                0 -> teamName = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'teamName' was null at ${reader.path}")
                // Group takes no null check, so {"Group":null} and a missing key give the same
                // result.
                1 -> group = nullableStringAdapter.fromJson(reader)
                2 -> badge = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'badge' was null at ${reader.path}")
                // A JSON null for any integer field fails right here, in the same way as for
                // teamName.
                3 -> rank = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'rank' was null at ${reader.path}")
                4 -> currentOutcome = nullableStringAdapter.fromJson(reader)
                5 -> played = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'played' was null at ${reader.path}")
                6 -> win = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'win' was null at ${reader.path}")
                7 -> draw = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'draw' was null at ${reader.path}")
                8 -> loss = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'loss' was null at ${reader.path}")
                9 -> goalsFor = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'goalsFor' was null at ${reader.path}")
                10 -> goalsAgainst = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'goalsAgainst' was null at ${reader.path}")
                11 -> goalDiff = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'goalDiff' was null at ${reader.path}")
                12 -> points = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'points' was null at ${reader.path}")
                13 -> change = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'change' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed. skipName only consumes the key, and without skipValue
                    // the next pass of the loop would try to read the unknown value as a key.
                    reader.skipValue()
                }
            }
        }
        // All required-field checks run only after the whole object has been consumed.
        reader.endObject()
        // The checks run in this fixed order, so when several fields are missing only the first
        // one is reported. For example, an object with neither Badge nor Points reports 'badge'.
        if (teamName == null) {
            throw JsonDataException("Required property 'teamName' missing at ${reader.path}")
        }
        if (badge == null) {
            throw JsonDataException("Required property 'badge' missing at ${reader.path}")
        }
        if (rank == null) {
            throw JsonDataException("Required property 'rank' missing at ${reader.path}")
        }
        if (played == null) {
            throw JsonDataException("Required property 'played' missing at ${reader.path}")
        }
        if (win == null) {
            throw JsonDataException("Required property 'win' missing at ${reader.path}")
        }
        if (draw == null) {
            throw JsonDataException("Required property 'draw' missing at ${reader.path}")
        }
        if (loss == null) {
            throw JsonDataException("Required property 'loss' missing at ${reader.path}")
        }
        if (goalsFor == null) {
            throw JsonDataException("Required property 'goalsFor' missing at ${reader.path}")
        }
        if (goalsAgainst == null) {
            throw JsonDataException("Required property 'goalsAgainst' missing at ${reader.path}")
        }
        if (goalDiff == null) {
            throw JsonDataException("Required property 'goalDiff' missing at ${reader.path}")
        }
        if (points == null) {
            throw JsonDataException("Required property 'points' missing at ${reader.path}")
        }
        if (change == null) {
            throw JsonDataException("Required property 'change' missing at ${reader.path}")
        }
        // After the checks above, Kotlin smart casts let the nullable locals pass as the non-null
        // constructor arguments. group and currentOutcome may still be null here.
        return Standing(
            teamName = teamName,
            group = group,
            badge = badge,
            rank = rank,
            currentOutcome = currentOutcome,
            played = played,
            win = win,
            draw = draw,
            loss = loss,
            goalsFor = goalsFor,
            goalsAgainst = goalsAgainst,
            goalDiff = goalDiff,
            points = points,
            change = change
        )
    }

    /**
     * Writes every field, including a null Group or CurrentOutcome. Whether those null pairs
     * actually appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: Standing?) {
        // A null Standing is rejected outright. Wrapping this adapter with nullSafe() writes JSON
        // null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("TeamName")
        stringAdapter.toJson(writer, value.teamName)
        writer.name("Group")
        nullableStringAdapter.toJson(writer, value.group)
        writer.name("Badge")
        stringAdapter.toJson(writer, value.badge)
        writer.name("Rank")
        intAdapter.toJson(writer, value.rank)
        writer.name("CurrentOutcome")
        nullableStringAdapter.toJson(writer, value.currentOutcome)
        writer.name("Played")
        intAdapter.toJson(writer, value.played)
        writer.name("Win")
        intAdapter.toJson(writer, value.win)
        writer.name("Draw")
        intAdapter.toJson(writer, value.draw)
        writer.name("Loss")
        intAdapter.toJson(writer, value.loss)
        writer.name("GoalsFor")
        intAdapter.toJson(writer, value.goalsFor)
        writer.name("GoalsAgainst")
        intAdapter.toJson(writer, value.goalsAgainst)
        writer.name("GoalDiff")
        intAdapter.toJson(writer, value.goalDiff)
        writer.name("Points")
        intAdapter.toJson(writer, value.points)
        writer.name("Change")
        intAdapter.toJson(writer, value.change)
        writer.endObject()
    }

    /**
     * Gives a fixed label for this adapter when it is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Standing)"
}
