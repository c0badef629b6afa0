/*
 * Converts between UserProfileResponse and a JSON object with the keys Status and UserProfile,
 * passing each value to an adapter taken from the given Moshi. Reading matches keys against a
 * prebuilt option list, skips any other key, and requires both values to be present and non-null.
 * Writing always emits both keys, in that order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UserProfileResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UserProfileResponse>() {
    /**
     * selectName returns the index in this list, so the when branches 0 and 1 depend on this
     * order. Matching is exact, so a key like "status" counts as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "UserProfile")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "status")
    private val userProfileAdapter: JsonAdapter<UserProfile> = moshi.adapter(UserProfile::class.java, emptySet(), "userProfile")
    override fun fromJson(reader: JsonReader): UserProfileResponse {
        var status: String? = null
        var userProfile: UserProfile? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means the name is not in options. The name and its whole value, even a nested
            // object, are skipped. A repeated key overwrites the earlier value.
            when (reader.selectName(this.options)) {
                0 -> {
                    status = this.stringAdapter.fromJson(reader)
                    if (status == null) {
                        throw JsonDataException("Non-null value 'status' was null at " + reader.path)
                    }
                }
                1 -> {
                    userProfile = this.userProfileAdapter.fromJson(reader)
                    if (userProfile == null) {
                        throw JsonDataException("Non-null value 'userProfile' was null at " + reader.path)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks run after the whole object is read, so a key's position does not matter.
        // For example, {"Status":"OK"} gets past the first check and fails on userProfile.
        if (status == null) {
            throw JsonDataException("Required property 'status' missing at " + reader.path)
        } else if (userProfile == null) {
            throw JsonDataException("Required property 'userProfile' missing at " + reader.path)
        } else {
            return UserProfileResponse(status, userProfile)
        }
    }

    override fun toJson(writer: JsonWriter, value: UserProfileResponse?) {
        if (value == null) {
            // A null value is rejected rather than written as JSON null. nullSafe() wraps this
            // adapter to write null instead.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("Status")
            this.stringAdapter.toJson(writer, value.status)
            writer.name("UserProfile")
            this.userProfileAdapter.toJson(writer, value.userProfile)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserProfileResponse)"
    }
}
