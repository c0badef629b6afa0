/*
 * Binds a paged list of news entries into rows built from the item_news layout, with the first row
 * also serving as the list's section header. The paging base class supplies entries through
 * getItem, which can return null for entries not yet loaded. onBindViewHolder stores the row's
 * position in the view tag, then passes the entry, position, item count and the shared click
 * callback to NewsViewHolder.populateViewHolder. Filter-pill taps and row taps both report through
 * that one callback, and DIFF tells the paging list which entries changed.
 */
package si.telmetra.fan360.ui.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import kotlinx.android.synthetic.main.item_news.view.*
import org.jetbrains.anko.setBackgroundResource
import org.jetbrains.anko.setTextColorResource
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.news.models.NewsCategory
import si.telmetra.fan360.ui.news.models.NewsFilter
import si.telmetra.fan360.ui.onboarding.OnboardingActivity
import si.telmetra.fan360.ui.onboarding.models.OnboardingType
import si.telmetra.fan360.ui.settings.SettingsActivity

class NewsListAdapter : PagedListAdapter<NewsDataItem, FanViewHolder<NewsDataItem>>(DIFF()) {

    /**
     * Called with (item, second, third): pill taps pass -1 and a NewsFilter ordinal, row taps pass
     * item.viewType and the position from the view tag. It is lateinit, so it must be set before
     * the first bind, because onBindViewHolder reads it.
     */
    lateinit var itemClickListener: (NewsDataItem?, Int, Int) -> Unit

    /**
     * Holders are reused across positions, so a bind has to set the visibility of every optional
     * view it relies on rather than assume the layout defaults.
     */
    class NewsViewHolder(val view: ConstraintLayout): FanViewHolder<NewsDataItem>(view) {

