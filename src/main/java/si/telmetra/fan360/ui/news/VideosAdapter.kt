/*
 * Builds the rows of a video list. VideosAdapter inflates item_video as a ConstraintLayout for
 * each VideoViewHolder. populateViewHolder fills in the title, the duration label and a
 * Glide-loaded thumbnail.
 */
package si.telmetra.fan360.ui.news

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.item_video.view.*
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder

class VideosAdapter : BaseAdapter<VideoDataItem, FanViewHolder<VideoDataItem>>() {

    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<VideoDataItem> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video, parent, false) as ConstraintLayout
        return VideoViewHolder(view)
    }

    class VideoViewHolder(val view: ConstraintLayout) : FanViewHolder<VideoDataItem>(view) {

        override fun populateViewHolder(item: VideoDataItem?, position: Int, count: Int, itemClickListener: ((item: VideoDataItem, position: Int, count: Int) -> (Unit))?) {
            // The item is force-unwrapped, so a null item throws.
            val video = item!!.video

            // Fall back to the authors when the video has no title
            if (video.title.trim().isEmpty()) {
                view.tvTitle.text = video.authors
            } else {
                view.tvTitle.text = video.title
            }

            view.tvDuration.text = "2min 30s"

            // nophotos shows while the thumbnail loads and stays if loading fails. centerInside
            // fits the whole image without cropping.
            Glide.with(view.context)
                .load(video.thumbImageUrl)
                .error(R.drawable.nophotos)
                .apply(
                    RequestOptions()
                        .centerInside()
                        .placeholder(
                            R.drawable.nophotos
                        )
                )
                .into(view.ivPhoto)

        }
    }
}
