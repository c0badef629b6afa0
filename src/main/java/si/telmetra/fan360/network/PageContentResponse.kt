/*
 * Holds a status string and a page content string taken from the JSON keys Status and PageContent,
 * and passes them between Android components as a Parcel. Both are written as strings and read
 * back in the same order; createFromParcel fails through !! if either string reads back as null.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageContentResponse (
    @Json(name = "Status") val status: String,
    @Json(name = "PageContent") val content: String
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageContentResponse> {
        override fun createFromParcel(parcel: Parcel): PageContentResponse {
            return PageContentResponse(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PageContentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
