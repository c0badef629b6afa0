/*
 * Models one tweet read from capitalised JSON keys: ID, URL and DatetimeData are required, while
 * text, image, profile details and language may be null. Only date is a var, so callers can
 * replace it after parsing.
 */
package si.telmetra.fan360.network

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class TweetItem(
    @Json(name = "ID") val tweetId: Long,
    @Json(name = "URL") val url: String,
    @Json(name = "DatetimeData") var date: String,
    @Json(name = "Text") val text: String?,
    @Json(name = "Image") val image: String?,
    @Json(name = "ProfileID") val profileId: Long?,
    @Json(name = "ProfileName") val profileName: String?,
    @Json(name = "ProfileLink") val profileLink: String?,
    @Json(name = "ProfileImage") val profileImage: String?,
    @Json(name = "Lang") val language: String?
) : Parcelable
