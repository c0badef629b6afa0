/*
 * Holds a list of tournament ids that Moshi reads and writes under the JSON key
 * SelectedTournaments.
 */
package si.telmetra.fan360.ui.matches.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.io.Serializable

@JsonClass(generateAdapter = true)
data class SaveTournamentsBody(
    @Json(name = "SelectedTournaments")
    val selectedTournaments: List<Int>
): Serializable
