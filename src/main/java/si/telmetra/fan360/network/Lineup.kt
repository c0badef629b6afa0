/*
 * Holds one lineup entry as it comes from the JSON feed, with the JSON key names given by the
 * Moshi @Json annotations, and lets it be passed between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads them back
 * in that same order, so the two must always change together. Each nullable Int is stored as a 1/0
 * presence flag, followed by the value only when it is present.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Lineup(
    @Json(name = "JerseyNumber") val jerseyNumber: Int,
    @Json(name = "Name") val name: String,
    @Json(name = "Type") val type: String,
    @Json(name = "PlayerID") val playerId: String,
    @Json(name = "Position") val position: String?,
    @Json(name = "Order") val order: Int?,
    @Json(name = "HeaderName") var headerName: String?,
    @Json(name = "LineupType") var lineupType: Int?,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(jerseyNumber)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(playerId)
        parcel.writeString(position)
        // For example, order = 5 writes 1 and then 5, while a null order writes only 0. The
        // reader's readInt() == 0 check then skips the second read.
        order?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(headerName)
        lineupType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Lineup> {
        override fun createFromParcel(parcel: Parcel): Lineup {
            return Lineup(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Lineup?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Lineup> = Creator()
    }
}
