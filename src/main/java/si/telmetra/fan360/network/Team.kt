/*
 * Holds one team record as sixteen non-null strings that Moshi can read from and write to JSON,
 * and that Android can pass between components as a Parcelable. The Json annotations map each
 * constructor parameter to a capitalized JSON key. writeToParcel writes the fields in constructor
 * order, and the nested Creator reads them back in that same order, so the two lists must always
 * change together. The CREATOR field is how the framework rebuilds an instance from a parcel.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Team(
    @param:Json(name = "ID") val recordId: String,
    @param:Json(name = "TeamID") val teamId: String,
    @param:Json(name = "LeagueID") val leagueId: String,
    @param:Json(name = "TeamTitle") val teamTitle: String,
    @param:Json(name = "LeagueTitle") val leagueTitle: String,
    @param:Json(name = "Alternate") val alternate: String,
    @param:Json(name = "FormedYear") val formedYear: String,
    @param:Json(name = "Manager") val manager: String,
    @param:Json(name = "Stadium") val stadium: String,
    @param:Json(name = "StadiumImage") val stadiumImage: String,
    @param:Json(name = "Location") val location: String,
    @param:Json(name = "Country") val country: String,
    @param:Json(name = "Badge") val badge: String,
    @param:Json(name = "TeamJersey") val teamJersey: String,
    @param:Json(name = "Top20") val top20: String,
    @param:Json(name = "Status") val status: String
): Parcelable{

    /**
     * Writes all sixteen fields in constructor order; TeamsResponse also calls this to nest each
     * team inside its own parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.recordId)
        parcel.writeString(this.teamId)
        parcel.writeString(this.leagueId)
        parcel.writeString(this.teamTitle)
        parcel.writeString(this.leagueTitle)
        parcel.writeString(this.alternate)
        parcel.writeString(this.formedYear)
        parcel.writeString(this.manager)
        parcel.writeString(this.stadium)
        parcel.writeString(this.stadiumImage)
        parcel.writeString(this.location)
        parcel.writeString(this.country)
        parcel.writeString(this.badge)
        parcel.writeString(this.teamJersey)
        parcel.writeString(this.top20)
        parcel.writeString(this.status)
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Team> {
        // Fields are read in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): Team = Team(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        /**
         * Returns an all-null array of the requested size for the framework to fill in.
         */
        override fun newArray(size: Int): Array<Team?> = arrayOfNulls(size)
    }

    companion object  {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable mechanism needs in
         * order to find it.
         */
        @JvmField val CREATOR: Parcelable.Creator<Team> = Team.Creator()
    }
}
