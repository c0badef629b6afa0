package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Parcelable JSON model class.
 *
 * The JSON model for Tournament competition.
 *
 * @property id Int.
 * @property sportRadarTournamentId String.
 * @property name String.
 * @property image String.
 * @property category String.
 * @property displays Boolean.
 * @constructor
 */
@JsonClass(generateAdapter = true)
data class Tournament(
    /** ID of the competition. **/
    @Json(name = "ID")
    val id: Int,
    /** SportRadar ID of the competition. **/
    @Json(name = "SportRadarTournamentID")
    val sportRadarTournamentId: String,
    /** Name of the competition. **/
    @Json(name = "Name")
    val name: String,
    /** Competition logo image. **/
    @Json(name = "Image")
    val image: String,
    /** Competition category. **/
    @Json(name = "Category")
    val category: String,
    /** True if competition is displayed. **/
    @Json(name = "Displays")
    var displays: Boolean
) : Parcelable {
    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Field order here must match the reads in createFromParcel exactly.
        dest.writeInt(id)
        dest.writeString(sportRadarTournamentId)
        dest.writeString(name)
        dest.writeString(image)
        dest.writeString(category)
        // Stored as 1 or 0; createFromParcel reads any non-zero int as true.
        dest.writeInt(if(displays) 1 else 0)
    }

    /**
     * Used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods.
     */
    companion object {
        /**
         * displays is a var, so the Parcel holds whatever value it has at write time, not
         * necessarily the parsed one.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Tournament> = object : Parcelable.Creator<Tournament> {
            /**
             * Create a new instance for your parcelable class.
             */
            override fun createFromParcel(source: Parcel) = Tournament(
                id = source.readInt(),
                sportRadarTournamentId = source.readString()!!,
                name = source.readString()!!,
                image = source.readString()!!,
                category = source.readString()!!,
                displays = source.readInt() != 0
            )

            /**
             * Create a new array of the Parcelable class.
             */
            override fun newArray(size: Int): Array<Tournament?> = arrayOfNulls(size)
        }
    }
}
