/*
 * Maps one JSON object with capitalized keys such as "ID", "DatetimeData" and "Lang" to a
 * TweetItem and back, using Moshi's built-in long and string adapters for each field. fromJson
 * walks the object's keys once and keeps each recognized value in a local. It then checks the
 * three required values and passes all ten to the TweetItem constructor in a fixed order. toJson
 * writes the same ten keys in the same order, so reading and writing agree on names.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TweetItemJsonAdapter(moshi: Moshi) : JsonAdapter<TweetItem>() {
    /**
     * Position in this list is the index that selectName returns, so the when branches in fromJson
     * must follow this order; moving a name without renumbering its branch silently swaps fields.
     */
    private val options = JsonReader.Options.of("ID", "URL",
        "DatetimeData", "Text", "Image", "ProfileID", "ProfileName", "ProfileLink", "ProfileImage", "Lang")

    /**
     * The primitive long adapter serves the required ID, while the nullable variant below uses the
     * boxed type so that a JSON null becomes a Kotlin null.
     */
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "tweetId")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "url")
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "text")
    private val nullableLongAdapter = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "profileId")

    override fun fromJson(reader: JsonReader): TweetItem {
        var tweetId: Long? = null
        var url: String? = null
        var date: String? = null
        var text: String? = null
        var image: String? = null
        var profileId: Long? = null
        var profileName: String? = null
        var profileLink: String? = null
        var profileImage: String? = null
        var language: String? = null

        reader.beginObject()
        // A key that appears twice overwrites the earlier value, because each branch only
        // reassigns its local.
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // ID, URL and DatetimeData reject an explicit null at once, while the other seven
                // keys accept null or may be absent entirely.
                0 -> tweetId = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'tweetId' was null at " + reader.path)
                1 -> url = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'url' was null at " + reader.path)
                2 -> date = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'date' was null at " + reader.path)
                3 -> text = nullableStringAdapter.fromJson(reader)
                4 -> image = nullableStringAdapter.fromJson(reader)
                5 -> profileId = nullableLongAdapter.fromJson(reader)
                6 -> profileName = nullableStringAdapter.fromJson(reader)
                7 -> profileLink = nullableStringAdapter.fromJson(reader)
                8 -> profileImage = nullableStringAdapter.fromJson(reader)
                9 -> language = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader at the next key, so
                    // an extra key such as "Retweets": [1,2] is stepped over whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after the whole object is consumed, so {"ID":5,"URL":"u"} reads
        // to the end and then fails on the missing date.
        if (tweetId == null) {
            throw JsonDataException("Required property 'tweetId' missing at " + reader.path)
        }
        if (url == null) {
            throw JsonDataException("Required property 'url' missing at " + reader.path)
        }
        if (date == null) {
            throw JsonDataException("Required property 'date' missing at " + reader.path)
        }

        return TweetItem(tweetId, url, date, text, image, profileId, profileName, profileLink, profileImage, language)
    }

    override fun toJson(writer: JsonWriter, value: TweetItem?) {
        // To write a null TweetItem, callers must wrap this adapter with nullSafe(), which emits
        // JSON null instead of calling here.
        if(value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("ID")
        longAdapter.toJson(writer, value.tweetId)

        writer.name("URL")
        stringAdapter.toJson(writer, value.url)

        writer.name("DatetimeData")
        stringAdapter.toJson(writer, value.date)

        writer.name("Text")
        nullableStringAdapter.toJson(writer, value.text)

        writer.name("Image")
        nullableStringAdapter.toJson(writer, value.image)

        writer.name("ProfileID")
        nullableLongAdapter.toJson(writer, value.profileId)

        writer.name("ProfileName")
        nullableStringAdapter.toJson(writer, value.profileName)

        writer.name("ProfileLink")
        nullableStringAdapter.toJson(writer, value.profileLink)

        writer.name("ProfileImage")
        nullableStringAdapter.toJson(writer, value.profileImage)

        writer.name("Lang")
        nullableStringAdapter.toJson(writer, value.language)

        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(TweetItem)"
}
