package si.telmetra.fan360.network

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * The JSON key "Status" maps to status; the generated adapter reads and writes it under
 * "Status", not under the property name.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class RelatedNewsResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "News") val news: List<NewsItem>
) : Parcelable
