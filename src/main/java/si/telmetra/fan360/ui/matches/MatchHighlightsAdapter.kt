/*
 * Builds the rows of a match highlights list from MatchHighlightDataItem values, with a header, a
 * footer and one row per highlight. doCreateViewHolder turns the view type into one of three view
 * holders, each inflated from its own layout. The header holder shows the league, the teams and
 * the score, and sends taps on its screen pills to the item click listener. The footer holder
 * shows a fixed disclaimer. Each highlight row loads a thumbnail under a white play icon.
 */
package si.telmetra.fan360.ui.matches

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import si.telmetra.fan360.R
import si.telmetra.fan360.network.Highlight
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.highlights.MatchHighlightsRowType

class MatchHighlightsAdapter : BaseAdapter<MatchHighlightDataItem, FanViewHolder<MatchHighlightDataItem>>() {

    /**
     * The view type is compared with MatchHighlightsRowType ordinals, so it has to come from that
     * same enum. Any value other than HEADER or FOOTER falls through to a highlight row.
     * Reordering the enum constants changes which ints select which layout.
     */
    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<MatchHighlightDataItem> {
        return when (viewType) {
            MatchHighlightsRowType.HEADER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_highlights_header, parent, false)
                // The cast throws ClassCastException unless the inflated layout's root is a
                // ConstraintLayout. The same holds for the other two layouts.
                MatchHighlightsHeaderViewHolder(view as ConstraintLayout)
            }
            MatchHighlightsRowType.FOOTER.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_highlights_footer, parent, false)
                MatchFooterViewHolder(view as ConstraintLayout)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_highlights_row, parent, false)
                HighlightViewHolder(view as ConstraintLayout)
            }
        }
    }

    /**
     * Binds the match header: league and team names with their images, the score, and the pills
     * that open the detail screens.
     */
    class MatchHighlightsHeaderViewHolder(val view: ConstraintLayout) : FanViewHolder<MatchHighlightDataItem>(view) {
        override fun populateViewHolder(
            item: MatchHighlightDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((MatchHighlightDataItem, Int, Int) -> Unit)?,
        ) {
            // Both `!!` throw NullPointerException if the item or its match is null, so a header
            // item must carry a match.
            val match = item!!.match!!

            val tvLeague: TextView = view.findViewById(R.id.tvLeague)
            tvLeague.text = match.tournamentName
            Glide.with(view.context)
                .load(match.tournamentImage)
                .apply(RequestOptions().centerCrop().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivLeague))

            val tvTeamA: TextView = view.findViewById(R.id.tvTeamA)
            tvTeamA.text = match.teamA
            val tvTeamB: TextView = view.findViewById(R.id.tvTeamB)
            tvTeamB.text = match.teamB
            Glide.with(view.context)
                .load(match.imageTeamA)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivTeamA))
            Glide.with(view.context)
                .load(match.imageTeamB)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivTeamB))

            // Time and date are always hidden in this header, and the score is always shown.
            val tvTime: TextView = view.findViewById(R.id.tvTime)
            tvTime.visibility = View.GONE
            val tvDate: TextView = view.findViewById(R.id.tvDate)
            tvDate.visibility = View.GONE
            val tvScore: TextView = view.findViewById(R.id.tvScore)
            tvScore.visibility = View.VISIBLE
            // Both stored scores are used only when neither is null. Otherwise the score is
            // counted from timeline events whose iconType is "goal". Goals whose side is "home" go
            // to the home team, and every other goal counts as away, including one with no side.
            // For example, three goals with two marked "home" display as 2 and 1.
            if (item.summary?.homeScore == null || item.summary?.awayScore == null) {
                // No score given, count scores from timeline
                if (item.summary != null) {
                    val scoreTimeline =
                        item.summary!!.timeline.filter { it.iconType == "goal" }
                    val homeScore = scoreTimeline.filter { it.side == "home" }.size
                    val awayScore = scoreTimeline.size - homeScore
                    tvScore.text = view.context.getString(R.string.score_display, homeScore, awayScore)
                } else {
                    // With no summary at all, the score text is cleared, so a recycled view keeps
                    // no old score.
                    tvScore.text = null
                }
            } else {
                tvScore.text = view.context.getString(R.string.score_display, item.summary?.homeScore, item.summary?.awayScore)
            }

            // Every pill passes -1 as the position and a MatchScreen ordinal as the third
            // argument. The listener tells the target screen apart by that ordinal.
            view.findViewById<LinearLayout>(R.id.pillOverview).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.OVERVIEW.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillLineup).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.LINEUP.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillTable).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.TABLE.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillStats).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.PAST_STATS.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillTicker).setOnClickListener {
                itemClickListener?.invoke(item, -1, MatchDetailActivity.MatchScreen.LIVE_TICKER.ordinal)
            }
        }
    }

    /**
     * Ignores the item and shows only the disclaimer string from resources.
     */
    class MatchFooterViewHolder(val view: ConstraintLayout) : FanViewHolder<MatchHighlightDataItem>(view) {
        override fun populateViewHolder(
            item: MatchHighlightDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((MatchHighlightDataItem, Int, Int) -> Unit)?,
        ) {
            val tvDisclaimer: TextView = view.findViewById(R.id.tvDisclaimer)
            tvDisclaimer.text = view.resources.getString(R.string.highlights_disclaimer)
        }
    }

    /**
     * Binds one highlight row: its thumbnail and the play icon.
     */
    class HighlightViewHolder(val view: ConstraintLayout) : FanViewHolder<MatchHighlightDataItem>(view) {
        override fun populateViewHolder(
            item: MatchHighlightDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((MatchHighlightDataItem, Int, Int) -> Unit)?,
        ) {
            // The cast throws if a row item has no highlight.
            val highlight = item?.highlight as Highlight

            // centerInside keeps the whole thumbnail visible, and the transparent placeholder
            // shows until the image loads.
            Glide
                .with(view.context)
                .load(highlight.thumbnail)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivPhoto))

            // The play icon is tinted white again on every bind, whatever tint the layout gives
            // it.
            ImageViewCompat.setImageTintList(
                view.findViewById(R.id.ivPlay), ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.white))
            )
        }
    }
}
