/*
 * Shows related news items as cards. doCreateViewHolder inflates the item_following layout as a
 * CardView and wraps it in a RelatedViewHolder. That holder's populateViewHolder writes the item's
 * title and date into the card and loads its thumbnail with Glide.
 */
package si.telmetra.fan360.ui.news

import android.view.LayoutInflater
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.item_following.view.*

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

class RelatedNewsAdapter : BaseAdapter<RelatedDataItem, FanViewHolder<RelatedDataItem>>() {
    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<RelatedDataItem> {
        // The layout root must be a CardView, or the cast throws ClassCastException. attachToRoot
        // is false because the RecyclerView attaches the row itself, while the parent still
        // supplies the layout params.
        val view = (LayoutInflater.from(parent.context).inflate(R.layout.item_following, parent, false) as androidx.cardview.widget.CardView)
        return RelatedViewHolder(
            view
        )
    }

    class RelatedViewHolder(val view: androidx.cardview.widget.CardView) : FanViewHolder<RelatedDataItem>(view) {
        override fun populateViewHolder(
            item: RelatedDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((RelatedDataItem, Int, Int) -> Unit)?
        ) {
            // A null item throws NullPointerException here, so a populated item must always be
            // passed in.
            val newsItem = item!!.newsItem
            view.tvTitle.text = newsItem.title
            view.tvDate.text = newsItem.date
            Glide.with(view.context).load(newsItem.thumbImageUrl).error(R.drawable.nophotos).apply(RequestOptions().centerInside().placeholder(R.drawable.nophotos)).into(view.ivPhoto)
        }
    }
}
