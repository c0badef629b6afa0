/*
 * Shows news items as cards in a list. The adapter inflates the same card layout for every view
 * type and wraps it in a view holder. The holder fills in the title and date and loads the
 * thumbnail image.
 */
package si.telmetra.fan360.ui.news

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

class FollowingAdapter : BaseAdapter<FollowingDataItem, FanViewHolder<FollowingDataItem>>() {

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<FollowingDataItem> {
        val inflater = LayoutInflater.from(parent.context)
        val followingCard = inflater.inflate(R.layout.item_following, parent, false) as CardView
        return FollowingViewHolder(followingCard)
    }

    class FollowingViewHolder(val view: CardView): FanViewHolder<FollowingDataItem>(view) {

        override fun populateViewHolder(item: FollowingDataItem?, position: Int, count: Int, itemClickListener: (item: FollowingDataItem, position: Int, count: Int)->Unit) {
            // Assumes a non-null item, so a null item throws here.
            val following = item!!.following
            view.findViewById<TextView>(R.id.tvTitle)!!.text = following.title
            view.findViewById<TextView>(R.id.tvDate)!!.text = following.date
            // The nophotos drawable shows while the image loads and again if it fails to load. The
            // image is scaled down to fit inside the view without cropping.
            Glide.with(view.context)
                    .load(following.thumbImageUrl)
                    .error(R.drawable.nophotos)
                    .apply(RequestOptions() .centerInside().placeholder(R.drawable.nophotos))
                    .into(view.findViewById<ImageView>(R.id.ivPhoto)!!)
        }
    }
}
