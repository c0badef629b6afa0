/*
 * Carries a tournament's status, name, image and standings, mapped from capitalised JSON keys, and
 * is Parcelable so it can travel between Android components.
 */
package si.telmetra.fan360.network

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class TournamentResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "Name") val name: String,
    @Json(name = "Image") val image: String,
    @Json(name = "Standings") val standings: StandingsData
) : Parcelable
