/*
 * Models a news response with a status, a total count and a list of NewsItem; it is read from JSON
 * through Moshi keys Status, TotalResults and News and can be flattened into an Android Parcel.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NewsResponse(

	@Json(name="Status")
	val status: String,

	@Json(name="TotalResults")
	val totalResults: Int,

	@Json(name="News")
	val news: List<NewsItem>
) : Parcelable {
	companion object CREATOR : Parcelable.Creator<NewsResponse> {
		override fun createFromParcel(parcel: Parcel): NewsResponse? {
			val status = parcel.readString()!!
			val totalResults = parcel.readInt()
			// Fields are read in exactly the order writeToParcel writes them (status, total, item
			// count, then each item), and the stored count sets how many NewsItem records are read
			// back.
			val newsCount = parcel.readInt()
			val newsItems = mutableListOf<NewsItem>()
			for (i in 0 until newsCount) {
				newsItems.add(NewsItem.CREATOR.createFromParcel(parcel)!!)
			}
			return NewsResponse(
				status,
				totalResults,
				newsItems
			)
		}
		override fun newArray(size: Int): Array<NewsResponse?> {
			return  arrayOfNulls(size)
		}
	}

	override fun describeContents(): Int {
		return 0
	}
	override fun writeToParcel(dest: Parcel, flags: Int) {
		with(dest) {
			writeString(status)
			writeInt(totalResults)
			writeInt(news.size)
			news.forEach {
				it.writeToParcel(dest, 0)
			}
		}
	}
}
