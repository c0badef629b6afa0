/*
 * Holds the status and highlight list parsed from a highlights reply, and flattens itself into a
 * Parcel so it can be carried between Android components and rebuilt by CREATOR.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HighlightsResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "Highlights") val highlights: List<Highlight>
) : Parcelable {
    // Highlights are stored as a count followed by each highlight's own parcel data.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        List(parcel.readInt()) { Highlight.CREATOR.createFromParcel(parcel) }
    )

    /**
     * Values must be written in the same order the Parcel constructor reads them: status, then
     * size, then the items. Changing one side alone misreads every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeInt(highlights.size)
        for (highlight in highlights) {
            highlight.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HighlightsResponse> {
        override fun createFromParcel(parcel: Parcel): HighlightsResponse {
            return HighlightsResponse(parcel)
        }

        override fun newArray(size: Int): Array<HighlightsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
