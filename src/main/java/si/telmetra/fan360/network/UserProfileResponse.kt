/*
 * Wraps a "Status" string together with the UserProfile it carries, and can be parcelled as a
 * whole.
 */
package si.telmetra.fan360.network

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class UserProfileResponse(
        @Json(name = "Status") val status: String,
        @Json(name = "UserProfile") val userProfile: UserProfile) : Parcelable
