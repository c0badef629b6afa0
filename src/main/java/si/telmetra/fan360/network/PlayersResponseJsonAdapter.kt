/*
 * Translates between a JSON object with the keys "Status" and "Players" and a PlayersResponse,
 * handing the string and the player list to adapters obtained from the Moshi instance given to the
 * constructor. fromJson walks the object's keys once and stores each known value in a nullable
 * local. It skips unknown keys and builds the response only after the closing brace, so a missing
 * or null field ends in a JsonDataException. toJson writes both keys in a fixed order.
 */
package si.telmetra.fan360.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * [JsonAdapter] for [PlayersResponse].
 */
class PlayersResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PlayersResponse>() {
  /**
   * The order of names matters: selectName returns 0 for "Status" and 1 for "Players", and the
   * when branches in fromJson rely on those indices.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Status", "Players")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "status")

  private val listOfPlayerAdapter: JsonAdapter<List<Player>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Player::class.java), emptySet(),
      "players")

  override fun fromJson(reader: JsonReader): PlayersResponse {
    var status: String? = null
    var players: List<Player>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> status = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'status' was null at " + reader.path)
        1 -> players = listOfPlayerAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'players' was null at " + reader.path)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader on the next key, so extra
          // fields sent by the server are ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    var result = PlayersResponse(
        status = status ?: throw JsonDataException(
            "Required property 'status' missing at " + reader.path),
        players = players ?: throw JsonDataException(
            "Required property 'players' missing at " + reader.path)
    )
    return result
  }

  override fun toJson(writer: JsonWriter, value: PlayersResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Status")
    stringAdapter.toJson(writer, value.status)
    writer.name("Players")
    listOfPlayerAdapter.toJson(writer, value.players)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("PlayersResponse").append(')') }
}
