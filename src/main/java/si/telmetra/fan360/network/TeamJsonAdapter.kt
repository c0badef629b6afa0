/*
 * Converts Team to and from JSON with Moshi's streaming reader and writer. fromJson matches each
 * key against the options table by index and reads every value through one shared String adapter
 * into a nullable local. It builds the Team only after the closing brace, so keys may come in any
 * order, and it throws JsonDataException when any of the sixteen keys is null or absent. toJson
 * writes all sixteen keys in one fixed order, using the same names that fromJson accepts, so its
 * output can be read back.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * The Moshi instance is used only during construction, to look up the String adapter.
 */
class TeamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Team>() {

    /**
     * selectName returns a key's position in this list, 0 to 15, or -1 when the key is not listed.
     * Each position matches one branch of the when in fromJson, so reordering or inserting a name
     * here means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ID",
        "TeamID",
        "LeagueID",
        "TeamTitle",
        "LeagueTitle",
        "Alternate",
        "FormedYear",
        "Manager",
        "Stadium",
        "StadiumImage",
        "Location",
        "Country",
        "Badge",
        "TeamJersey",
        "Top20",
        "Status"
    )

    /**
     * One String adapter serves all sixteen fields; the "recordId" argument only names a property
     * for Moshi's error reporting.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "recordId"
    )

    /**
     * Gives the adapter a readable label when it is printed or logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Team)"

    /**
     * Example: for {"ID":"7","Extra":[1,2],"TeamID":"3",...} with all sixteen keys present,
     * "Extra" gets -1 and is skipped, and the result is a Team whose recordId is "7". If "Status"
     * is missing, the build step throws "Required property 'status' missing". If "ID" is null, the
     * loop throws immediately. A repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): Team {
        // Each local starts as null, so a value that is still null after the loop means its key
        // never appeared.
        var recordId: String? = null
        var teamId: String? = null
        var leagueId: String? = null
        var teamTitle: String? = null
        var leagueTitle: String? = null
        var alternate: String? = null
        var formedYear: String? = null
        var manager: String? = null
        var stadium: String? = null
        var stadiumImage: String? = null
        var location: String? = null
        var country: String? = null
        var badge: String? = null
        var teamJersey: String? = null
        var top20: String? = null
        var status: String? = null

        return reader.run {
            // Fails with an exception unless the next token opens an object.
            beginObject()
            while (hasNext()) {
                // Each branch assigns its local through the shared adapter and throws as soon as a
                // key's value is JSON null, before the rest of the object is read.
                when (selectName(options)) {
                    // Recordid
                    0 -> recordId =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'recordId' was null at ${reader.path}"
                        )

                    // TeamID
                    1 -> teamId =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'teamId' was null at ${reader.path}"
                        )

                    // LeagueID
                    2 -> leagueId =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'leagueId' was null at ${reader.path}"
                        )

                    // TeamTitle
                    3 -> teamTitle =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'teamTitle' was null at ${reader.path}"
                        )

                    // Leaguetitle
                    4 -> leagueTitle =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'leagueTitle' was null at ${reader.path}"
                        )

                    // Alternate
                    5 -> alternate =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'alternate' was null at ${reader.path}"
                        )

                    // Year Formed
                    6 -> formedYear =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'formedYear' was null at ${reader.path}"
                        )

                    // Manager
                    7 -> manager =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'manager' was null at ${reader.path}"
                        )

                    // Stadium
                    8 -> stadium =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'stadium' was null at ${reader.path}"
                        )

                    // StadiumImage
                    9 -> stadiumImage =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'stadiumImage' was null at ${reader.path}"
                        )

                    // Location
                    10 -> location =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'location' was null at ${reader.path}"
                        )

                    // Country
                    11 -> country =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'country' was null at ${reader.path}"
                        )

                    // Badge
                    12 -> badge =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'badge' was null at ${reader.path}"
                        )

                    // TeamJersey
                    13 -> teamJersey =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'teamJersey' was null at ${reader.path}"
                        )

                    // Top20
                    14 -> top20 =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'top20' was null at ${reader.path}"
                        )

                    // Status
                    15 -> status =
                        stringAdapter.fromJson(this) ?: throw JsonDataException(
                            "Non-null value 'status' was null at ${reader.path}"
                        )
                    // Ignored properties
                    -1 -> {
                        // On -1, selectName has not consumed the name, so skipName must run first;
                        // skipValue then drops the value, including any nested arrays or objects.
                        skipName()
                        skipValue()
                    }

                }
            }
            // Consumes the closing brace, so the reader sits after this object when the method
            // returns, which matters when a list adapter reads several teams in a row.
            endObject()
            // The elvis checks run in constructor order, so when several keys are absent only the
            // first one in that order is reported.
            Team(
                recordId = recordId ?: throw JsonDataException("Required property 'recordId' missing at ${reader.path}"),
                teamId = teamId ?: throw JsonDataException("Required property 'teamId' missing at ${reader.path}"),
                leagueId = leagueId ?: throw JsonDataException("Required property 'leagueId' missing at ${reader.path}"),
                teamTitle = teamTitle
                    ?: throw JsonDataException("Required property 'teamTitle' missing at ${reader.path}"),
                leagueTitle = leagueTitle
                    ?: throw JsonDataException("Required property 'leagueTitle' missing at ${reader.path}"),
                alternate = alternate
                    ?: throw JsonDataException("Required property 'alternate' missing at ${reader.path}"),
                formedYear = formedYear
                    ?: throw JsonDataException("Required property 'formedYear' missing at ${reader.path}"),
                manager = manager
                    ?: throw JsonDataException("Required property 'manager' missing at ${reader.path}"),
                stadium = stadium
                    ?: throw JsonDataException("Required property 'stadium' missing at ${reader.path}"),
                stadiumImage = stadiumImage
                    ?: throw JsonDataException("Required property 'stadiumImage' missing at ${reader.path}"),
                location = location
                    ?: throw JsonDataException("Required property 'location' missing at ${reader.path}"),
                country = country
                    ?: throw JsonDataException("Required property 'country' missing at ${reader.path}"),
                badge = badge
                    ?: throw JsonDataException("Required property 'badge' missing at ${reader.path}"),
                teamJersey = teamJersey
                    ?: throw JsonDataException("Required property 'teamJersey' missing at ${reader.path}"),
                top20 = top20
                    ?: throw JsonDataException("Required property 'top20' missing at ${reader.path}"),
                status = status
                    ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
            )
        }
    }

    /**
     * A null Team is rejected rather than written as JSON null; callers that need null must wrap
     * the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Team?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            // Writes the keys in constructor order, whatever order the object was read in; each
            // value is non-null by Team's types, so each key is written with a JSON string value.
            beginObject()
            name("ID")
            stringAdapter.toJson(this, value.recordId)
            name("TeamID")
            stringAdapter.toJson(this, value.teamId)
            name("LeagueID")
            stringAdapter.toJson(this, value.leagueId)
            name("TeamTitle")
            stringAdapter.toJson(this, value.teamTitle)
            name("LeagueTitle")
            stringAdapter.toJson(this, value.leagueTitle)
            name("Alternate")
            stringAdapter.toJson(this, value.alternate)
            name("FormedYear")
            stringAdapter.toJson(this, value.formedYear)
            name("Manager")
            stringAdapter.toJson(this, value.manager)
            name("Stadium")
            stringAdapter.toJson(this, value.stadium)
            name("StadiumImage")
            stringAdapter.toJson(this, value.stadiumImage)
            name("Location")
            stringAdapter.toJson(this, value.location)
            name("Country")
            stringAdapter.toJson(this, value.country)
            name("Badge")
            stringAdapter.toJson(this, value.badge)
            name("TeamJersey")
            stringAdapter.toJson(this, value.teamJersey)
            name("Top20")
            stringAdapter.toJson(this, value.top20)
            name("Status")
            stringAdapter.toJson(this, value.status)
            endObject()
        }
    }
}