        override fun populateViewHolder(
            item: NewsDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((NewsDataItem?, Int, Int) -> Unit)?) {

            // Only position 0 carries the header, so the category title and the following controls
            // appear once, at the top.
            if(position == 0) {
                view.tvHeaderTitle.visibility = View.VISIBLE
                view.tvHeaderTitle.text = item?.category?.getTranslation(view.context)

                if(item?.category == NewsCategory.FOLLOWING) {
                    view.llPills.visibility = View.VISIBLE
                    view.btnAvatar.visibility = View.VISIBLE
                    view.clHeader.visibility = View.VISIBLE
                    view.tvEdit.visibility = View.VISIBLE
                    view.ivEdit.visibility = View.VISIBLE

                    view.btnAvatar.setOnClickListener {
                        view.context?.let {
                            SettingsActivity.start(it)
                        }
                    }

                    // Highlights the pill matching the entry's filter. For TEAMS, pillTeams gets
                    // pill_background and white text while the other pills become transparent with
                    // action_accent text. Filters outside these three branches leave the pill
                    // styling unchanged.
                    when(item.filter) {
                        NewsFilter.ALL -> {
                            view.pillAll.setBackgroundResource(R.drawable.pill_background)
                            view.pillTeams.setBackgroundResource(android.R.color.transparent)
                            view.pillPlayers.setBackgroundResource(android.R.color.transparent)
                            view.pillVideo.setBackgroundResource(android.R.color.transparent)
                            view.tvTeams.setTextColorResource(R.color.action_accent)
                            view.tvAll.setTextColorResource(R.color.white)
                            view.tvPlayers.setTextColorResource(R.color.action_accent)
                            view.tvVideo.setTextColorResource(R.color.action_accent)
                        }
                        NewsFilter.TEAMS -> {
                            view.pillTeams.setBackgroundResource(R.drawable.pill_background)
                            view.pillAll.setBackgroundResource(android.R.color.transparent)
                            view.pillPlayers.setBackgroundResource(android.R.color.transparent)
                            view.pillVideo.setBackgroundResource(android.R.color.transparent)
                            view.tvTeams.setTextColorResource(R.color.white)
                            view.tvAll.setTextColorResource(R.color.action_accent)
                            view.tvPlayers.setTextColorResource(R.color.action_accent)
                            view.tvVideo.setTextColorResource(R.color.action_accent)
                        }
                        NewsFilter.PLAYERS -> {
                            view.pillPlayers.setBackgroundResource(R.drawable.pill_background)
                            view.pillAll.setBackgroundResource(android.R.color.transparent)
                            view.pillTeams.setBackgroundResource(android.R.color.transparent)
                            view.pillVideo.setBackgroundResource(android.R.color.transparent)
                            view.tvPlayers.setTextColorResource(R.color.white)
                            view.tvAll.setTextColorResource(R.color.action_accent)
                            view.tvTeams.setTextColorResource(R.color.action_accent)
                            view.tvVideo.setTextColorResource(R.color.action_accent)
                        }
                        else -> {}
                    }
                } else {
                    view.llPills.visibility = View.GONE
                    view.btnAvatar.visibility = View.GONE
                    view.clHeader.visibility = View.GONE
                    view.tvEdit.visibility = View.GONE
                    view.ivEdit.visibility = View.GONE
                    // tvTag is hidden here, and the FOLLOWING tag block further down only runs for
                    // that category.
                    view.tvTag.visibility = View.GONE
                }

                // These listeners are attached on every position-0 bind whatever the category,
                // replacing any earlier listeners on the same views.
                view.tvEdit.setOnClickListener {
                    OnboardingActivity.start(view.context, OnboardingType.SELECT_TEAM)
                }
                // A tap restyles the pills at once, without waiting for a rebind, then reports -1
                // and the chosen filter's ordinal so the caller can reload with that filter.
                view.pillAll.setOnClickListener {
                    view.pillAll.setBackgroundResource(R.drawable.pill_background)
                    view.pillTeams.setBackgroundResource(android.R.color.transparent)
                    view.pillPlayers.setBackgroundResource(android.R.color.transparent)
                    view.pillVideo.setBackgroundResource(android.R.color.transparent)
                    view.tvTeams.setTextColorResource(R.color.action_accent)
                    view.tvAll.setTextColorResource(R.color.white)
                    view.tvPlayers.setTextColorResource(R.color.action_accent)
                    view.tvVideo.setTextColorResource(R.color.action_accent)
                    itemClickListener?.invoke(item, -1, NewsFilter.ALL.ordinal)
                }
                view.pillTeams.setOnClickListener {
                    view.pillTeams.setBackgroundResource(R.drawable.pill_background)
                    view.pillAll.setBackgroundResource(android.R.color.transparent)
                    view.pillPlayers.setBackgroundResource(android.R.color.transparent)
                    view.pillVideo.setBackgroundResource(android.R.color.transparent)
                    view.tvTeams.setTextColorResource(R.color.white)
                    view.tvAll.setTextColorResource(R.color.action_accent)
                    view.tvPlayers.setTextColorResource(R.color.action_accent)
                    view.tvVideo.setTextColorResource(R.color.action_accent)
                    itemClickListener?.invoke(item, -1, NewsFilter.TEAMS.ordinal)
                }
                view.pillPlayers.setOnClickListener {
                    view.pillPlayers.setBackgroundResource(R.drawable.pill_background)
                    view.pillAll.setBackgroundResource(android.R.color.transparent)
                    view.pillTeams.setBackgroundResource(android.R.color.transparent)
                    view.pillVideo.setBackgroundResource(android.R.color.transparent)
                    view.tvPlayers.setTextColorResource(R.color.white)
                    view.tvAll.setTextColorResource(R.color.action_accent)
                    view.tvTeams.setTextColorResource(R.color.action_accent)
                    view.tvVideo.setTextColorResource(R.color.action_accent)
                    itemClickListener?.invoke(item, -1, NewsFilter.PLAYERS.ordinal)
                }

            } else {
                view.clHeader.visibility = View.GONE
                view.tvHeaderTitle.visibility = View.GONE
            }

            // The tag shows only for FOLLOWING entries whose tagList is non-null. For other
            // categories tvTag keeps whatever visibility it already had.
            if(item?.category == NewsCategory.FOLLOWING) {
                item.newsItem?.tagList?.let {
                    view.tvTag.text = it
                    view.tvTag.visibility = View.VISIBLE
                } ?: run {
                    view.tvTag.visibility = View.GONE
                }
            }

            // Comparing with true treats a null entry, null newsItem or null flag as no ad. A new
            // ad request is built and loaded on every bind that shows the banner.
            if(item?.newsItem?.displayAd == true) {
                view.bannerView.visibility = View.VISIBLE
                val adRequest = AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build()
                view.bannerView.loadAd(adRequest)
            } else {
                view.bannerView.visibility = View.GONE
            }

            // For a placeholder (a null entry or null newsItem) the title, date and image are
            // cleared, so a recycled row does not keep showing the previous article.
            if(item?.newsItem == null) {
                view.tvTitle.text = null
                view.tvDate.text = null
                view.ivPhoto.setImageDrawable(null)
            }

            item?.let {
                it.newsItem?.let { newsItem ->
                    // Videos without a title show their authors instead
                    if(item.category == NewsCategory.VIDEOS) {
                        // Trimming makes a title of only spaces, such as "  ", count as empty, so
                        // the authors are shown instead.
                        if(newsItem.title.trim().isEmpty()) {
                            view.tvTitle.text = newsItem.authors
                        } else {
                            view.tvTitle.text = newsItem.title
                        }
                    } else {
                        view.tvTitle.text = newsItem.title
                    }
                    view.tvDate.text = newsItem.date
                    // The third argument comes from the tag set in onBindViewHolder, and the cast
                    // relies on that tag having been set to an Int before this bind.
                    view.clContainer.setOnClickListener {
                        itemClickListener?.invoke(item, item.viewType, view.tag as Int)
                    }

                    // The image loads asynchronously with centerInside scaling, and the nophotos
                    // drawable stays visible until it arrives.
                    Glide.with(view.context)
                        .load(newsItem.thumbImageUrl)
                        .apply(RequestOptions().centerInside().placeholder(R.drawable.nophotos))
                        .into(view.ivPhoto)

                }
            }

        }
    }

