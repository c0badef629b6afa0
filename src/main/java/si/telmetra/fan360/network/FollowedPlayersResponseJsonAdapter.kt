/*
 * Converts between FollowedPlayersResponse and a JSON object with "Status" and "Players" keys,
 * using Moshi. fromJson reads keys in any order and matches them against the options table. It
 * hands each value to a String adapter or to a list adapter, both obtained from the same Moshi
 * instance at construction. Unknown keys are skipped, while null values and missing keys raise
 * JsonDataException. toJson writes both keys in a fixed order and rejects a null value.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FollowedPlayersResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<FollowedPlayersResponse>() {

  /**
   * The position of each name here is the index that the when branches in fromJson test: "Status"
   * is 0 and "Players" is 1, so reordering these strings would swap the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Status", "Players")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "status")

  /**
   * The parameterized List<FollowedPlayer> type lets Moshi supply an adapter that reads a JSON
   * array element by element.
   */
  private val listOfFollowedPlayerAdapter: JsonAdapter<List<FollowedPlayer>> =
      moshi.adapter<List<FollowedPlayer>>(Types.newParameterizedType(List::class.java,
      FollowedPlayer::class.java), emptySet(), "players")

  override fun fromJson(reader: JsonReader): FollowedPlayersResponse {
    var status: String? = null
    var players: List<FollowedPlayer>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for any name outside options, including a name that differs only in
      // case, such as "status".
      when (reader.selectName(options)) {
        0 -> {
          status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'status' was null at ${reader.path}")
        }
        1 -> {
          // If "Players" appears twice, the later array replaces the earlier one.
          players = listOfFollowedPlayerAdapter.fromJson(reader) ?: throw
              JsonDataException("Non-null value 'players' was null at ${reader.path}")
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipping only the name would leave the value as the next token,
          // and the loop would then try to read it as a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required-field checks run only after endObject, so the whole object is consumed before a
    // missing key is reported.
    return FollowedPlayersResponse(
        status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
        players = players ?: throw JsonDataException("Required property 'players' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: FollowedPlayersResponse?) {
    // Null is rejected rather than written as JSON null, so nullable fields must use the
    // nullSafe() wrapper.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Status")
    stringAdapter.toJson(writer, value.status)
    writer.name("Players")
    listOfFollowedPlayerAdapter.toJson(writer, value.players)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(FollowedPlayersResponse)"
}
