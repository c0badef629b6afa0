/*
 * Holds the selected teams as strings, which Moshi reads and writes under the JSON key
 * SelectedTeams.
 */
package si.telmetra.fan360.ui.onboarding.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SaveTeamsBody(@Json(name = "SelectedTeams") val selectedTeams: List<String> ): Serializable
