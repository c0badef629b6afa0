package si.telmetra.fan360.ui.settings.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Request body for saving the user profile. Every field is nullable, so a body may carry only the
 * settings being changed. The JSON keys are PascalCase and differ from the Kotlin property names.
 */
@JsonClass(generateAdapter = true)
data class SaveUserProfileBody(
    @Json(name = "NotificationGoals") val notificationGoals: Boolean?,
    @Json(name = "NotificationFouls") val notificationFouls: Boolean?,
    @Json(name = "NotificationSubstitutions") val notificationSubstitutions: Boolean?,
    @Json(name = "NotificationRedCards") val notificationRedCards: Boolean?,
    @Json(name = "NotificationYellowCards") val notificationYellowCards: Boolean?,
    @Json(name = "NotificationNews") val notificationNews: Boolean?,
    @Json(name = "NotificationMatchStatus") val notificationMatchStatus: Boolean?,
    @Json(name = "Language") val language: String?,
    @Json(name = "Timezone") val timezone: String?
) : Serializable
