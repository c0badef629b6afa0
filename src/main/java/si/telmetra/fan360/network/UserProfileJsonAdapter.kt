/*
 * Reads a UserProfile from a JSON object and writes one back out. Reading loops over the object's
 * keys and stores each value in its own nullable local. Only after the object closes does it build
 * the profile, so a missing key is caught there. Writing puts out all ten keys in a fixed order.
 * The constructor fetches the delegate adapters once from the Moshi instance, and both directions
 * reuse them.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserProfileJsonAdapter(moshi: Moshi) : JsonAdapter<UserProfile>() {
    /**
     * selectName returns a key's position in this list, and the when branches 0 to 9 in fromJson
     * match that order, so changing either one means changing the other.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Email",
            "Username",
            "Firstname",
            "Lastname",
            "HasPassword",
            "Picture",
            "LoginType",
            "Points",
            "DisplayAds",
            "Notifications")
    /**
     * One String adapter serves all five non-null string fields: email, username, firstName,
     * lastName and loginType. The third argument only names the property for Moshi's messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "email")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "hasPassword")
    /**
     * picture gets its own adapter because it is the one property where a JSON null is kept as
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "picture")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "points")
    private val notificationDataAdapter: JsonAdapter<NotificationData> = moshi.adapter(NotificationData::class.java,
            emptySet(), "notifications")

    /**
     * If a key appears twice, the later value replaces the earlier one. A null in a non-null field
     * throws at once with the reader path, while a missing key only fails at construction.
     */
    override fun fromJson(reader: JsonReader): UserProfile {
        var email: String? = null
        var username: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var hasPassword: Boolean? = null
        var picture: String? = null
        var loginType: String? = null
        var points: Int? = null
        var displayAds: Boolean? = null
        var notifications: NotificationData? = null

        // The input must be a JSON object, and beginObject and endObject have to pair up so the
        // reader stays in step with any enclosing JSON.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName does not consume a name it fails to match, so the name is skipped
                    // first and then its value. Unknown keys are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    email = stringAdapter.fromJson(
                            reader) ?: throw JsonDataException(
                            "Non-null value 'email' was null at ${reader.path}")
                }
                1 -> {
                    username = stringAdapter.fromJson(
                            reader) ?: throw JsonDataException(
                            "Non-null value 'username' was null at ${reader.path}")
                }
                2 -> {
                    firstName = stringAdapter.fromJson(
                            reader) ?: throw JsonDataException(
                            "Non-null value 'firstName' was null at ${reader.path}")
                }
                3 -> {
                    lastName = stringAdapter.fromJson(
                            reader) ?: throw JsonDataException(
                            "Non-null value 'lastName' was null at ${reader.path}")
                }
                4 -> {
                    hasPassword = booleanAdapter.fromJson(
                            reader) ?: throw JsonDataException(
                            "Non-null value 'hasPassword' was null at ${reader.path}")
                }
                // A JSON null and an absent key both leave picture as null without an error.
                5 -> {
                    picture = nullableStringAdapter.fromJson(
                            reader)
                }
                6 -> {
                    loginType = stringAdapter.fromJson(
                            reader) ?: throw JsonDataException(
                            "Non-null value 'loginType' was null at ${reader.path}")
                }
                7 -> {
                    points = intAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'points' was null at ${reader.path}")
                }
                8 -> {
                    displayAds = booleanAdapter.fromJson(
                            reader) ?: throw JsonDataException(
                            "Non-null value 'displayAds' was null at ${reader.path}")
                }
                9 -> {
                    notifications = notificationDataAdapter.fromJson(
                            reader) ?: throw JsonDataException(
                            "Non-null value 'notifications' was null at ${reader.path}")
                }
            }
        }
        reader.endObject()
        // The missing-key checks run in argument order. For example, {"Email":"a","Username":"b"}
        // fails with "Required property 'firstName' missing", because firstName is the first unset
        // required property.
        return UserProfile(email
                               ?: throw JsonDataException("Required property 'email' missing at ${reader.path}"),
                           username
                               ?: throw JsonDataException("Required property 'username' missing at ${reader.path}"),
                           firstName
                               ?: throw JsonDataException("Required property 'firstName' missing at ${reader.path}"),
                           lastName
                               ?: throw JsonDataException("Required property 'lastName' missing at ${reader.path}"),
                           hasPassword
                               ?: throw JsonDataException("Required property 'hasPassword' missing at ${reader.path}"),
                           picture,
                           loginType
                               ?: throw JsonDataException("Required property 'loginType' missing at ${reader.path}"),
                           points
                               ?: throw JsonDataException("Required property 'points' missing at ${reader.path}"),
                           displayAds
                               ?: throw JsonDataException("Required property 'displayAds' missing at ${reader.path}"),
                           notifications
                               ?: throw JsonDataException("Required property 'notifications' missing at ${reader.path}")
        )
    }

    /**
     * A null value throws here, so a caller that needs to write null must wrap the adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: UserProfile?) {
        if (value == null) {
            throw NullPointerException(
                    "value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written with the same capitalized names and in the same order as the
        // options list, so output from this method can be read back by fromJson.
        writer.beginObject()
        writer.name("Email")
        stringAdapter.toJson(writer, value.email)
        writer.name("Username")
        stringAdapter.toJson(writer, value.username)
        writer.name("Firstname")
        stringAdapter.toJson(writer, value.firstName)
        writer.name("Lastname")
        stringAdapter.toJson(writer, value.lastName)
        writer.name("HasPassword")
        booleanAdapter.toJson(writer, value.hasPassword)
        writer.name("Picture")
        nullableStringAdapter.toJson(writer, value.picture)
        writer.name("LoginType")
        stringAdapter.toJson(writer, value.loginType)
        writer.name("Points")
        intAdapter.toJson(writer, value.points)
        writer.name("DisplayAds")
        booleanAdapter.toJson(writer, value.displayAds)

        // The nested NotificationData object is written by its own adapter, which comes from the
        // same Moshi instance.
        writer.name("Notifications")
        notificationDataAdapter.toJson(writer, value.notifications)

        writer.endObject()
    }

    /**
     * This label is what shows up when the adapter is printed, for example in debug output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(UserProfile)"
}
