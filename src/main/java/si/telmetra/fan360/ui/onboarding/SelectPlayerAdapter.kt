/*
 * Lays out player tiles for the onboarding picker. Each tile is sized square from the parent's
 * width, and binding shows the player's name and a circle-cropped photo. A selected tile also gets
 * a border and a check mark.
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
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

class SelectPlayerAdapter : BaseAdapter<PlayerDataItem, FanViewHolder<PlayerDataItem>>() {

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<PlayerDataItem> {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_player, parent, false) as ConstraintLayout
        val layoutParams = itemView.layoutParams
        // Width is (parent width − padding) / 3.2. Example: a parent of 1080 px at density 3 gives
        // padding 96 px, and (1080 − 96) / 3.2 = 307.5, rounded to 308 px for both width and
        // height.
        val columnCount = 3.2
        layoutParams.width = Math.round( (parent.measuredWidth - padding) / columnCount).toInt()
        layoutParams.height = layoutParams.width
        itemView.layoutParams = layoutParams
        return SelectPlayerViewHolder(itemView)
    }

    /**
     * 32 dp converted to pixels with the system display density, recomputed on each access.
     */
    val padding: Int get() {
        val paddingDp = 32
        return (paddingDp * Resources.getSystem().displayMetrics.density).toInt()
    }

    class SelectPlayerViewHolder(val view: ConstraintLayout) : FanViewHolder<PlayerDataItem>(view) {

        override fun populateViewHolder(item: PlayerDataItem?, position: Int, count: Int,
                                        itemClickListener: ((player: PlayerDataItem, position: Int, count: Int) -> Unit)?) {
            val player = item!!.model.player

            view.findViewById<TextView>(R.id.tvName).text = player.name

            // Uses the small image when present, falling back to the full image when imageSmall is
            // an empty string.
            val playerImageUrl = if (player.imageSmall.isEmpty()) player.image else player.imageSmall
            Glide.with(view.context)
                .load(playerImageUrl).apply(RequestOptions().circleCrop().placeholder(android.R.color.transparent))
                .into(view.findViewById<ImageView>(R.id.ivLogo))

            // Both branches set the background and the check, so nothing from an item bound
            // earlier to the same holder carries over; INVISIBLE keeps the check's space in the
            // layout.
            if (item.model.selected) {
                view.findViewById<ConstraintLayout>(R.id.selectionContainer).setBackgroundResource(R.drawable.item_bordered_background)
                view.findViewById<ImageView>(R.id.ivCheck).visibility = View.VISIBLE
            }
            else {
                view.findViewById<ConstraintLayout>(R.id.selectionContainer).setBackgroundResource(android.R.color.transparent)
                view.findViewById<ImageView>(R.id.ivCheck).visibility = View.INVISIBLE
            }
        }
    }
}
