/*
 * Holds a plain API reply's single Status string, parsed by Moshi and parcelable.
 */
package si.telmetra.fan360.network

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class DefaultResponse(@Json(name = "Status") val status: String) : Parcelable
