/*
 * Holds the single "UserID" field read from JSON and stores it in a Parcel as one string, so the
 * reading constructor and writeToParcel must stay in step.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JWTPayload(
    @Json(name = "UserID") val userId: String
) : Parcelable {
    /**
     * The !! throws NullPointerException if the parcel holds a null string at this position.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<JWTPayload> {
        override fun createFromParcel(parcel: Parcel): JWTPayload {
            return JWTPayload(parcel)
        }

        override fun newArray(size: Int): Array<JWTPayload?> {
            return arrayOfNulls(size)
        }
    }
}
