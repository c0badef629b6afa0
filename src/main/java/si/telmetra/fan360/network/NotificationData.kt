/*
 * Holds seven on/off flags for kinds of match and news notifications, mapped to JSON keys by the
 * @Json names and passed between Android components as a Parcel. Each flag goes into the parcel as
 * an Int, 1 for true and 0 for false, and comes back in the same fixed order, so any non-zero Int
 * reads as true.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationData(
    @Json(name = "Goals") val goals: Boolean,
    @Json(name = "Fouls") val fouls: Boolean,
    @Json(name = "Substitutions") val substitutions: Boolean,
    @Json(name = "RedCards") val redCards: Boolean,
    @Json(name = "YellowCards") val yellowCards: Boolean,
    @Json(name = "News") val news: Boolean,
    @Json(name = "MatchStatus") val matchStatus: Boolean
) : Parcelable {

    /**
     * The write order here must match the positional readInt calls in createFromParcel; reordering
     * one without the other swaps flags without any error.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (goals) { 1 } else { 0 })
        parcel.writeInt(if (fouls) { 1 } else { 0 })
        parcel.writeInt(if (substitutions) { 1 } else { 0 })
        parcel.writeInt(if (redCards) { 1 } else { 0 })
        parcel.writeInt(if (yellowCards) { 1 } else { 0 })
        parcel.writeInt(if (news) { 1 } else { 0 })
        parcel.writeInt(if (matchStatus) { 1 } else { 0 })
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(parcel: Parcel): NotificationData {
            return NotificationData(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<NotificationData?> {
            return arrayOfNulls(size)
        }
    }
}
