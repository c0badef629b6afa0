/*
 * Builds the rows of the standings list: a fixed header and a card for each tournament.
 * doCreateViewHolder picks the layout from the view type, which StandingsActivity sets to a
 * TournamentRowType ordinal. The header holder binds nothing. The item holder shows the name with
 * its category and loads the logo through Glide.
 */
package si.telmetra.fan360.ui.matches

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_standing.view.*
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.TournamentRowType

class StandingsAdapter : BaseAdapter<TournamentDataItem, FanViewHolder<TournamentDataItem>>() {

    override fun doCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FanViewHolder<TournamentDataItem> {
        // Every view type other than the header ordinal gets the item card layout.
        return when (viewType) {
            TournamentRowType.HEADER.ordinal -> {
                // The cast requires the header layout's root to be a ConstraintLayout, otherwise
                // it throws ClassCastException.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_standing_header, parent, false) as ConstraintLayout
                return TournamentHeaderViewHolder(view)
            }
            else -> {
                // The cast requires the item layout's root to be a CardView.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_standing, parent, false) as CardView
                return TournamentItemViewHolder(view)
            }
        }
    }

    class TournamentItemViewHolder(val view: CardView) :
        FanViewHolder<TournamentDataItem>(view) {

        override fun populateViewHolder(
            dataItem: TournamentDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((dataItem: TournamentDataItem, position: Int, count: Int) -> Unit)?
        ) {
            // Both values are asserted non-null because this holder serves only item rows, which
            // StandingsActivity always builds with a tournament; a null here throws.
            val tournament = dataItem!!.tournament!!

            with(view) {
                // For example, name "Cup" and category "Europe" display as "Cup (Europe)".
                tvName.text = "${tournament.name} (${tournament.category})"

                // The logo is requested only for a positive id; otherwise ivLogo is not touched.
                if (tournament.id > 0) {
                    Glide.with(context)
                        .load(tournament.image)
                        .apply(
                            RequestOptions()
                            .centerInside()
                            .placeholder(android.R.color.transparent)
                        )
                        .into(ivLogo)
                }
            }
        }
    }

    class TournamentHeaderViewHolder(val view: ConstraintLayout) :
        FanViewHolder<TournamentDataItem>(view) {

        /**
         * The header layout is static, so there is nothing to bind.
         */
        override fun populateViewHolder(
            dataItem: TournamentDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((dataItem: TournamentDataItem, position: Int, count: Int) -> Unit)?
        ) {
        }
    }
}
