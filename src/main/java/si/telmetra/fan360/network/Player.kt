/*
 * Holds one player record as eighteen non-null strings, read from the JSON keys named in the @Json
 * annotations and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel move the fields in the same fixed order, so a field added or moved in
 * one must be changed the same way in the other.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter = true, Moshi resolves PlayerJsonAdapter for this type, and that adapter's
 * option list has to follow the JSON names declared below.
 */
@JsonClass(generateAdapter = true)
class Player(
    @Json(name = "ID") val recordId: String,
    @Json(name = "PlayerID") val playerId: String,
    @Json(name = "TeamID") val teamId: String,
    @Json(name = "Name") val name: String,
    @Json(name = "TeamName") val teamName: String,
    @Json(name = "Nationality") val nationality: String,
    @Json(name = "DateBorn") val dateBorn: String,
    @Json(name = "BirthLocation") val birthLocation: String,
    @Json(name = "Gender") val gender: String,
    @Json(name = "DateSigned") val dateSigned: String,
    @Json(name = "Signing") val signing: String,
    @Json(name = "Height") val height: String,
    @Json(name = "Weight") val weight: String,
    @Json(name = "Description") val description: String,
    @Json(name = "Image") val image: String,
    @Json(name = "ImageSmall") val imageSmall: String,
    @Json(name = "Top20") val top20: String,
    @Json(name = "Status") val status: String
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Player> = object : Parcelable.Creator<Player> {
            // Reads the strings by position, in the order writeToParcel wrote them. Each !! throws
            // a NullPointerException if the parcel yields a null string at that position.
            override fun createFromParcel(parcel: Parcel): Player {
                return Player(
                    recordId = parcel.readString()!!,
                    playerId = parcel.readString()!!,
                    teamId = parcel.readString()!!,
                    name = parcel.readString()!!,
                    teamName = parcel.readString()!!,
                    nationality = parcel.readString()!!,
                    dateBorn = parcel.readString()!!,
                    birthLocation = parcel.readString()!!,
                    gender = parcel.readString()!!,
                    dateSigned = parcel.readString()!!,
                    signing = parcel.readString()!!,
                    height = parcel.readString()!!,
                    weight = parcel.readString()!!,
                    description = parcel.readString()!!,
                    image = parcel.readString()!!,
                    imageSmall = parcel.readString()!!,
                    top20 = parcel.readString()!!,
                    status = parcel.readString()!!
                )
            }

            // Returns an array of the requested size filled with nulls, for the caller to
            // populate.
            override fun newArray(size: Int): Array<Player?> = arrayOfNulls(size)
        }
    }

    /**
     * Zero, because only strings are written and no file descriptors.
     */
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recordId)
        parcel.writeString(playerId)
        parcel.writeString(teamId)
        parcel.writeString(name)
        parcel.writeString(teamName)
        parcel.writeString(nationality)
        parcel.writeString(dateBorn)
        parcel.writeString(birthLocation)
        parcel.writeString(gender)
        parcel.writeString(dateSigned)
        parcel.writeString(signing)
        parcel.writeString(height)
        parcel.writeString(weight)
        parcel.writeString(description)
        parcel.writeString(image)
        parcel.writeString(imageSmall)
        parcel.writeString(top20)
        parcel.writeString(status)
    }

}
