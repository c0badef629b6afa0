/*
 * Pairs a time value with an event text, read from JSON and passed between Android components as a
 * Parcelable.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LiveTickerItem(
    @Json(name = "Time") val time: Int,
    @Json(name = "Event") val event: String
): Parcelable {
    /**
     * Reads time and then event, matching the write order; the non-null assertion holds because
     * writeToParcel always writes a non-null event.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(time)
        parcel.writeString(event)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveTickerItem> {
        override fun createFromParcel(parcel: Parcel): LiveTickerItem {
            return LiveTickerItem(parcel)
        }

        override fun newArray(size: Int): Array<LiveTickerItem?> {
            return arrayOfNulls(size)
        }
    }
}
