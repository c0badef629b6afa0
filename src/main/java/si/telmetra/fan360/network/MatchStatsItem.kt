package si.telmetra.fan360.network

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize
import si.telmetra.fan360.ui.matches.models.overview.MatchStatsType

/**
 * The JSON keys are capitalized while the properties are not, and its JSON adapter must use these
 * same keys. All five fields are non-null, so a payload that omits any of them fails to parse.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class MatchStatsItem(
    @Json(name = "ValueLeft") val valueLeft: String,
    @Json(name = "ValueRight") val valueRight: String,
    @Json(name = "Name") val name: MatchStatsType,
    @Json(name = "ProgressLeft") val progressLeft: Double,
    @Json(name = "ProgressRight") val progressRight: Double
) : Parcelable
