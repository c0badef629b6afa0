package si.telmetra.fan360.network

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * Both fields are required; an empty Tournaments array is accepted and yields an empty list.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class TournamentsResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "Tournaments") val tournaments: List<Tournament>
) : Parcelable
