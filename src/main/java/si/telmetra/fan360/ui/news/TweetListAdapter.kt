/*
 * Builds the rows of a tweet list. The adapter inflates item_tweet as a ConstraintLayout and wraps
 * it in a TweetListViewHolder, and BaseAdapter then calls populateViewHolder to bind each row.
 * Binding shows the header only on the first row and hides the text or the preview image when the
 * tweet has none. Glide loads the profile and preview images.
 */
package si.telmetra.fan360.ui.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_tweet.view.*
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

class TweetListAdapter : BaseAdapter<TweetDataItem, FanViewHolder<TweetDataItem>>() {

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<TweetDataItem> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tweet, parent, false) as ConstraintLayout

        return TweetListViewHolder(view)
    }

    class TweetListViewHolder(val view: ConstraintLayout) : FanViewHolder<TweetDataItem>(view) {

        /**
         * The item is force-unwrapped, so a null item throws. Visibility is set in both branches
         * because holders are recycled: a row that was once at position 0 would otherwise keep
         * showing its header further down the list.
         */
        override fun populateViewHolder(item: TweetDataItem?, position: Int, count: Int, itemClickListener: ((item: TweetDataItem, position: Int, count: Int) -> (Unit))?) {
            // Only the first row shows the list header
            if (position == 0) {
                view.tvHeaderTitle.visibility = View.VISIBLE
            } else {
                view.tvHeaderTitle.visibility = View.GONE
            }

            val tweet = item!!.tweet

            view.tvProfileName.text = tweet.profileName

            // Text made only of whitespace counts as empty, so a tweet whose text is "  " hides
            // tvContent. Shown text is trimmed.
            if (tweet.text == null || tweet.text.trim() == "") {
                view.tvContent.visibility = View.GONE
            } else {
                view.tvContent.text = tweet.text.trim()
                view.tvContent.visibility = View.VISIBLE
            }

            view.tvTime.text = tweet.date
            // The profile picture is cropped to a circle, and nophotos shows while it loads.
            Glide.with(view.context)
                .load(tweet.profileImage)
                .apply(
                    RequestOptions()
                        .circleCrop()
                        .placeholder(
                            R.drawable.nophotos
                        )
                )
                .into(view.ivProfile)

            // Unlike the text, the image URL is not trimmed, so only a null or exactly empty value
            // hides the preview card.
            if (tweet.image == null || tweet.image == "") {
                view.cvPreview.visibility = View.GONE
            } else {
                view.cvPreview.visibility = View.VISIBLE
                // centerInside fits the whole preview inside ivPreview without cropping it.
                Glide.with(view.context)
                    .load(tweet.image)
                    .apply(
                        RequestOptions()
                            .centerInside()
                            .placeholder(
                                R.drawable.nophotos
                            )
                    )
                    .into(view.ivPreview)
            }
        }
    }
}
