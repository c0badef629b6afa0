/*
 * Builds the rows of a match live ticker list: one header row with league, teams, score and
 * navigation pills, and plain minute-and-event rows. doCreateViewHolder picks the layout from the
 * viewType, and each holder's populateViewHolder fills that layout from a LiveTickerDataItem. Pill
 * taps go to the shared click callback with a screen ordinal instead of a row position.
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

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.liveticker.MatchLiveTickerRowType

class MatchLiveTickerAdapter : BaseAdapter<LiveTickerDataItem, FanViewHolder<LiveTickerDataItem>>() {

    override fun doCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FanViewHolder<LiveTickerDataItem> {
        // Only the HEADER ordinal gets the header layout; every other viewType, unknown ones
        // included, falls through to the ticker row layout.
        if (viewType == MatchLiveTickerRowType.HEADER.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_liveticker_header, parent, false) as ConstraintLayout
            return MatchLiveTickerHeaderViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_live_ticker, parent, false) as ConstraintLayout
        return LiveTickerViewHolder(view)
    }

    class MatchLiveTickerHeaderViewHolder(val view: ConstraintLayout): FanViewHolder<LiveTickerDataItem>(view) {

        override fun populateViewHolder(
            data: LiveTickerDataItem?,
            pos: Int,
            totalSize: Int,
            onItemClickListener: ((LiveTickerDataItem, Int, Int) -> Unit)?
        ) {
            // Both data and its match must be non-null, otherwise binding a header throws a
            // NullPointerException.
            val match = data!!.match!!

            view.findViewById<TextView>(R.id.tvLeague).text = match.tournamentName
            Glide.with(view.context).load(match.tournamentImage).apply(RequestOptions().centerCrop().placeholder(android.R.color.transparent)).into(view.findViewById<ImageView>(R.id.ivLeague))
            view.findViewById<TextView>(R.id.tvTeamA).text = match.teamA
            view.findViewById<TextView>(R.id.tvTeamB).text = match.teamB
            Glide.with(view.context).load(match.imageTeamA).apply(RequestOptions().centerInside().placeholder(android.R.color.transparent)).into(view.findViewById<ImageView>(R.id.ivTeamA))
            Glide.with(view.context).load(match.imageTeamB).apply(RequestOptions().centerInside().placeholder(android.R.color.transparent)).into(view.findViewById<ImageView>(R.id.ivTeamB))
            // Visibility is set on every bind, so a recycled header view always shows the score
            // slot and never the time or date.
            view.findViewById<TextView>(R.id.tvTime).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvDate).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvScore).visibility = View.VISIBLE

            val summary = data.summary
            // A stored score is used only when both sides are present; a half-filled summary falls
            // through to the timeline count.
            if (summary?.homeScore != null && summary.awayScore != null) {
                view.findViewById<TextView>(R.id.tvScore).text = view.context.getString(R.string.score_display, summary.homeScore, summary.awayScore)
            } else if (summary != null) {
                // No explicit score yet: count goal events from the timeline
                val homeScore = summary!!.timeline.filter { it.iconType == "goal" && it.side == "home" }.size
                // Away goals are all goal events minus the home ones, so any side other than
                // "home" counts as away; three goal events with one marked home give 1 to 2.
                val awayScore = summary!!.timeline.filter { it.iconType == "goal" }.size - homeScore
                view.findViewById<TextView>(R.id.tvScore).text = view.context.getString(R.string.score_display, homeScore, awayScore)
            } else {
                // Clearing the text stops a recycled view from keeping the previous match's score
                // when there is no summary.
                view.findViewById<TextView>(R.id.tvScore).text = null
            }

            // Each pill passes the same item with -1 in the position slot and the target
            // MatchScreen ordinal as the third argument; with a null listener taps do nothing.
            view.findViewById<LinearLayout>(R.id.pillOverview).setOnClickListener {
                onItemClickListener?.invoke(data, -1, MatchDetailActivity.MatchScreen.OVERVIEW.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillLineup).setOnClickListener {
                onItemClickListener?.invoke(data, -1, MatchDetailActivity.MatchScreen.LINEUP.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillTable).setOnClickListener {
                onItemClickListener?.invoke(data, -1, MatchDetailActivity.MatchScreen.TABLE.ordinal)
            }

            view.findViewById<LinearLayout>(R.id.pillStats).setOnClickListener {
                onItemClickListener?.invoke(data, -1, MatchDetailActivity.MatchScreen.PAST_STATS.ordinal)
            }
            view.findViewById<LinearLayout>(R.id.pillHighlights).setOnClickListener {
                onItemClickListener?.invoke(data, -1, MatchDetailActivity.MatchScreen.HIGHLIGHTS.ordinal)
            }

            // Both branches are needed because views are recycled: without GONE, a pill shown for
            // one match would stay visible for the next.
            if (data.highlights) {
                view.findViewById<LinearLayout>(R.id.pillHighlights).visibility = View.VISIBLE
            } else {
                view.findViewById<LinearLayout>(R.id.pillHighlights).visibility = View.GONE
            }
        }
    }

    class LiveTickerViewHolder(val view: ConstraintLayout): FanViewHolder<LiveTickerDataItem>(view) {

        override fun populateViewHolder(
            data: LiveTickerDataItem?,
            pos: Int,
            totalSize: Int,
            onItemClickListener: ((LiveTickerDataItem, Int, Int) -> Unit)?
        ) {
            // Ticker rows need non-null data with a non-null item, otherwise binding throws.
            val item = data!!.item!!

            // A time of -1 is shown as a blank label; any other value, such as 45, is formatted
            // through minute_display.
            view.findViewById<TextView>(R.id.tvTime).text = if (item.time == -1) "" else view.context.getString(R.string.minute_display, item.time)
            view.findViewById<TextView>(R.id.tvEvent).text = item.event
        }
    }
}
