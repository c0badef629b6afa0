/*
 * Shows a match header card followed by a list of fun facts. doCreateViewHolder uses the header
 * layout when the view type equals the ordinal of MatchStatsRowType.HEADER, and the fun fact
 * layout for every other type. The header holder fills in the tournament, teams, logos, time, date
 * and outcome probabilities from the item's match and matchSummary. It also reports taps on its
 * four pills through the adapter's click listener. Fun fact rows assume the header sits at
 * position 0.
 */
package si.telmetra.fan360.ui.matches

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.NumberFormat

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.stats.MatchStatsRowType

class MatchUpcomingStatsAdapter : BaseAdapter<FunFactDataItem, FanViewHolder<FunFactDataItem>>() {

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<FunFactDataItem> {
        return if (viewType == MatchStatsRowType.HEADER.ordinal) {
            MatchStatsHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_match_stats_header, parent, false) as ConstraintLayout
            )
        } else {
            FunFactViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fun_fact, parent, false) as ConstraintLayout)
        }
    }

    class FunFactViewHolder(val view: ConstraintLayout) : FanViewHolder<FunFactDataItem>(view) {

        override fun populateViewHolder(
            item: FunFactDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((item: FunFactDataItem?, position: Int, extra: Int) -> Unit)?
        ) {
            // The section title is shown only above the first fun fact, which follows the header row
            val objectPosition = position - 1
            // Position 1 is the first fun fact. Both branches set the visibility, so a view bound
            // earlier at position 1 does not keep the title when it is bound at a later position.
            if (objectPosition == 0) {
                view.findViewById<TextView>(R.id.tvFunFacts).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.tvFunFacts).visibility = View.GONE
            }

            // Requires a non-null item, since the !! throws otherwise.
            view.findViewById<TextView>(R.id.tvFunFact).text = item!!.funFact
        }
    }

    class MatchStatsHeaderViewHolder(val view: ConstraintLayout) : FanViewHolder<FunFactDataItem>(view) {
        override fun populateViewHolder(
            item: FunFactDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((item: FunFactDataItem?, position: Int, extra: Int) -> Unit)?
        ) {
            // A percent formatter multiplies by 100. With at least one fraction digit, it prints
            // 0.455 as 45.5% in an English locale.
            val percentInstance = NumberFormat.getPercentInstance()
            percentInstance.minimumFractionDigits = 1

            // Header rows must carry a match, because a null item or match throws here.
            val match = item!!.match!!

            view.findViewById<TextView>(R.id.tvLeague).text = match.tournamentName
            Glide.with(view.context).load(match.tournamentImage)
                .apply(RequestOptions().centerCrop().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivLeague))

            view.findViewById<TextView>(R.id.tvTeamA).text = match.teamA
            view.findViewById<TextView>(R.id.tvTeamB).text = match.teamB

            Glide.with(view.context).load(match.imageTeamA)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivTeamA))

            Glide.with(view.context).load(match.imageTeamB)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivTeamB))

            // The score is hidden and the time and date are shown on every bind, so this card
            // always presents kickoff details rather than a result.
            view.findViewById<TextView>(R.id.tvScore).visibility = View.GONE

            view.findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvDate).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvTime).text = match.matchTime
            view.findViewById<TextView>(R.id.tvDate).text = match.matchDateFormatted

            // Each probability is divided by 100 to undo the formatter's scaling, so 45.5 becomes
            // 0.455 and shows as 45.5%. A missing summary or probability shows a dash.
            view.findViewById<TextView>(R.id.tvPercentHomeTeamWin).text =
                    item.matchSummary?.homeProbability?.let { percentInstance.format(it / 100) } ?: "-"
            view.findViewById<TextView>(R.id.tvPercentDraw).text =
                    item.matchSummary?.drawProbability?.let { percentInstance.format(it / 100) } ?: "-"
            view.findViewById<TextView>(R.id.tvPercentAwayTeamWin).text =
                    item.matchSummary?.awayProbability?.let { percentInstance.format(it / 100) } ?: "-"

            // Each pill passes the item, position -1 and the ordinal of a
            // MatchDetailActivity.MatchScreen entry as extra, so the listener can tell which
            // screen was picked. With no listener set, the tap does nothing.
            view.findViewById<LinearLayout>(R.id.pillOverview).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.OVERVIEW.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillLineup).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.LINEUP.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillTable).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.TABLE.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillTicker).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.LIVE_TICKER.ordinal)
            }
        }
    }


}
