package si.telmetra.fan360.ui.matches

import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColorResource
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseActivity
import si.telmetra.fan360.ui.matches.models.MatchStatus
import si.telmetra.fan360.ui.matches.models.MatchSummary

/**
 * Detail screen for one match. The header pills switch between the MatchScreen tabs, and summary
 * supplies the status that picks which stats screen opens.
 */
class MatchDetailActivity : BaseActivity() {
    /**
     * Root view holding the pill header. While it is null, handlePills leaves the header
     * untouched.
     */
    private var content: View? = null
    /**
     * Read when the stats pill is tapped, not when the listener is set, so a summary assigned
     * later still decides which stats screen opens.
     */
    private var summary: MatchSummary? = null

    /**
     * The declaration order of these constants is what fromOrdinal relies on, so existing entries
     * should keep their positions.
     */
    enum class MatchScreen {
        OVERVIEW,
        LINEUP,
        UPCOMING_STATS,
        PAST_STATS,
        TABLE,
        LIVE_TICKER,
        HIGHLIGHTS;


        companion object {
            /**
             * Ordinals follow declaration order, OVERVIEW 0 through HIGHLIGHTS 6. Reordering or
             * inserting constants changes which screen a stored ordinal maps back to. Any value
             * outside 0..6, such as -1 or 7, yields OVERVIEW.
             */
            fun fromOrdinal(ord: Int): MatchScreen = MatchScreen.values().find { it.ordinal == ord }
                    ?: OVERVIEW    // return default value if the ordinal is not found
        }
    }

    /**
     * Styles the header pill that matches screen as selected and the rest as plain, and wires each
     * pill to switch tabs. Every pill id and label id used here must exist in content, since
     * findViewById is called without a null check.
     */
    private fun handlePills(screen: MatchScreen) {
        // set selected pill
        val cont = content
        // Nothing in the header is touched for screens without a static header, or before content
        // is set, so the pills then keep whatever state they last had.
        if (hasStaticHeader(screen) && cont != null) {
            // set onclick listeners to pills
            cont.findViewById<LinearLayout>(R.id.pillOverview).setOnClickListener {
                // Each listener first styles the tapped pill as selected and every other pill as
                // plain, and only then calls loadScreen. The header therefore already shows the
                // new tab before that screen is requested.
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                // The selected label is white in sans-serif-medium and the other labels are
                // action_accent in sans-serif. All six listeners and the when below repeat this
                // pairing, so a style change has to be made in every copy.
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.OVERVIEW)
            }
            // Same pattern as the overview pill: LINEUP becomes the only selected pill before its
            // screen is loaded.
            cont.findViewById<LinearLayout>(R.id.pillLineup).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.LINEUP)
            }
            // The stats pill is styled the same way no matter which of the two stats screens it
            // ends up opening.
            cont.findViewById<LinearLayout>(R.id.pillStats).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                // A null summary, or any status other than NOT_STARTED, falls to the else branch
                // and opens PAST_STATS, so the stats pill shows upcoming stats only when the
                // status is known to be NOT_STARTED. Adding a new status value lands it on
                // PAST_STATS unless it gets its own branch here.
                when (summary?.status) {
                    MatchStatus.NOT_STARTED -> loadScreen(MatchScreen.UPCOMING_STATS)
                    else -> loadScreen(MatchScreen.PAST_STATS)
                }
            }
            // TABLE becomes the only selected pill before its screen is loaded.
            cont.findViewById<LinearLayout>(R.id.pillTable).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.TABLE)
            }
            // LIVE_TICKER becomes the only selected pill before its screen is loaded.
            cont.findViewById<LinearLayout>(R.id.pillTicker).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.LIVE_TICKER)
            }
            // HIGHLIGHTS becomes the only selected pill before its screen is loaded.
            cont.findViewById<LinearLayout>(R.id.pillHighlights).setOnClickListener {
                cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = R.drawable.pill_background
                cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
                cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent

                cont.findViewById<TextView>(R.id.tvHighlights).apply {
                    textColorResource = R.color.white
                    typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvOverview).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvLineup).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvStats).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTable).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                cont.findViewById<TextView>(R.id.tvTicker).apply {
                    textColorResource = R.color.action_accent
                    typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                }
                loadScreen(MatchScreen.HIGHLIGHTS)
            }

            // Every pill is cleared first and the when below then highlights exactly one. Swapping
            // these two steps would wipe the highlight just applied, leaving no pill marked.
            cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = android.R.color.transparent
            cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = android.R.color.transparent

            // The labels are reset along with the backgrounds so that a label left white from an
            // earlier selection does not remain.
            cont.findViewById<TextView>(R.id.tvOverview).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvLineup).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvStats).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvTable).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvTicker).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
            cont.findViewById<TextView>(R.id.tvHighlights).apply {
                textColorResource = R.color.action_accent
                typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }

            // The when covers every MatchScreen value, so a new enum constant will not compile
            // until it is given a pill here as well as a click listener above.
            when (screen) {
                MatchScreen.OVERVIEW -> {
                    cont.findViewById<LinearLayout>(R.id.pillOverview).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvOverview).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.LINEUP -> {
                    cont.findViewById<LinearLayout>(R.id.pillLineup).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvLineup).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                // UPCOMING_STATS and PAST_STATS share one pill, so both highlight pillStats and
                // tvStats. A new stats screen needs its own branch here pointing at the same
                // views, or the header shows nothing as selected.
                MatchScreen.UPCOMING_STATS -> {
                    cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvStats).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.PAST_STATS -> {
                    cont.findViewById<LinearLayout>(R.id.pillStats).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvStats).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.TABLE -> {
                    cont.findViewById<LinearLayout>(R.id.pillTable).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvTable).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.LIVE_TICKER -> {
                    cont.findViewById<LinearLayout>(R.id.pillTicker).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvTicker).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
                MatchScreen.HIGHLIGHTS -> {
                    cont.findViewById<LinearLayout>(R.id.pillHighlights).backgroundResource = R.drawable.pill_background
                    cont.findViewById<TextView>(R.id.tvHighlights).apply {
                        textColorResource = R.color.white
                        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    }
                }
            }
        }
    }
}
