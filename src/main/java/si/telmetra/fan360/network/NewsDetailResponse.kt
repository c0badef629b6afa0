/*
 * Pairs a status string with one NewsItem read from the "News" key, and is Parcelable for passing
 * between Android components.
 */
package si.telmetra.fan360.network

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class NewsDetailResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "News") val news: NewsItem
) : Parcelable
