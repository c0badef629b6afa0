/*
 * Holds the status string and the TweetItem list read from "Status" and "Tweets", and can travel
 * in an Android Parcel. writeToParcel writes the status, the list size and then each item, and the
 * Parcel constructor reads them back in that same order.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TweetsResponse(@Json(name="Status") val status: String, @Json(name="Tweets") val tweets: List<TweetItem>) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        mutableListOf<TweetItem>().apply {
            // The count written first decides how many items are read back; if the write and read
            // orders drift apart, later reads get the wrong data.
            repeat(parcel.readInt()) { add(parcel.readParcelable<TweetItem>(TweetItem::class.java.classLoader) as TweetItem) }
        })

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(status)
            writeInt(tweets.count())
            tweets.forEach { writeParcelable(it, 0) }
        }
    }

    companion object CREATOR : Parcelable.Creator<TweetsResponse> {
        override fun createFromParcel(parcel: Parcel): TweetsResponse {
            return TweetsResponse(parcel)
        }

        override fun newArray(size: Int): Array<TweetsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