    /**
     * Every view type uses the same layout, and viewType is not consulted here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : FanViewHolder<NewsDataItem>{
        val view = LayoutInflater.from(parent.context)
                      .inflate(R.layout.item_news, parent, false) as ConstraintLayout
        return NewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: FanViewHolder<NewsDataItem>, position: Int) {
        // The position is stored before populateViewHolder runs, so the row click listener can
        // read it later.
        holder.itemView.tag = position
        // getItem may return null while a page is still loading, and populateViewHolder handles
        // that null.
        holder.populateViewHolder(getItem(position), position, itemCount, itemClickListener)
    }

    override fun getItemViewType(position: Int): Int {
        // Placeholders have no entry, so they map to view type -1.
        return getItem(position)?.viewType ?: -1
    }

    /**
     * Two entries count as the same row only when the news id, filter and category all match. The
     * same article under another filter is a different row, and two entries with null newsItem but
     * matching filter and category count as the same.
     */
    class DIFF: DiffUtil.ItemCallback<NewsDataItem>() {
        override fun areItemsTheSame(oldItem: NewsDataItem, newItem: NewsDataItem): Boolean {
            return oldItem.newsItem?.newsItemId == newItem.newsItem?.newsItemId &&
                    oldItem.filter == newItem.filter &&
                    oldItem.category == newItem.category
        }

        override fun areContentsTheSame(oldItem: NewsDataItem, newItem: NewsDataItem): Boolean {
            // Content equality is left to NewsDataItem's own equals.
            return oldItem == newItem
        }

    }

}
