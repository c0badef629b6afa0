package si.telmetra.fan360.ui.news

import android.view.LayoutInflater
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.item_following.view.*

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

/**
 * Shows trending news items as cards. doCreateViewHolder inflates item_following as a CardView,
 * and TrendingViewHolder binds each item. It writes the item's title and date and loads its
 * thumbnail with Glide, falling back to a stock image.
 */
class TrendingAdapter : BaseAdapter<TrendingDataItem, FanViewHolder<TrendingDataItem>>() {
    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<TrendingDataItem> {
        // The layout root must be a CardView, or the cast fails. The row is not attached to the
        // parent because the RecyclerView adds it itself.
        val view = (LayoutInflater.from(parent.context).inflate(
            R.layout.item_following,
            parent,
            false
        ) as androidx.cardview.widget.CardView)
        return TrendingViewHolder(
            view
        )
    }

    class TrendingViewHolder(val view: androidx.cardview.widget.CardView) : FanViewHolder<TrendingDataItem>(view) {
        override fun populateViewHolder(
            item: TrendingDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((TrendingDataItem, Int, Int) -> Unit)?
        ) {
            // A null item throws NullPointerException, so callers must supply a populated
            // TrendingDataItem.
            val trending = item!!.trending
            view.tvTitle.text = trending.title
            view.tvDate.text = trending.date
            // nophotos is the placeholder while the image loads and the error image if the load
            // fails. centerInside fits the thumbnail without cropping it.
            Glide.with(view.context).load(trending.thumbImageUrl).error(R.drawable.nophotos).apply(RequestOptions().centerInside().placeholder(R.drawable.nophotos)).into(view.ivPhoto)
        }
    }
}
