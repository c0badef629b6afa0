/*
 * Wraps a status text and one MatchItem, read from JSON and passed between Android components as a
 * Parcelable.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchBasicResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "Match") val match: MatchItem
): Parcelable {
    /**
     * Reads the status first and then lets MatchItem's creator read the rest, so this order must
     * match writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, MatchItem.CREATOR.createFromParcel(parcel))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        // MatchItem writes its own fields inline, right after the status.
        match.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MatchBasicResponse> {
        override fun createFromParcel(parcel: Parcel): MatchBasicResponse {
            return MatchBasicResponse(parcel)
        }

        override fun newArray(size: Int): Array<MatchBasicResponse?> {
            return arrayOfNulls(size)
        }
    }
}
