/*
 * Shows tweets as rows inflated from the item_tweet layout, whose root must be a ConstraintLayout.
 * TweetViewHolder fills in the profile name, time and circular avatar. It shows the trimmed text,
 * or hides the text view when the text is blank. It shows an image preview card only when the
 * tweet has an image URL.
 */
package si.telmetra.fan360.ui.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.item_tweet.view.*

import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

class TweetAdapter : BaseAdapter<TweetDataItem, FanViewHolder<TweetDataItem>>() {
    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<TweetDataItem> {
        val view = (LayoutInflater.from(parent.context).inflate(
            R.layout.item_tweet,
            parent,
            false
        ) as androidx.constraintlayout.widget.ConstraintLayout)
        return TweetViewHolder(
            view
        )
    }

    class TweetViewHolder(val view: androidx.constraintlayout.widget.ConstraintLayout) :
        FanViewHolder<TweetDataItem>(view) {
        override fun populateViewHolder(
            item: TweetDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((TweetDataItem, Int, Int) -> Unit)?
        ) {
            // A null item throws NullPointerException here.
            val tweet = item!!.tweet
            view.tvProfileName.text = tweet.profileName

            // The shown text is trimmed, so "  hi " displays as "hi". Null or whitespace-only text
            // collapses the view with GONE, so it takes no space.
            if (tweet.text != null && tweet.text.trim() != "") {
                view.tvContent.text = tweet.text.trim()
                view.tvContent.visibility = View.VISIBLE
            } else {
                // Both branches set visibility because rows are recycled. Without this, a reused
                // row would keep the previous tweet's state.
                view.tvContent.visibility = View.GONE
            }
            view.tvTime.text = tweet.date

            // circleCrop draws the avatar as a circle, with nophotos shown while it loads.
            Glide.with(view.context).load(tweet.profileImage).apply(RequestOptions().circleCrop().placeholder(R.drawable.nophotos)).into(view.ivProfile)

            // A null or empty image URL hides the whole preview card. Any other value shows the
            // card and loads the image into it.
            if (tweet.image == null || tweet.image == "") {
                view.cvPreview.visibility = View.GONE
            } else {
                view.cvPreview.visibility = View.VISIBLE
                Glide.with(view.context).load(tweet.image).apply(RequestOptions().centerInside().placeholder(R.drawable.nophotos)).into(view.ivPreview)
            }

        }
    }
}
