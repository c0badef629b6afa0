/*
 * Holds one page of match listings: a status, the total result count, match items and tournaments,
 * read from capitalised JSON keys and passed between Android components as a Parcelable.
 */
package si.telmetra.fan360.network

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class MatchesResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "TotalResults") val totalResults: Int,
    @Json(name = "Matches") val matches: List<MatchItem>,
    @Json(name = "Tournaments") val tournaments: List<Tournament>
) : Parcelable
