/*
 * Converts between NewsItem and JSON news objects whose keys are capitalized names such as
 * "NewsID", "Body", "URL" and "ThumbImage". fromJson walks the object's keys and matches each one
 * by its index in the options table. It stores each value in a local nullable slot, then builds
 * NewsItem after the object is closed, failing with JsonDataException for any required property
 * that was absent or null. toJson writes the same sixteen keys back in the same order. Both
 * directions share delegate adapters that are resolved once from the supplied Moshi when the
 * adapter is constructed.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class NewsItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<NewsItem>() {

    /**
     * A key's position in this list is the number matched by the when branches in fromJson, so
     * inserting or reordering a key shifts every branch after it; keys must match exactly, so
     * "newsid" would come back as -1 and be skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "NewsID",
        "Title",
        "Date",
        "Time",
        "Body",
        "URL",
        "Authors",
        "ThumbImage",
        "Image",
        "Videos",
        "SourceTitle",
        "Tags",
        "TagList",
        "FavoritePlayer",
        "FavoriteTeam",
        "DisplayAd"
    )

    /**
     * Each delegate is looked up once per adapter instance and reused for every read and write;
     * the non-null ones back required properties and the nullable ones back optional ones.
     */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "newsItemId"
    )
    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "imageUrl"
    )
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(),
        "videos"
    )
    /**
     * Boxed Boolean so that FavoritePlayer and FavoriteTeam can stay null when absent or sent as
     * null, unlike the primitive booleanAdapter below, which backs the required DisplayAd flag.
     */
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(
        Boolean::class.javaObjectType,
        emptySet(),
        "favoritePlayer"
    )
    private val booleanAdapter = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "displayAd"
    )

    override fun fromJson(reader: JsonReader): NewsItem {
        // Every slot starts as null, so after the loop a null in a required slot means that key
        // never appeared in the object.
        var newsItemId: String? = null
        var title: String? = null
        var date: String? = null
        var time: String? = null
        var content: String? = null
        var link: String? = null
        var authors: String? = null
        var thumbImageUrl: String? = null
        var imageUrl: String? = null
        var videos: List<String>? = null
        var sourceTitle: String? = null
        var tags: List<String>? = null
        var tagList: String? = null
        var favoritePlayer: Boolean? = null
        var favoriteTeam: Boolean? = null
        var displayAd: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matched key's index or -1; if a key appears twice, the later
            // value overwrites the earlier one.
            when (reader.selectName(options)) {
                // Required keys reject an explicit JSON null as soon as it is read, while Image,
                // Videos, Tags, TagList, FavoritePlayer and FavoriteTeam simply keep null.
                0 -> newsItemId = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'newsItemId' was null at ${reader.path}")
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'title' was null at ${reader.path}")
                2 -> date = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'date' was null at ${reader.path}")
                3 -> time = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
                4 -> content = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'content' was null at ${reader.path}")
                5 -> link = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'link' was null at ${reader.path}")
                6 -> authors = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'authors' was null at ${reader.path}")
                7 -> thumbImageUrl = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'thumbImageUrl' was null at ${reader.path}")
                8 -> imageUrl = nullableStringAdapter.fromJson(reader)
                9 -> videos = nullableListOfStringAdapter.fromJson(reader)
                10 -> sourceTitle = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'sourceTitle' was null at ${reader.path}")
                // "Tags" is read as an array of strings and "TagList" as a single string; they are
                // separate properties.
                11 -> tags = nullableListOfStringAdapter.fromJson(reader)
                12 -> tagList = nullableStringAdapter.fromJson(reader)
                13 -> favoritePlayer = nullableBooleanAdapter.fromJson(reader)
                14 -> favoriteTeam = nullableBooleanAdapter.fromJson(reader)
                15 -> displayAd = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'displayAd' was null at ${reader.path}")
                -1 -> {
                    // The unknown key and its whole value, including any nested object or array,
                    // are consumed so that the reader stays positioned at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing required keys are detected only here, after the whole object has been consumed;
        // for example, an object complete except for "SourceTitle" fails with "Required property
        // 'sourceTitle' missing".
        reader.endObject()
        // Optional properties whose keys never appeared are passed to the constructor as null.
        return NewsItem(
            newsItemId = newsItemId
                ?: throw JsonDataException("Required property 'newsItemId' missing at ${reader.path}"),
            title = title
                ?: throw JsonDataException("Required property 'title' missing at ${reader.path}"),
            date = date
                ?: throw JsonDataException("Required property 'date' missing at ${reader.path}"),
            time = time
                ?: throw JsonDataException("Required property 'time' missing at ${reader.path}"),
            content = content
                ?: throw JsonDataException("Required property 'content' missing at ${reader.path}"),
            link = link
                ?: throw JsonDataException("Required property 'link' missing at ${reader.path}"),
            authors = authors
                ?: throw JsonDataException("Required property 'authors' missing at ${reader.path}"),
            thumbImageUrl = thumbImageUrl
                ?: throw JsonDataException("Required property 'thumbImageUrl' missing at ${reader.path}"),
            imageUrl = imageUrl,
            videos = videos,
            sourceTitle = sourceTitle
                ?: throw JsonDataException("Required property 'sourceTitle' missing at ${reader.path}"),
            tags = tags,
            tagList = tagList,
            favoritePlayer = favoritePlayer,
            favoriteTeam = favoriteTeam,
            displayAd = displayAd
                ?: throw JsonDataException("Required property 'displayAd' missing at ${reader.path}")
        )
    }

    /**
     * Passing null throws instead of writing a JSON null; callers that need nullable output wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: NewsItem?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written with the same spelling and in the same order as options, so output from
        // toJson parses back through fromJson into equal field values; for null optional fields,
        // the writer's serializeNulls setting decides whether a null is emitted or the key is
        // dropped.
        writer.beginObject()
        writer.name("NewsID")
        stringAdapter.toJson(writer, value.newsItemId)
        writer.name("Title")
        stringAdapter.toJson(writer, value.title)
        writer.name("Date")
        stringAdapter.toJson(writer, value.date)
        writer.name("Time")
        stringAdapter.toJson(writer, value.time)
        writer.name("Body")
        stringAdapter.toJson(writer, value.content)
        writer.name("URL")
        stringAdapter.toJson(writer, value.link)
        writer.name("Authors")
        stringAdapter.toJson(writer, value.authors)
        writer.name("ThumbImage")
        stringAdapter.toJson(writer, value.thumbImageUrl)
        writer.name("Image")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("Videos")
        nullableListOfStringAdapter.toJson(writer, value.videos)
        writer.name("SourceTitle")
        stringAdapter.toJson(writer, value.sourceTitle)
        writer.name("Tags")
        nullableListOfStringAdapter.toJson(writer, value.tags)
        writer.name("TagList")
        nullableStringAdapter.toJson(writer, value.tagList)
        writer.name("FavoritePlayer")
        nullableBooleanAdapter.toJson(writer, value.favoritePlayer)
        writer.name("FavoriteTeam")
        nullableBooleanAdapter.toJson(writer, value.favoriteTeam)
        writer.name("DisplayAd")
        booleanAdapter.toJson(writer, value.displayAd)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NewsItem)"
}
