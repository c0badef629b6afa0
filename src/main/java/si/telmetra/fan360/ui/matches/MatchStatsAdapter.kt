/*
 * Shows match statistics as rows that compare a left and a right value. Every viewType inflates
 * the same item_match_stats layout, and the holder copies one MatchStatsItem into two value
 * labels, a translated name and two progress bars.
 */
package si.telmetra.fan360.ui.matches

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

class MatchStatsAdapter : BaseAdapter<MatchStatsDataItem, FanViewHolder<MatchStatsDataItem>>() {

    override fun doCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FanViewHolder<MatchStatsDataItem> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_stats, parent, false) as ConstraintLayout
        return MatchStatsViewHolder(view)
    }

    class MatchStatsViewHolder(val view: ConstraintLayout): FanViewHolder<MatchStatsDataItem>(view) {

        override fun populateViewHolder(
            data: MatchStatsDataItem?,
            pos: Int,
            totalSize: Int,
            onItemClickListener: ((MatchStatsDataItem, Int, Int) -> Unit)?
        ) {
            // data must be non-null, otherwise binding throws.
            val stats = data!!.data
            view.findViewById<TextView>(R.id.tvLeftValue).text = stats.valueLeft
            view.findViewById<TextView>(R.id.tvRightValue).text = stats.valueRight
            view.findViewById<TextView>(R.id.tvName).text = stats.name.getTranslation(view.context)
            // toInt() truncates the progress values, so 62.9 shows as 62; ProgressBar clamps
            // anything outside its range.
            view.findViewById<ProgressBar>(R.id.pbLeft).progress = stats.progressLeft.toInt()
            view.findViewById<ProgressBar>(R.id.pbRight).progress = stats.progressRight.toInt()

        }
    }
}
