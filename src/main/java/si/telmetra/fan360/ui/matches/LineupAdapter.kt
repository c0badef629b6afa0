/*
 * Turns lineup items into list rows: the view type picks a left or right layout, and one holder
 * class fills in the shirt number, player name and an optional section header from each item's
 * lineup. Each LineupDataItem must carry a matching view type, because the layout is chosen from
 * it alone.
 */
package si.telmetra.fan360.ui.matches

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.LineupType

class LineupAdapter : BaseAdapter<LineupDataItem, FanViewHolder<LineupDataItem>>() {

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<LineupDataItem> {
        // Only the ordinal of LineupType.LEFT gives the left layout; any other view type, unknown
        // values included, falls back to the right layout.
        return if (viewType == LineupType.LEFT.ordinal) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_lineup_left, parent, false)
            // Both layouts need a ConstraintLayout root, or this cast throws a ClassCastException.
            LineupViewHolder(view as ConstraintLayout)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_lineup_right, parent, false)
            LineupViewHolder(view as ConstraintLayout)
        }
    }

    class LineupViewHolder(val view: ConstraintLayout) : FanViewHolder<LineupDataItem>(view) {
        override fun populateViewHolder(item: LineupDataItem?, position: Int, count: Int, itemClickListener: ((item: LineupDataItem, position: Int, action: Int) -> Unit)?) {
            // A null item throws here, so the adapter must always pass a real item.
            val lineup = item!!.lineup

            // A jersey number of -1 hides the shirt number; any other value, e.g. 7, shows it as
            // "7".
            if (lineup.jerseyNumber == -1)
                view.findViewById<TextView>(R.id.tvShirtNumber).visibility = View.GONE
            else
                view.findViewById<TextView>(R.id.tvShirtNumber).visibility = View.VISIBLE

            // The text is set even when the view is hidden, so -1 still becomes "-1" in the gone
            // view.
            view.findViewById<TextView>(R.id.tvShirtNumber).text = lineup.jerseyNumber.toString()
            view.findViewById<TextView>(R.id.tvPlayerName).text = lineup.name

            // Visibility is set on both branches, so a view that held a header for an earlier
            // lineup loses it when the next lineup has none.
            if (lineup.headerName != null) {
                view.findViewById<TextView>(R.id.tvHeaderTitle).text = lineup.headerName
                view.findViewById<TextView>(R.id.tvHeaderTitle).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.tvHeaderTitle).visibility = View.GONE
            }
        }
    }
}
