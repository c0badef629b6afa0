/*
 * Holds one timeline entry of a past match, read by Moshi from keys such as "Name1", "Side" and
 * "Minute", and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. The optional event type is stored as
 * a 0/1 presence flag followed by the enum constant's name.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import si.telmetra.fan360.ui.matches.models.overview.TimelineEventType

@JsonClass(generateAdapter = true)
data class MatchPastOverviewItem(
    @Json(name = "Name1") val name1: String,
    @Json(name = "Name2") val name2: String?,
    @Json(name = "Side") val side: String,
    @Json(name = "IconType") val iconType: String,
    @Json(name = "Minute") val minute: String,
    @Json(name = "HeaderName") val headerName: TimelineEventType?
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel wrote them. The !! assertions throw if name1, side,
     * iconType or minute comes back null. When the flag is nonzero, valueOf throws on a name that
     * matches no TimelineEventType constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().takeIf { it != 0 }?.let { TimelineEventType.valueOf(parcel.readString()!!) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name1)
        parcel.writeString(name2)
        parcel.writeString(side)
        parcel.writeString(iconType)
        parcel.writeString(minute)
        // With headerName null, only the int 0 is written and no string follows. The constructor
        // then reads 0 and reads no string, which keeps later reads aligned.
        if (headerName != null) {
            parcel.writeInt(1)
            parcel.writeString(headerName.name)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the field name CREATOR, so the companion must keep that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<MatchPastOverviewItem> {
        override fun createFromParcel(parcel: Parcel): MatchPastOverviewItem {
            return MatchPastOverviewItem(parcel)
        }

        override fun newArray(size: Int): Array<MatchPastOverviewItem?> {
            return arrayOfNulls(size)
        }
    }
}
