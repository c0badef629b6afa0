/*
 * Turns a list of MatchDataItem rows into views for the matches screen. doCreateViewHolder picks a
 * layout and holder from the view type, and each holder's populateViewHolder fills its views from
 * the row model held in item.match. Date and no-header rows carry the screen's controls: upcoming
 * and past tab pills, an edit button for logged-in users, an avatar that opens settings, and a
 * banner ad. When a pill or the edit button is tapped, they write the chosen tab back into the
 * row's tabSelection before reporting the tap through itemClickListener. Header and all-standings
 * rows report taps with 0 for type and position, record rows show teams, logos and either score or
 * time, and end and vertical-line rows bind nothing.
 */
package si.telmetra.fan360.ui.matches

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.MatchDateRow
import si.telmetra.fan360.ui.matches.models.MatchHeaderRow
import si.telmetra.fan360.ui.matches.models.MatchNoHeaderRow
import si.telmetra.fan360.ui.matches.models.MatchRecordRow
import si.telmetra.fan360.ui.matches.models.MatchRowType
import si.telmetra.fan360.ui.settings.SettingsActivity

class MatchesAdapter: BaseAdapter<MatchDataItem, FanViewHolder<MatchDataItem>>() {
    /**
     * Maps viewType to a layout and holder by comparing it with MatchRowType ordinals, so the type
     * numbers the adapter reports must equal those ordinals; reordering the enum changes which
     * layout each row gets. A value that matches none of the six listed ordinals, such as -1,
     * falls through to the vertical-line layout.
     */
    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<MatchDataItem> {

        // Assigned exactly once in every branch; each inflated layout's root must be a
        // ConstraintLayout, or the cast throws a ClassCastException.
        val layoutView: ConstraintLayout

        return when (viewType) {
            MatchRowType.DATE.ordinal -> {
                layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_date, parent, false) as ConstraintLayout
                MatchDateViewHolder(layoutView)
            }
            MatchRowType.CARD_HEADER.ordinal -> {
                layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_header, parent, false) as ConstraintLayout
                MatchHeaderViewHolder(layoutView)
            }
            MatchRowType.CARD_ITEM.ordinal -> {
                layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_record, parent, false) as ConstraintLayout
                MatchRecordViewHolder(layoutView)
            }
            MatchRowType.CARD_END.ordinal -> {
                layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_end, parent, false) as ConstraintLayout
                MatchEndViewHolder(layoutView)
            }
            MatchRowType.NO_HEADER.ordinal -> {
                layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_no_header, parent, false) as ConstraintLayout
                MatchNoHeaderViewHolder(layoutView)
            }
            MatchRowType.ALL_STANDINGS.ordinal -> {
                layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_all_standings, parent, false) as ConstraintLayout
                MatchAllStandingsViewHolder(layoutView)
            }
            else -> {
                // Fallback for every view type not matched above.
                layoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_vertical_line, parent, false) as ConstraintLayout
                MatchVerticalLineViewHolder(layoutView)
            }
        }
    }

    /**
     * Binds a MatchDateRow: its date as the section title and, only when bound at position 0, the
     * screen's top controls.
     */
    class MatchDateViewHolder(val view: ConstraintLayout): FanViewHolder<MatchDataItem>(view) {
        override fun populateViewHolder(item: MatchDataItem?, position: Int, count: Int, itemClickListener: ((MatchDataItem?, Int, Int) -> Unit)?) {
            // A null item, or a match of another row type, makes this cast throw, so this holder
            // must only be paired with MatchDateRow items.
            val dateRow = item?.match as MatchDateRow
            view.findViewById<TextView>(R.id.tvTitle).text = dateRow.date

            // An empty date swaps in the no-matches text as the title, replacing the date set just
            // above.
            if (dateRow.date == "") {
                view.findViewById<TextView>(R.id.tvTitle).text = view.context.getString(R.string.no_matches_upcoming_week)

                if (dateRow.displayAd) {
                    // Set back to VISIBLE before loading, because a recycled holder may have left
                    // the banner GONE.
                    view.findViewById<AdView>(R.id.bannerView).visibility = View.VISIBLE
                    val adRequest = AdRequest.Builder()
                        .addTestDevice("7A12599254BDD0026E499C3581FCA792")
                        .build()
                    view.findViewById<AdView>(R.id.bannerView).loadAd(adRequest)
                } else {
                    view.findViewById<AdView>(R.id.bannerView).visibility = View.GONE
                }
            }

            // Only the first row shows the tab bar, avatar and logo
            if (position == 0) {
                view.findViewById<LinearLayout>(R.id.llMatchTabs).visibility = View.VISIBLE
                view.findViewById<ImageButton>(R.id.btnAvatar).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivLogo).visibility = View.VISIBLE

                // Listeners are replaced on every bind, so each one captures the current dateRow
                // and item rather than those from an earlier bind of this recycled holder.
                view.findViewById<ImageButton>(R.id.btnAvatar).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (view.context != null) {
                            SettingsActivity.start(view.context)
                        }
                    }
                })

                // Highlights the Upcoming pill only for tabSelection 0; any other value, including
                // 2 set by the edit button, highlights Past. For example, tabSelection 2 gives
                // pillPast the pill_background and turns tvPast white.
                if (dateRow.tabSelection == 0) {
                    view.findViewById<LinearLayout>(R.id.pillUpcoming).setBackgroundResource(R.drawable.pill_background)
                    view.findViewById<LinearLayout>(R.id.pillPast).setBackgroundResource(android.R.color.transparent)
                    view.findViewById<TextView>(R.id.tvUpcoming).textColorResource = R.color.white
                    view.findViewById<TextView>(R.id.tvPast).textColorResource = R.color.action_accent
                } else {
                    view.findViewById<LinearLayout>(R.id.pillPast).setBackgroundResource(R.drawable.pill_background)
                    view.findViewById<LinearLayout>(R.id.pillUpcoming).setBackgroundResource(android.R.color.transparent)
                    view.findViewById<TextView>(R.id.tvPast).textColorResource = R.color.white
                    view.findViewById<TextView>(R.id.tvUpcoming).textColorResource = R.color.action_accent
                }

                // A tap restyles the pills at once and stores the choice in dateRow.tabSelection,
                // so a later rebind draws the same state. It then passes the item, its viewType
                // and the view's tag to itemClickListener; the tag must hold an Int, or the cast
                // throws.
                view.findViewById<LinearLayout>(R.id.pillUpcoming).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        view.findViewById<LinearLayout>(R.id.pillUpcoming).setBackgroundResource(R.drawable.pill_background)
                        view.findViewById<LinearLayout>(R.id.pillPast).setBackgroundResource(android.R.color.transparent)
                        view.findViewById<TextView>(R.id.tvUpcoming).textColorResource = R.color.white
                        view.findViewById<TextView>(R.id.tvPast).textColorResource = R.color.action_accent
                        dateRow.tabSelection = 0
                        itemClickListener?.invoke(item, item.viewType, view.tag as Int)
                    }
                })
                view.findViewById<LinearLayout>(R.id.pillPast).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        view.findViewById<LinearLayout>(R.id.pillPast).setBackgroundResource(R.drawable.pill_background)
                        view.findViewById<LinearLayout>(R.id.pillUpcoming).setBackgroundResource(android.R.color.transparent)
                        view.findViewById<TextView>(R.id.tvPast).textColorResource = R.color.white
                        view.findViewById<TextView>(R.id.tvUpcoming).textColorResource = R.color.action_accent
                        dateRow.tabSelection = 1
                        itemClickListener?.invoke(item, item.viewType, view.tag as Int)
                    }
                })
                // The edit button sets tabSelection to 2 without restyling the pills and leaves
                // the listener to act on that value. On the next bind the Past pill is
                // highlighted, because any non-zero value takes the else branch above.
                view.findViewById<LinearLayout>(R.id.llEdit).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dateRow.tabSelection = 2
                        itemClickListener?.invoke(item, item.viewType, view.tag as Int)
                    }
                })
                // The edit button is shown only when isLoggedIn is true and is hidden otherwise.
                if (dateRow.isLoggedIn) {
                    view.findViewById<LinearLayout>(R.id.llEdit).visibility = View.VISIBLE
                } else {
                    view.findViewById<LinearLayout>(R.id.llEdit).visibility = View.GONE
                }

                // At position 0 the banner follows displayAd, and a fresh request is loaded on
                // each bind that shows it.
                if (dateRow.displayAd) {
                    view.findViewById<AdView>(R.id.bannerView).visibility = View.VISIBLE
                    val adRequest = AdRequest.Builder()
                        .addTestDevice("7A12599254BDD0026E499C3581FCA792")
                        .build()
                    view.findViewById<AdView>(R.id.bannerView).loadAd(adRequest)
                } else {
                    view.findViewById<AdView>(R.id.bannerView).visibility = View.GONE
                }
            } else {
                // Rows after the first hide every top control, including the banner, because a
                // recycled holder may still show them from a bind at position 0.
                view.findViewById<LinearLayout>(R.id.llMatchTabs).visibility = View.GONE
                view.findViewById<ImageButton>(R.id.btnAvatar).visibility = View.GONE
                view.findViewById<ImageView>(R.id.ivLogo).visibility = View.GONE
                view.findViewById<AdView>(R.id.bannerView).visibility = View.GONE
            }
        }
    }

    /**
     * Binds a MatchHeaderRow: its content as the title, its icon in ivLeagueLogo, and a tap target
     * on tvStandings.
     */
    class MatchHeaderViewHolder(val view: ConstraintLayout): FanViewHolder<MatchDataItem>(view) {
        override fun populateViewHolder(item: MatchDataItem?, position: Int, count: Int, itemClickListener: ((MatchDataItem?, Int, Int) -> Unit)?) {
            val row = item?.match as MatchHeaderRow

            view.findViewById<TextView>(R.id.tvTitle).text = row.content
            // Glide shows a transparent placeholder while loading, so a recycled holder does not
            // keep the previous row's icon visible in the meantime; centerInside fits the image
            // within the view without cropping.
            Glide.with(view.context)
                .load(row.icon)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivLeagueLogo))
            // Reports the tap with 0 for both type and position, the same pair the all-standings
            // row sends, so a listener must inspect the item to tell the two apart.
            view.findViewById<TextView>(R.id.tvStandings).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    itemClickListener?.invoke(item, 0, 0)
                }
            })
        }
    }

    /**
     * Shows no row data and only wires the standings tap; item is never cast here, so it may reach
     * the listener as null.
     */
    class MatchAllStandingsViewHolder(val view: ConstraintLayout): FanViewHolder<MatchDataItem>(view) {
        override fun populateViewHolder(item: MatchDataItem?, position: Int, count: Int, itemClickListener: ((MatchDataItem?, Int, Int) -> Unit)?) {
            view.findViewById<TextView>(R.id.tvStandings).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    itemClickListener?.invoke(item, 0, 0)
                }
            })
        }
    }

    class MatchRecordViewHolder(val view: ConstraintLayout): FanViewHolder<MatchDataItem>(view) {
        override fun populateViewHolder(item: MatchDataItem?, position: Int, count: Int, itemClickListener: ((MatchDataItem?, Int, Int) -> Unit)?) {
            // As in the other holders, this cast throws unless item is non-null and its match is a
            // MatchRecordRow.
            val row = item?.match as MatchRecordRow

            view.findViewById<TextView>(R.id.tvTeamA).text = row.team_a
            view.findViewById<TextView>(R.id.tvTeamB).text = row.team_b

            // The row is tinted team_highlight when followsA or followsB is true, and reset to
            // transparent otherwise, so a recycled row does not keep an old tint.
            if (row.followsA || row.followsB) {
                view.findViewById<LinearLayout>(R.id.llMatchRow).backgroundColorResource = R.color.team_highlight
            } else {
                view.findViewById<LinearLayout>(R.id.llMatchRow).backgroundColorResource = android.R.color.transparent
            }
            // Both team icons load the same way as the header icon, with a transparent placeholder
            // that hides the previous row's logos while loading.
            Glide.with(view.context)
                .load(row.icon_a)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivTeamA))
            Glide.with(view.context)
                .load(row.icon_b)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivTeamB))

            // Shows the score only when both scores are present: homeScore 2 and awayScore 1 are
            // formatted through R.string.score_display. If either score is null,
            // row.data.matchTime is shown instead.
            view.findViewById<TextView>(R.id.tvTime).text = if (row.homeScore != null && row.awayScore != null)
                view.context.getString(R.string.score_display, row.homeScore, row.awayScore)
            else
                row.data.matchTime
        }
    }

    /**
     * Binds nothing; the inflated end layout is shown as it is.
     */
    class MatchEndViewHolder(val view: ConstraintLayout): FanViewHolder<MatchDataItem>(view) {
        override fun populateViewHolder(item: MatchDataItem?, position: Int, count: Int, itemClickListener: ((MatchDataItem?, Int, Int) -> Unit)?) {
        }
    }

    /**
     * Binds a MatchNoHeaderRow the way MatchDateViewHolder binds its first row, but at any
     * position: the title is always the no-matches text and the top controls are always shown.
     */
    class MatchNoHeaderViewHolder(val view: ConstraintLayout): FanViewHolder<MatchDataItem>(view) {
        override fun populateViewHolder(item: MatchDataItem?, position: Int, count: Int, itemClickListener: ((MatchDataItem?, Int, Int) -> Unit)?) {
            // Throws unless item is non-null and its match is a MatchNoHeaderRow.
            val row = item?.match as MatchNoHeaderRow

            view.findViewById<TextView>(R.id.tvTitle).text = view.context.getString(R.string.no_matches_upcoming_week)

            if (row.displayAd) {
                view.findViewById<AdView>(R.id.bannerView).visibility = View.VISIBLE
                val adRequest = AdRequest.Builder()
                    .addTestDevice("7A12599254BDD0026E499C3581FCA792")
                    .build()
                view.findViewById<AdView>(R.id.bannerView).loadAd(adRequest)
            } else {
                view.findViewById<AdView>(R.id.bannerView).visibility = View.GONE
            }

            // Forced visible on each bind, whatever a recycled holder showed before.
            view.findViewById<LinearLayout>(R.id.llMatchTabs).visibility = View.VISIBLE
            view.findViewById<ImageButton>(R.id.btnAvatar).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.ivLogo).visibility = View.VISIBLE

            view.findViewById<ImageButton>(R.id.btnAvatar).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (view.context != null) {
                        SettingsActivity.start(view.context)
                    }
                }
            })

            // Same rule as in the date holder: only 0 highlights Upcoming, and any other value,
            // including 2, highlights Past.
            if (row.tabSelection == 0) {
                view.findViewById<LinearLayout>(R.id.pillUpcoming).setBackgroundResource(R.drawable.pill_background)
                view.findViewById<LinearLayout>(R.id.pillPast).setBackgroundResource(android.R.color.transparent)
                view.findViewById<TextView>(R.id.tvUpcoming).textColorResource = R.color.white
                view.findViewById<TextView>(R.id.tvPast).textColorResource = R.color.action_accent
            } else {
                view.findViewById<LinearLayout>(R.id.pillPast).setBackgroundResource(R.drawable.pill_background)
                view.findViewById<LinearLayout>(R.id.pillUpcoming).setBackgroundResource(android.R.color.transparent)
                view.findViewById<TextView>(R.id.tvPast).textColorResource = R.color.white
                view.findViewById<TextView>(R.id.tvUpcoming).textColorResource = R.color.action_accent
            }

            // Each pill tap restyles the pills and stores tabSelection in the row, then reports
            // the item, its viewType and the view's tag, which must hold an Int. This is the same
            // contract as in the date holder.
            view.findViewById<LinearLayout>(R.id.pillUpcoming).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    view.findViewById<LinearLayout>(R.id.pillUpcoming).setBackgroundResource(R.drawable.pill_background)
                    view.findViewById<LinearLayout>(R.id.pillPast).setBackgroundResource(android.R.color.transparent)
                    view.findViewById<TextView>(R.id.tvUpcoming).textColorResource = R.color.white
                    view.findViewById<TextView>(R.id.tvPast).textColorResource = R.color.action_accent
                    row.tabSelection = 0
                    itemClickListener?.invoke(item, item.viewType, view.tag as Int)
                }
            })
            view.findViewById<LinearLayout>(R.id.pillPast).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    view.findViewById<LinearLayout>(R.id.pillPast).setBackgroundResource(R.drawable.pill_background)
                    view.findViewById<LinearLayout>(R.id.pillUpcoming).setBackgroundResource(android.R.color.transparent)
                    view.findViewById<TextView>(R.id.tvPast).textColorResource = R.color.white
                    view.findViewById<TextView>(R.id.tvUpcoming).textColorResource = R.color.action_accent
                    row.tabSelection = 1
                    itemClickListener?.invoke(item, item.viewType, view.tag as Int)
                }
            })
            // Edit sets tabSelection to 2 and only reports the tap; the pills keep their look
            // until the next bind.
            view.findViewById<LinearLayout>(R.id.llEdit).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    row.tabSelection = 2
                    itemClickListener?.invoke(item, item.viewType, view.tag as Int)
                }
            })
            // The edit button appears only for rows with isLoggedIn set.
            if (row.isLoggedIn) {
                view.findViewById<LinearLayout>(R.id.llEdit).visibility = View.VISIBLE
            } else {
                view.findViewById<LinearLayout>(R.id.llEdit).visibility = View.GONE
            }

            if (row.displayAd) {
                view.findViewById<AdView>(R.id.bannerView).visibility = View.VISIBLE
                val adRequest = AdRequest.Builder()
                    .addTestDevice("7A12599254BDD0026E499C3581FCA792")
                    .build()
                view.findViewById<AdView>(R.id.bannerView).loadAd(adRequest)
            } else {
                view.findViewById<AdView>(R.id.bannerView).visibility = View.GONE
            }
        }
    }

    /**
     * Binds nothing; its layout is static and needs no row data.
     */
    class MatchVerticalLineViewHolder(val view: ConstraintLayout): FanViewHolder<MatchDataItem>(view) {
        override fun populateViewHolder(item: MatchDataItem?, position: Int, count: Int, itemClickListener: ((MatchDataItem?, Int, Int) -> Unit)?) {
        }
    }
}
