/*
 * Pairs a Team with a mutable selection flag, made Parcelable through @Parcelize.
 */
package si.telmetra.fan360.ui.onboarding.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import si.telmetra.fan360.network.Team

@Parcelize
data class TeamModel(val team: Team, var selected: Boolean = false) : Parcelable
