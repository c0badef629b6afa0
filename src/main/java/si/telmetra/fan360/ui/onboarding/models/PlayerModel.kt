/*
 * Pairs a Player with a mutable selection flag, made Parcelable through @Parcelize.
 */
package si.telmetra.fan360.ui.onboarding.models

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import si.telmetra.fan360.network.Player

@Parcelize
data class PlayerModel(val player: Player, var selected: Boolean = false) : Parcelable
