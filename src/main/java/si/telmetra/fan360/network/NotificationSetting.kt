/*
 * Pairs a setting ID with whether it is checked, read from the JSON keys ID and Checked and passed
 * between Android components as a Parcel; checked is a var so it can change while the ID stays
 * fixed.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationSetting(
    @Json(name = "ID") val id: String,
    @Json(name = "Checked") var checked: Boolean
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(if (checked) { 1 } else { 0 })
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationSetting> {
        /**
         * Reads the string, then the Int, in the order writeToParcel wrote them; a null string
         * fails the !! check.
         */
        override fun createFromParcel(parcel: Parcel): NotificationSetting {
            return NotificationSetting(
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<NotificationSetting?> {
            return arrayOfNulls(size)
        }
    }
}
