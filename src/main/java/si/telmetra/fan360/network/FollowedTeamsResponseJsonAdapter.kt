/*
 * Maps FollowedTeamsResponse to and from a JSON object with "Status" and "Teams" keys. The status
 * goes through a String adapter, and the teams array goes through a List<FollowedTeam> adapter
 * looked up from the same Moshi instance. Keys may come in any order and unknown keys are skipped.
 * A null or missing value throws JsonDataException.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FollowedTeamsResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<FollowedTeamsResponse>() {

  /**
   * "Status" is index 0 and "Teams" is index 1; the branches in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Status", "Teams")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "status")

  /**
   * Each element of the array is decoded by whatever FollowedTeam adapter Moshi resolves for that
   * type.
   */
  private val listOfTeamAdapter: JsonAdapter<List<FollowedTeam>> =
      moshi.adapter<List<FollowedTeam>>(Types.newParameterizedType(List::class.java,
      FollowedTeam::class.java), emptySet(), "teams")

  override fun fromJson(reader: JsonReader): FollowedTeamsResponse {
    var status: String? = null
    var teams: List<FollowedTeam>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'status' was null at ${reader.path}")
        }
        1 -> {
          // An empty array gives an empty list and passes; only JSON null throws here.
          teams = listOfTeamAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'teams' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Discards an unrecognised key together with its value so the next hasNext and
          // selectName see a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both fields are checked after endObject; if both are missing, only the 'status' error is
    // raised because it is evaluated first.
    return FollowedTeamsResponse(
        status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
        teams = teams ?: throw JsonDataException("Required property 'teams' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: FollowedTeamsResponse?) {
    // A null response throws rather than emitting JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Status")
    stringAdapter.toJson(writer, value.status)
    writer.name("Teams")
    listOfTeamAdapter.toJson(writer, value.teams)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FollowedTeamsResponse)"
}
