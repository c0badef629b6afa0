/*
 * Turns a list of table items into three kinds of rows: group titles, column headers and team
 * standings. doCreateViewHolder compares the view type against the ordinals of MatchTableRowType
 * to choose a layout and holder. Each holder then fills its inflated ConstraintLayout from one
 * MatchTableDataItem. Record rows read the Standing in tableRow, while group and header rows read
 * only headerName.
 */
package si.telmetra.fan360.ui.matches

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import si.telmetra.fan360.R
import si.telmetra.fan360.network.Standing
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.matches.models.table.MatchTableRowType

class MatchTableAdapter : BaseAdapter<MatchTableDataItem, FanViewHolder<MatchTableDataItem>>() {

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<MatchTableDataItem> {
        // Any view type other than the GROUP or HEADER ordinal falls through to a standings row,
        // so an unrecognised type is drawn with the record layout.
        return if (viewType == MatchTableRowType.GROUP.ordinal) {
            MatchGroupViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_match_table_group, parent, false) as ConstraintLayout
            )
        } else if (viewType == MatchTableRowType.HEADER.ordinal) {
            MatchHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_match_table_header, parent, false) as ConstraintLayout
            )
        } else {
            MatchRecordViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_match_table_row, parent, false) as ConstraintLayout
            )
        }
    }

    class MatchRecordViewHolder(val view: ConstraintLayout) : FanViewHolder<MatchTableDataItem>(view) {
        override fun populateViewHolder(
            item: MatchTableDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((item: MatchTableDataItem?, position: Int, extra: Int) -> Unit)?
        ) {
            // Needs a non-null item whose tableRow is a Standing. Casting null to the non-null
            // Standing type throws, so header or group items must never be given this view type.
            val tableRow = item?.tableRow as Standing

            view.findViewById<TextView>(R.id.tvNumber).text = tableRow.rank.toString()
            view.findViewById<TextView>(R.id.tvTeamName).text = tableRow.teamName
            view.findViewById<TextView>(R.id.tvPld).text = tableRow.played.toString()
            view.findViewById<TextView>(R.id.tvGd).text = tableRow.goalDiff.toString()
            view.findViewById<TextView>(R.id.tvPts).text = tableRow.points.toString()

            // The transparent placeholder keeps a reused row from showing the previous team's
            // badge while the new one loads.
            Glide.with(view.context).load(tableRow.badge)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivTeamLogo))
        }
    }

    class MatchHeaderViewHolder(val view: ConstraintLayout) : FanViewHolder<MatchTableDataItem>(view) {
        override fun populateViewHolder(
            item: MatchTableDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((item: MatchTableDataItem?, position: Int, extra: Int) -> Unit)?
        ) {
            // A null headerName clears the text.
            view.findViewById<TextView>(R.id.tvTeams).text = item?.headerName
        }
    }

    class MatchGroupViewHolder(val view: ConstraintLayout) : FanViewHolder<MatchTableDataItem>(view) {
        override fun populateViewHolder(
            item: MatchTableDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((item: MatchTableDataItem?, position: Int, extra: Int) -> Unit)?
        ) {
            // The group name is inserted into the group_prefix format string. With a null
            // headerName, let is skipped and the label is cleared instead of showing the bare
            // prefix.
            view.findViewById<TextView>(R.id.tvTeams).text = item?.headerName?.let { headerName ->
                view.context.getString(R.string.group_prefix, headerName)
            }
        }
    }
}
