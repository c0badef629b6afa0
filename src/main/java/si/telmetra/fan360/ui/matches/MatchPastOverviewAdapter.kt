/*
 * Builds the rows of a past-match overview list. doCreateViewHolder matches the view type against
 * MatchPastOverviewRowType ordinals and inflates one of three layouts, and each holder fills that
 * layout from a MatchPastOverviewDataItem in populateViewHolder. Header rows show a start or end
 * title and trim the timeline connectors at the list ends. The prediction row turns home and away
 * percentages into a winner text, labels and bar weights. Record rows draw a match event on the
 * home (left) or away (right) side of a minute badge, and every bind overwrites what a recycled
 * view showed before.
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

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.overview.MatchPastOverviewRowType
import si.telmetra.fan360.ui.matches.models.overview.TimelineEventType

class MatchPastOverviewAdapter : BaseAdapter<MatchPastOverviewDataItem, FanViewHolder<MatchPastOverviewDataItem>>() {

    /**
     * Inflates with attachToRoot false so the holder gets an unattached root. Each cast assumes
     * that layout's root is a ConstraintLayout or LinearLayout, and a mismatch throws
     * ClassCastException when the row is created.
     */
    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<MatchPastOverviewDataItem> {

        return when (viewType) {

            MatchPastOverviewRowType.HEADER.ordinal -> {

                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_past_overview_section, parent, false)

                PastOverviewHeaderViewHolder(view as ConstraintLayout)
            }

            MatchPastOverviewRowType.PREDICTION.ordinal -> {

                val view = LayoutInflater.from(parent.context).inflate(R.layout.partial_match_prediction, parent, false)

                PredictionViewHolder(view as ConstraintLayout)
            }

            else -> {

                // Any view type other than the HEADER and PREDICTION ordinals, including unknown
                // values, gets a record row.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_past_overview_row, parent, false)

                PastOverviewRecordViewHolder(view as LinearLayout)
            }
        }
    }

    /**
     * Holder for section headers. It keeps only its root view and looks up child views again on
     * each bind.
     */
    class PastOverviewHeaderViewHolder(val view: ConstraintLayout): FanViewHolder<MatchPastOverviewDataItem>(view) {

        override fun populateViewHolder(
            item: MatchPastOverviewDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((data: MatchPastOverviewDataItem?, position: Int?, clickType: Int?) -> Unit)?
        ) {

            view.findViewById<TextView>(R.id.tvSectionTitle).apply {

                // The when has no else branch, so MATCH_STARTED and MATCH_ENDED must be the only
                // TimelineEventType constants for it to compile. A null item, data or headerEvent
                // sets the title to null, which shows an empty text.
                text = when (item?.data?.headerEvent) {

                            TimelineEventType.MATCH_STARTED  -> view.context.getString(R.string.match_started)
                            TimelineEventType.MATCH_ENDED    -> view.context.getString(R.string.match_ended)

                            null -> null
                }
            }

            // Hides the connector above the first row and below the last row so the timeline stops
            // at the list edges. With count 5, position 0 hides the top and position 4 hides the
            // bottom. With count 1, both are hidden. Both branches set visibility, which resets
            // recycled views.
            if (position == 0)
                view.findViewById<View>(R.id.vwTopLine).visibility = View.GONE
            else
                view.findViewById<View>(R.id.vwTopLine).visibility = View.VISIBLE

            if (position == count - 1)
                view.findViewById<View>(R.id.vwBottomLine).visibility = View.GONE
            else
                view.findViewById<View>(R.id.vwBottomLine).visibility = View.VISIBLE
        }
    }

    /**
     * Holder for the prediction row. It always shows the after-match block, with the pre-match
     * block and the join-chat entry hidden.
     */
    class PredictionViewHolder(val view: ConstraintLayout): FanViewHolder<MatchPastOverviewDataItem>(view) {

        override fun populateViewHolder(
            item: MatchPastOverviewDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((data: MatchPastOverviewDataItem?, position: Int?, clickType: Int?) -> Unit)?
        ) {

            // Throws NullPointerException if the item or its prediction is null, so a PREDICTION
            // row must carry a prediction.
            val prediction = item!!.prediction!!

            view.findViewById<LinearLayout>(R.id.llPredictionBefore).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.llPredictionAfter).visibility = View.VISIBLE

            view.findViewById<LinearLayout>(R.id.llJoinChat).visibility = View.GONE

            // Clears the winner text before the when below chooses the new one.
            view.findViewById<TextView>(R.id.tvTeamWillWin).text = ""
            view.findViewById<TextView>(R.id.tvTeamWillWin).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.btnShare).visibility = View.VISIBLE

            with (prediction) {

                // The draw share is whatever home and away leave of 100. For example, home 45 and
                // away 30 give draw 25. If home and away together exceed 100, the draw share
                // becomes negative.
                val percentDraw = 100 - percentHome - percentAway

                when {

                    // A side is named only when its share is strictly larger than both others.
                    // Home 45, away 30, draw 25 names teamA. Any tie for the top, such as
                    // 40/40/20, falls to the draw text.
                    percentHome > percentAway && percentHome > percentDraw ->
                        view.findViewById<TextView>(R.id.tvTeamWillWin).text =
                            view.context.getString(R.string.team_will_win, teamA)

                    percentAway > percentHome && percentAway > percentDraw ->
                        view.findViewById<TextView>(R.id.tvTeamWillWin).text =
                            view.context.getString(R.string.team_will_win, teamB)

                    else ->
                        view.findViewById<TextView>(R.id.tvTeamWillWin).text =
                            view.context.getString(R.string.draw_will_win)
                }

                // The labels show the same three values that size the bars below.
                view.findViewById<TextView>(R.id.tvValueA).text = "$percentHome%"
                view.findViewById<TextView>(R.id.tvValueX).text = "$percentDraw%"
                view.findViewById<TextView>(R.id.tvValueB).text = "$percentAway%"

                // Each bar's LinearLayout weight equals its share, so 45/25/30 splits the row
                // 45:25:30. Assigning layoutParams back makes the view lay out again with the new
                // weight. The cast assumes each bar's parent is a LinearLayout.
                view.findViewById<View>(R.id.vwBarA).apply {

                    (layoutParams as LinearLayout.LayoutParams).apply {

                        weight = percentHome.toFloat()

                        view.findViewById<View>(R.id.vwBarA).layoutParams = this
                    }
                }

                view.findViewById<View>(R.id.vwBarX).apply {

                    (layoutParams as LinearLayout.LayoutParams).apply {

                        weight = percentDraw.toFloat()

                        view.findViewById<View>(R.id.vwBarX).layoutParams = this
                    }
                }

                view.findViewById<View>(R.id.vwBarB).apply {

                    (layoutParams as LinearLayout.LayoutParams).apply {

                        weight = percentAway.toFloat()

                        view.findViewById<View>(R.id.vwBarB).layoutParams = this
                    }
                }

                // The transparent placeholder blanks a recycled row's old logo while the new image
                // loads.
                Glide
                    .with(view.context)
                    .load(imageA)
                    .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                    .into(view.findViewById(R.id.ivLogoA))

                Glide
                    .with(view.context)
                    .load(imageB)
                    .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                    .into(view.findViewById(R.id.ivLogoB))

                // Overrides the visibility set earlier, so the share button appears only when
                // chosenTeam is non-null.
                view.findViewById<LinearLayout>(R.id.btnShare)
                    .visibility = if (this.chosenTeam != null ) View.VISIBLE else View.GONE

                view.findViewById<LinearLayout>(R.id.llFollow).apply {

                    // A new listener replaces the old one on every bind, so a click reports the
                    // item from the latest bind. It passes -1 as the position and view.tag cast to
                    // Int as the click type. That tag must hold an Int when clicked, or the cast
                    // throws.
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {

                            itemClickListener?.invoke(item, -1, view.tag as Int)
                        }
                    })
                }

                // The follow control is hidden when either team is already followed.
                view.findViewById<LinearLayout>(R.id.llFollow)
                    .visibility = if (followsA || followsB ) View.GONE else View.VISIBLE

                // The label offers unfollow when the match is followed and follow otherwise.
                view.findViewById<TextView>(R.id.tvFollow).text = if (followsMatch)
                                                                    view.context.getString(R.string.unfollow)
                                                                  else
                                                                      view.context.getString(R.string.follow)
            }
        }
    }

    /**
     * Holder for one timeline event. The same view is mirrored between the left (home) and right
     * (away) halves around the minute badge.
     */
    class PastOverviewRecordViewHolder(val view: LinearLayout): FanViewHolder<MatchPastOverviewDataItem>(view) {

        override fun populateViewHolder(
            item: MatchPastOverviewDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((data: MatchPastOverviewDataItem?, position: Int?, clickType: Int?) -> Unit)?
        ) {

            // Throws NullPointerException if the item or its data is null.
            val data = item!!.data!!

            // Only the top connector is trimmed here, at position 0. The bottom connector is left
            // as the layout sets it.
            if (position == 0)
                view.findViewById<View>(R.id.vwTopPartLine).visibility = View.GONE
            else
                view.findViewById<View>(R.id.vwTopPartLine).visibility = View.VISIBLE

            // Views are recycled, so each branch resets the opposite side's icon, goal and name
            // views and swaps the decorations. Without these resets, stale content from an earlier
            // row on the other side would remain visible.
            if (data.side == "home") {

                // Shows or hides the secondary name. For goals it is overwritten below with name1.
                if (data.name2 != null) {
                    view.findViewById<TextView>(R.id.tvLeftName2).text = data.name2
                    view.findViewById<TextView>(R.id.tvLeftName2).visibility = View.VISIBLE
                }
                else
                    view.findViewById<TextView>(R.id.tvLeftName2).visibility = View.GONE

                // Only yellow, red and exchange have icons. "goal" and any other value map to
                // null.
                val iconRes = when (data.iconType) {

                    "yellow" -> R.drawable.ic_yellow_card
                    "red" -> R.drawable.ic_red_card
                    "exchange" -> R.drawable.ic_exchange

                    else -> null
                }

                view.findViewById<ImageView>(R.id.ivRightIcon).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ivRightGoal).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvRightName1).text = ""
                view.findViewById<TextView>(R.id.tvRightName2).visibility = View.GONE

                // A goal swaps the icon for the goal block and puts a red "GOAL!" headline in the
                // first line. The scorer (name1) moves to the second line, so name2 is never shown
                // for goals.
                if (data.iconType == "goal") {

                    view.findViewById<ImageView>(R.id.ivLeftIcon).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ivLeftGoal).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.tvLeftName1).apply {

                        text = "GOAL!"

                        textColorResource = R.color.pinkish_red
                    }

                    view.findViewById<TextView>(R.id.tvLeftName2).apply {

                        text = data.name1
                        visibility = View.VISIBLE
                    }
                }
                else {

                    // Resets the first line's color to action_accent, because a recycled goal row
                    // may have left it pinkish_red.
                    view.findViewById<LinearLayout>(R.id.ivLeftGoal).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.ivLeftIcon).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.tvLeftName1).textColorResource = R.color.action_accent
                    view.findViewById<TextView>(R.id.tvLeftName1).text = data.name1
                }

                // This runs after the icon was made visible above, so an event type with no
                // drawable still ends with the icon hidden.
                if (iconRes != null)
                    view.findViewById<ImageView>(R.id.ivLeftIcon).imageResource = iconRes
                else
                    view.findViewById<ImageView>(R.id.ivLeftIcon).visibility = View.GONE

                // Gives only the left half a rounded decoration and the container background,
                // clears the right half to transparent, and styles the minute badge with the
                // right-rounded shape in accent text.
                view.findViewById<LinearLayout>(R.id.llLeftDecoration).backgroundResource = R.drawable.match_left_round_background
                view.findViewById<LinearLayout>(R.id.llRightDecoration).backgroundResource = android.R.color.transparent

                view.findViewById<LinearLayout>(R.id.llLeftContent).backgroundResource = R.color.container_background
                view.findViewById<LinearLayout>(R.id.llRightContent).backgroundResource = android.R.color.transparent

                view.findViewById<TextView>(R.id.tvMinute).backgroundResource = R.drawable.match_right_round_background
                view.findViewById<TextView>(R.id.tvMinute).textColorResource = R.color.action_accent
            }
            else if (data.side == "away") {

                // Mirror of the home branch, applied to the right-side views.
                if (data.name2 != null) {
                    view.findViewById<TextView>(R.id.tvRightName2).text = data.name2
                    view.findViewById<TextView>(R.id.tvRightName2).visibility = View.VISIBLE
                }
                else
                    view.findViewById<TextView>(R.id.tvRightName2).visibility = View.GONE

                val iconRes = when (data.iconType) {

                    "yellow" -> R.drawable.ic_yellow_card
                    "red" -> R.drawable.ic_red_card
                    "exchange" -> R.drawable.ic_exchange

                    else -> null
                }

                // Clears the left side, where a recycled home row may have left content.
                view.findViewById<ImageView>(R.id.ivLeftIcon).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.ivLeftGoal).visibility = View.GONE
                view.findViewById<TextView>(R.id.tvLeftName1).text = ""
                view.findViewById<TextView>(R.id.tvLeftName2).visibility = View.GONE

                // Same goal layout as the home branch, on the right side.
                if (data.iconType == "goal") {

                    view.findViewById<ImageView>(R.id.ivRightIcon).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.ivRightGoal).visibility = View.VISIBLE

                    view.findViewById<TextView>(R.id.tvRightName1).apply {

                        text = "GOAL!"

                        textColorResource = R.color.pinkish_red
                    }

                    view.findViewById<TextView>(R.id.tvRightName2).apply {

                        text = data.name1
                        visibility = View.VISIBLE
                    }
                }
                else {

                    view.findViewById<LinearLayout>(R.id.ivRightGoal).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.ivRightIcon).visibility = View.VISIBLE

                    // Away events use white text instead of action_accent, and this also resets a
                    // recycled goal's red color.
                    view.findViewById<TextView>(R.id.tvRightName1).textColorResource = R.color.white
                    view.findViewById<TextView>(R.id.tvRightName1).text = data.name1
                }

                // Hides the right icon when the event type has no drawable, after it was made
                // visible above.
                if (iconRes != null)
                    view.findViewById<ImageView>(R.id.ivRightIcon).imageResource = iconRes
                else
                    view.findViewById<ImageView>(R.id.ivRightIcon).visibility = View.GONE

                // Swaps the decorations: the right half is rounded and filled, the left half is
                // cleared, and the badge takes the left-rounded shape with white text.
                view.findViewById<LinearLayout>(R.id.llRightDecoration).backgroundResource = R.drawable.match_right_round_background
                view.findViewById<LinearLayout>(R.id.llLeftDecoration).backgroundResource = android.R.color.transparent

                view.findViewById<LinearLayout>(R.id.llRightContent).backgroundResource = R.color.container_background
                view.findViewById<LinearLayout>(R.id.llLeftContent).backgroundResource = android.R.color.transparent

                view.findViewById<TextView>(R.id.tvMinute).backgroundResource = R.drawable.match_left_round_background
                view.findViewById<TextView>(R.id.tvMinute).textColorResource = R.color.white
            }

            // Runs for every side value. A side other than "home" or "away" updates only the top
            // connector and this text, and leaves the rest of a recycled row as it was.
            view.findViewById<TextView>(R.id.tvMinute).text =
                if (data.minute != "-1")
                    view.context.getString(R.string.minute_display_str, data.minute)
                else
                    ""
        }
    }
}
