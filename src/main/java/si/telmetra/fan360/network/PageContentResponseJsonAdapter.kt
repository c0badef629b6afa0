/*
 * Reads and writes a PageContentResponse as a JSON object keyed "Status" and "PageContent", using
 * one Moshi String adapter for both values. fromJson gathers the two strings into locals and
 * builds the response only after the object closes, while toJson writes the same keys in a fixed
 * order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class PageContentResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PageContentResponse>() {

    /**
     * The position in this list is what selectName returns: "Status" is 0 and "PageContent" is 1,
     * so reordering the list means changing the when branches to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Status",
        "PageContent"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "status"
    )

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PageContentResponse {

        var status: String? = null
        var content: String? = null

        reader.beginObject()

        while (reader.hasNext()) {

            // For {"Status":"OK","PageContent":"x","Extra":5} the keys map to 0, 1 and -1. A
            // repeated key overwrites the earlier value.
            when (reader.selectName(options)) {

                0 -> {
                    status = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'status' was null at ${reader.path}"
                        )
                }

                1 -> {
                    content = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException(
                            "Non-null value 'content' was null at ${reader.path}"
                        )
                }

                -1 -> {
                    // On -1 the name is still unread, so the name and its value are both skipped
                    // to reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // This check runs after endObject, so a key that never appeared fails here. An explicit
        // JSON null has already failed inside the loop.
        return PageContentResponse(
            status = status
                ?: throw JsonDataException(
                    "Required property 'status' missing at ${reader.path}"
                ),

            content = content
                ?: throw JsonDataException(
                    "Required property 'content' missing at ${reader.path}"
                )
        )
    }

    @Throws(IOException::class)
    override fun toJson(
        writer: JsonWriter,
        value: PageContentResponse?
    ) {

        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("Status")
        stringAdapter.toJson(writer, value.status)

        writer.name("PageContent")
        stringAdapter.toJson(writer, value.content)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PageContentResponse)"
}
