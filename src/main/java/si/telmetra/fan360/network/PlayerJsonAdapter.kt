/*
 * Converts a Player to and from a JSON object whose eighteen string values sit under keys such as
 * "ID", "PlayerID" and "Status". fromJson walks the object once and matches each key against an
 * option table by index. It stores each string in a nullable local and, only after the object
 * closes, checks that all eighteen arrived before calling the Player constructor. toJson writes
 * the same keys in the same order from a non-null Player. One String adapter taken from the
 * supplied Moshi instance handles every value in both directions.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class PlayerJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Player>() {

    /**
     * Each name's position is the index that selectName returns and the when below branches on:
     * "ID" is 0, "Name" is 3, "DateSigned" is 9 and "Status" is 17. Inserting a name shifts every
     * later index, so the branches must move with it. Names match exactly, so a key sent as "id"
     * counts as unknown, is skipped, and then fails the required check for recordId.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ID",
        "PlayerID",
        "TeamID",
        "Name",
        "TeamName",
        "Nationality",
        "DateBorn",
        "BirthLocation",
        "Gender",
        "DateSigned",
        "Signing",
        "Height",
        "Weight",
        "Description",
        "Image",
        "ImageSmall",
        "Top20",
        "Status"
    )

    /**
     * Shared by all eighteen properties for both reading and writing. It returns null for a JSON
     * null, which each branch below turns into an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "recordId"
    )

    /**
     * Either returns a Player with all eighteen fields set or throws. It never returns null or a
     * partly filled Player.
     */
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Player {

        // Each local starts as null, meaning "not seen yet". The constructor call at the end
        // relies on this to tell a missing key from a present one.
        var recordId: String? = null
        var playerId: String? = null
        var teamId: String? = null
        var name: String? = null
        var teamName: String? = null
        var nationality: String? = null
        var dateBorn: String? = null
        var birthLocation: String? = null
        var gender: String? = null
        var dateSigned: String? = null
        var signing: String? = null
        var height: String? = null
        var weight: String? = null
        var description: String? = null
        var image: String? = null
        var imageSmall: String? = null
        var top20: String? = null
        var status: String? = null

        // beginObject throws if the next value is not a JSON object, for example when the payload
        // is an array.
        reader.beginObject()

        // Keys may arrive in any order. A key that appears twice keeps its last value, because
        // each branch simply reassigns its local.
        while (reader.hasNext()) {

            // selectName consumes a matched name and returns its index. For an unmatched name it
            // returns -1 and leaves the name unread.
            when (reader.selectName(options)) {

                // An explicit "ID": null stops parsing here, with the current path in the message,
                // instead of waiting for the required check after the loop.
                0 -> {
                    recordId = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'recordId' was null at ${reader.path}"
                        )
                }

                1 -> {
                    playerId = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'playerId' was null at ${reader.path}"
                        )
                }

                2 -> {
                    teamId = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'teamId' was null at ${reader.path}"
                        )
                }

                3 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'name' was null at ${reader.path}"
                        )
                }

                4 -> {
                    teamName = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'teamName' was null at ${reader.path}"
                        )
                }

                5 -> {
                    nationality = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'nationality' was null at ${reader.path}"
                        )
                }

                // The birth date stays the raw string from the JSON; no date parsing happens here.
                6 -> {
                    dateBorn = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'dateBorn' was null at ${reader.path}"
                        )
                }

                7 -> {
                    birthLocation = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'birthLocation' was null at ${reader.path}"
                        )
                }

                8 -> {
                    gender = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'gender' was null at ${reader.path}"
                        )
                }

                9 -> {
                    // The signing date is kept as text in the same way, so any format the server
                    // sends passes through unchanged.
                    dateSigned = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'dateSigned' was null at ${reader.path}"
                        )
                }

                10 -> {
                    signing = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'signing' was null at ${reader.path}"
                        )
                }

                11 -> {
                    // Height and Weight are also plain strings, so units or formatting reach the
                    // Player exactly as sent.
                    height = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'height' was null at ${reader.path}"
                        )
                }

                12 -> {
                    weight = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'weight' was null at ${reader.path}"
                        )
                }

                13 -> {
                    description = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'description' was null at ${reader.path}"
                        )
                }

                14 -> {
                    image = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'image' was null at ${reader.path}"
                        )
                }

                15 -> {
                    imageSmall = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'imageSmall' was null at ${reader.path}"
                        )
                }

                16 -> {
                    top20 = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'top20' was null at ${reader.path}"
                        )
                }

                17 -> {
                    status = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'status' was null at ${reader.path}"
                        )
                }

                -1 -> {
                    // Skipping both the unmatched name and its value, including any nested object
                    // or array, leaves the reader at the next key. Unknown keys therefore never
                    // cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // endObject is called before the required checks, so their messages report the path of the
        // whole player object rather than of a single property.
        reader.endObject()

        // The checks run in argument order, so when several keys are missing only the first is
        // reported. For example, an object holding only "Name" fails on recordId.
        return Player(
            recordId = recordId
                ?: throw JsonDataException(
                    "Required property 'recordId' missing at ${reader.path}"
                ),

            playerId = playerId
                ?: throw JsonDataException(
                    "Required property 'playerId' missing at ${reader.path}"
                ),

            teamId = teamId
                ?: throw JsonDataException(
                    "Required property 'teamId' missing at ${reader.path}"
                ),

            name = name
                ?: throw JsonDataException(
                    "Required property 'name' missing at ${reader.path}"
                ),

            teamName = teamName
                ?: throw JsonDataException(
                    "Required property 'teamName' missing at ${reader.path}"
                ),

            nationality = nationality
                ?: throw JsonDataException(
                    "Required property 'nationality' missing at ${reader.path}"
                ),

            dateBorn = dateBorn
                ?: throw JsonDataException(
                    "Required property 'dateBorn' missing at ${reader.path}"
                ),

            birthLocation = birthLocation
                ?: throw JsonDataException(
                    "Required property 'birthLocation' missing at ${reader.path}"
                ),

            gender = gender
                ?: throw JsonDataException(
                    "Required property 'gender' missing at ${reader.path}"
                ),

            dateSigned = dateSigned
                ?: throw JsonDataException(
                    "Required property 'dateSigned' missing at ${reader.path}"
                ),

            signing = signing
                ?: throw JsonDataException(
                    "Required property 'signing' missing at ${reader.path}"
                ),

            height = height
                ?: throw JsonDataException(
                    "Required property 'height' missing at ${reader.path}"
                ),

            weight = weight
                ?: throw JsonDataException(
                    "Required property 'weight' missing at ${reader.path}"
                ),

            description = description
                ?: throw JsonDataException(
                    "Required property 'description' missing at ${reader.path}"
                ),

            image = image
                ?: throw JsonDataException(
                    "Required property 'image' missing at ${reader.path}"
                ),

            imageSmall = imageSmall
                ?: throw JsonDataException(
                    "Required property 'imageSmall' missing at ${reader.path}"
                ),

            top20 = top20
                ?: throw JsonDataException(
                    "Required property 'top20' missing at ${reader.path}"
                ),

            status = status
                ?: throw JsonDataException(
                    "Required property 'status' missing at ${reader.path}"
                )
        )
    }

    @Throws(IOException::class)
    override fun toJson(
        writer: JsonWriter,
        value: Player?
    ) {

        // A null Player cannot be written as a JSON null here. The message names the nullSafe()
        // wrapper that handles that case.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written with the same spelling as the option table, so passing a value through
        // toJson and then fromJson restores every field.
        writer.beginObject()

        // Every value is a non-null String, so no key is ever left out or written as null.
        writer.name("ID")
        stringAdapter.toJson(writer, value.recordId)

        writer.name("PlayerID")
        stringAdapter.toJson(writer, value.playerId)

        writer.name("TeamID")
        stringAdapter.toJson(writer, value.teamId)

        writer.name("Name")
        stringAdapter.toJson(writer, value.name)

        writer.name("TeamName")
        stringAdapter.toJson(writer, value.teamName)

        writer.name("Nationality")
        stringAdapter.toJson(writer, value.nationality)

        writer.name("DateBorn")
        stringAdapter.toJson(writer, value.dateBorn)

        writer.name("BirthLocation")
        stringAdapter.toJson(writer, value.birthLocation)

        writer.name("Gender")
        stringAdapter.toJson(writer, value.gender)

        writer.name("DateSigned")
        stringAdapter.toJson(writer, value.dateSigned)

        writer.name("Signing")
        stringAdapter.toJson(writer, value.signing)

        writer.name("Height")
        stringAdapter.toJson(writer, value.height)

        writer.name("Weight")
        stringAdapter.toJson(writer, value.weight)

        writer.name("Description")
        stringAdapter.toJson(writer, value.description)

        writer.name("Image")
        stringAdapter.toJson(writer, value.image)

        writer.name("ImageSmall")
        stringAdapter.toJson(writer, value.imageSmall)

        writer.name("Top20")
        stringAdapter.toJson(writer, value.top20)

        writer.name("Status")
        stringAdapter.toJson(writer, value.status)

        // The output always has exactly eighteen keys. Unknown keys skipped by fromJson are not
        // kept, so they never come back out.
        writer.endObject()
    }

    /**
     * Returns a fixed label naming Player, which is what appears when this adapter is printed or
     * logged.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Player)"
}
