/*
 * Holds the notification switches, language and timezone that make up a user profile save body.
 * Every field is nullable and defaults to null, so a body can be built with only some values set.
 * @Json maps each property to its capitalized wire name, and Serializable lets the body travel in
 * an Intent or Bundle.
 */
package si.telmetra.fan360.ui.settings.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * With generateAdapter = true, Moshi looks up this class's adapter by the name
 * SaveUserProfileBodyJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class SaveUserProfileBody(
    @Json(name = "NotificationGoals") val notificationGoals: Boolean? = null,
    @Json(name = "NotificationFouls") val notificationFouls: Boolean? = null,
    @Json(name = "NotificationSubstitutions") val notificationSubstitutions: Boolean? = null,
    @Json(name = "NotificationRedCards") val notificationRedCards: Boolean? = null,
    @Json(name = "NotificationYellowCards") val notificationYellowCards: Boolean? = null,
    @Json(name = "NotificationNews") val notificationNews: Boolean? = null,
    @Json(name = "NotificationMatchStatus") val notificationMatchStatus: Boolean? = null,
    @Json(name = "Language") val language: String? = null,
    @Json(name = "Timezone") val timezone: String? = null
) : Serializable
