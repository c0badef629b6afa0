/*
 * Shows teams as square tiles in a grid, each with its name, badge and a selection state.
 * doCreateViewHolder inflates a tile and sizes it from the parent's measured width.
 * SelectTeamViewHolder.populateViewHolder then fills it from the TeamModel inside each
 * TeamDataItem.
 */
package si.telmetra.fan360.ui.onboarding

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlin.math.roundToInt

import org.jetbrains.anko.backgroundResource

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

class SelectTeamAdapter: BaseAdapter<TeamDataItem, FanViewHolder<TeamDataItem>>() {

    /**
     * The padding is 32dp in pixels, recomputed from the system density on every read and
     * truncated; at density 2.75 it is 88.
     */
    val padding get()= (32 * Resources.getSystem().displayMetrics.density).toInt()

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<TeamDataItem> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_team, parent, false) as ConstraintLayout
        val layoutParams = view.layoutParams
        // Roughly three items fit across the parent's width
        layoutParams.width = ((parent.measuredWidth - padding)/3.2).roundToInt()
        // Height copies width so each tile stays square.
        layoutParams.height = layoutParams.width
        view.layoutParams = layoutParams
        return SelectTeamViewHolder(view)
    }

    class SelectTeamViewHolder(val view: ConstraintLayout): FanViewHolder<TeamDataItem>(view) {

        override fun populateViewHolder(item: TeamDataItem?, position: Int, count: Int, itemClickListener: ((dataItem: TeamDataItem?, position: Int, id: Int) -> Unit)?) {
            // A null item throws here, so only non-null TeamDataItems may be bound.
            val team = item!!.model.team
            view.findViewById<TextView>(R.id.tvName).text = team.teamTitle
            // centerInside keeps the whole badge inside the view, and the transparent placeholder
            // leaves the tile blank until the image loads.
            Glide.with(view.context)
                .load(team.badge)
                .apply(RequestOptions().centerInside().placeholder(android.R.color.transparent))
                .into(view.findViewById(R.id.ivLogo))
            // Both branches set the background and the check icon, because a recycled view still
            // carries the state of the team it showed before; INVISIBLE keeps the icon's space in
            // the layout.
            if (item.model.selected){
                view.findViewById<ConstraintLayout>(R.id.selectionContainer).backgroundResource = R.drawable.item_bordered_background
                view.findViewById<ImageView>(R.id.ivCheck).visibility = View.VISIBLE
            } else {
                view.findViewById<ConstraintLayout>(R.id.selectionContainer).backgroundResource = android.R.color.transparent
                view.findViewById<ImageView>(R.id.ivCheck).visibility = View.INVISIBLE
            }
        }

    }

}
