/*
 * Holds the selected players as strings, which Moshi reads and writes under the JSON key
 * SelectedPlayers.
 */
package si.telmetra.fan360.ui.onboarding.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SavePlayersBody(@Json(name = "SelectedPlayers") val selectedPlayers: List<String> ): Serializable
