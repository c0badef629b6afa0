/*
 * Binds tournament rows for a RecyclerView, inflating a header layout for HEADER view types and a
 * card layout for every other type. Header rows show only their static layout. Cards show the
 * name, the logo and a displays switch. Changing the switch writes the new state into
 * tournament.displays and forwards the item to the click listener.
 */
package si.telmetra.fan360.ui.matches

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.item_tournament.view.*

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.TournamentRowType

class TournamentsAdapter: BaseAdapter<TournamentDataItem, FanViewHolder<TournamentDataItem>>() {

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<TournamentDataItem> {
        val holder: FanViewHolder<TournamentDataItem>
        if (viewType == TournamentRowType.HEADER.ordinal) {
            val cell = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tournament_header, parent, false) as ConstraintLayout
            holder = TournamentHeaderViewHolder(cell)
        } else {
            val cell = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tournament, parent, false) as CardView
            holder = TournamentItemViewHolder(cell)
        }
        return holder
    }

    class TournamentItemViewHolder(val view: CardView) : FanViewHolder<TournamentDataItem>(view) {

        override fun populateViewHolder(
            item: TournamentDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((TournamentDataItem, Int, Int) -> Unit)?
        ) {

            // Both the item and its tournament must be non-null here, otherwise the double-bang
            // throws.
            val tournament = item!!.tournament!!
            // Id 0 is the "all" row: its label comes from resources, its logo is cleared and no
            // image is loaded for it.
            if (tournament.id == 0) {
                view.tvName.text = view.context.getString(R.string.all)
                view.ivLogo.setImageDrawable(null)
            } else {
                view.tvName.text = "${tournament.name} (${tournament.category})"
            }
            // The old listener is removed before isChecked is set, so binding a recycled card does
            // not fire the previous row's listener and report a toggle.
            view.swDisplays.setOnCheckedChangeListener(null)
            view.swDisplays.isChecked = tournament.displays

            // Only positive ids load a logo. The transparent placeholder keeps a recycled card
            // from showing the previous logo while loading.
            if (tournament.id > 0) {
                Glide.with(view.context)
                    .load(tournament.image)
                    .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                    .into(view.ivLogo)
            }
            // Tapping anywhere on the card flips the switch, and that change goes through the
            // checked-change listener below.
            view.cvTournament.setOnClickListener {
                view.swDisplays.isChecked = !view.swDisplays.isChecked
            }
            view.swDisplays.setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean ->
                tournament.displays = isChecked
                if (itemClickListener != null) {
                    // The view's tag, cast to Int, is passed as the click id, along with the
                    // item's own viewType.
                    itemClickListener(item, item.viewType, view.tag as Int)
                }
            }
        }
    }

    class TournamentHeaderViewHolder(val view: ConstraintLayout) : FanViewHolder<TournamentDataItem>(view) {

        /**
         * Header rows carry no data to bind, so nothing is set here.
         */
        override fun populateViewHolder(
            item: TournamentDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((TournamentDataItem, Int, Int) -> Unit)?
        ) {
        }
    }
}
