/*
 * Shows rumour news items as cards built from the item_following layout. doCreateViewHolder
 * inflates a CardView and wraps it in a RumorsViewHolder. populateViewHolder then fills in the
 * rumour's title and date and loads its thumbnail with Glide.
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

class RumorsAdapter : BaseAdapter<RumorDataItem, FanViewHolder<RumorDataItem>>() {
    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<RumorDataItem> {
        // This uses the same layout and CardView cast as the other news adapters. A layout with a
        // different root type would throw ClassCastException.
        val view = (LayoutInflater.from(parent.context).inflate(R.layout.item_following, parent, false) as androidx.cardview.widget.CardView)
        return RumorsViewHolder(
            view
        )
    }

    class RumorsViewHolder(val view: androidx.cardview.widget.CardView) : FanViewHolder<RumorDataItem>(view) {
        override fun populateViewHolder(
            item: RumorDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((RumorDataItem, Int, Int) -> Unit)?
        ) {
            // A null item throws NullPointerException here.
            val rumor = item!!.rumor
            view.tvTitle.text = rumor.title
            view.tvDate.text = rumor.date
            // Unlike the related and trending rows, no error drawable is set here. centerInside
            // scales the image down so it fits without cropping.
            Glide.with(view.context).load(rumor.thumbImageUrl).apply(RequestOptions().centerInside().placeholder(R.drawable.nophotos)).into(view.ivPhoto)
        }
    }
}
