/*
 * Carries the server's reply to a saved prediction: a status plus home, draw and away counts and
 * percentages, read from capitalized JSON keys and parcelable for passing between Android
 * components.
 */
package si.telmetra.fan360.network

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class SavePredictionResponse(
    @Json(name = "Status") val status: String,
    @Json(name = "PredictHome") val predictHome: Int,
    @Json(name = "PredictDraw") val predictDraw: Int,
    @Json(name = "PredictAway") val predictAway: Int,
    @Json(name = "PercentHome") val percentHome: Int,
    @Json(name = "PercentDraw") val percentDraw: Int,
    @Json(name = "PercentAway") val percentAway: Int
) : Parcelable
