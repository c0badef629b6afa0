/*
 * Holds one user's account profile as read from JSON with capitalized keys, and can be passed
 * between Android components as a Parcelable. Only picture may be null.
 */
package si.telmetra.fan360.network

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

/**
 * With generateAdapter set, Moshi uses UserProfileJsonAdapter for this class, so renaming a key
 * here must also be changed in that adapter.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class UserProfile(@Json(name = "Email") val email: String,
                       @Json(name = "Username") val username: String,
                       @Json(name = "Firstname") val firstName: String,
                       @Json(name = "Lastname") val lastName: String,
                       @Json(name = "HasPassword") val hasPassword: Boolean,
                       @Json(name = "Picture") val picture: String?,
                       @Json(name = "LoginType") val loginType: String,
                       @Json(name = "Points") val points: Int,
                       @Json(name = "DisplayAds") val displayAds: Boolean,
                       @Json(name = "Notifications") val notifications: NotificationData) : Parcelable
