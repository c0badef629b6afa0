/*
 * Carries a user's id, names, email, password and an optional token. It flattens them into a
 * Parcel as seven strings in declaration order, so the Parcel constructor can rebuild the object
 * through CREATOR.
 */
package si.telmetra.fan360.network

import android.os.Parcel
import android.os.Parcelable

data class User(
    val userid: String,
    val username: String,
    val firstname: String,
    val lastname: String,
    val email: String,
    val password: String,
    val token: String?,
) : Parcelable {
    /**
     * The six required fields are read with !!, so a parcel that holds null in any of them throws
     * NullPointerException; only the last one, token, may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userid)
        parcel.writeString(username)
        parcel.writeString(firstname)
        parcel.writeString(lastname)
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
