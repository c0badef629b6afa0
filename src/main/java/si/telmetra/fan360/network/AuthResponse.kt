/*
 * Carries an auth reply's Status and Token strings, mapped from JSON by Moshi and parcelable on
 * Android.
 */
package si.telmetra.fan360.network

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class AuthResponse(@Json(name = "Status") val status: String,
        @Json(name = "Token") val token: String) : Parcelable
