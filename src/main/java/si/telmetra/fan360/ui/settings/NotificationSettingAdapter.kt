/*
 * Builds the notification settings list from two kinds of row: a plain header and a card per
 * setting with a switch. doCreateViewHolder chooses the layout by view type. Each item holder
 * labels its row from the setting id and shows the checked state. When the switch changes, it
 * writes the new state into the shared NotificationSetting object and then invokes the click
 * callback.
 */
package si.telmetra.fan360.ui.settings

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import si.telmetra.fan360.R
import si.telmetra.fan360.ui.common.BaseAdapter
import si.telmetra.fan360.ui.common.FanViewHolder
import si.telmetra.fan360.ui.settings.models.NotificationSettingRowType

class NotificationSettingAdapter() :
    BaseAdapter<NotificationSettingDataItem, FanViewHolder<NotificationSettingDataItem>>(null) {

    /**
     * Only the HEADER ordinal gets the header layout, and every other view type falls to the
     * setting card. The inflated roots must be a ConstraintLayout and a CardView, or the casts
     * throw.
     */
    override fun doCreateViewHolder(parent: ViewGroup, viewType: Int): FanViewHolder<NotificationSettingDataItem> {
        val view: View
        if (viewType == NotificationSettingRowType.HEADER.ordinal) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_notification_header, parent, false) as ConstraintLayout
            return NotificationSettingHeaderViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_notification_setting, parent, false) as CardView
            return NotificationSettingItemViewHolder(view)
        }
    }

    class NotificationSettingHeaderViewHolder(val view: ConstraintLayout) :
        FanViewHolder<NotificationSettingDataItem>(view) {

        override fun populateViewHolder(
            item: NotificationSettingDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((item: NotificationSettingDataItem, viewType: Int, id: Int) -> Unit)?
        ) {
            // Nothing to populate
        }
    }

    class NotificationSettingItemViewHolder(val view: CardView) :
        FanViewHolder<NotificationSettingDataItem>(view) {

        override fun populateViewHolder(
            item: NotificationSettingDataItem?,
            position: Int,
            count: Int,
            itemClickListener: ((item: NotificationSettingDataItem, viewType: Int, id: Int) -> Unit)?
        ) {
            // Setting rows must carry a non-null item and a non-null setting; a null throws here.
            val setting = item!!.setting!!

            // Ids are compared in lower case, so "MatchStatus" matches "matchstatus". "-1" is the
            // all row, and an unknown id shows the missing string.
            view.findViewById<TextView>(R.id.tvName).text =
                view.context.getString(when (setting.id.toLowerCase()) {
                    "news" -> R.string.notification_news
                    "matchstatus" -> R.string.notification_matchstatus
                    "redcards" -> R.string.notification_redcards
                    "yellowcards" -> R.string.notification_yellowcards
                    "fouls" -> R.string.notification_fouls
                    "substitutions" -> R.string.notification_substitutions
                    "goals" -> R.string.notification_goals
                    "-1" -> R.string.all
                    else -> R.string.missing
                })
            // The old listener is removed first. Otherwise a recycled holder's listener would fire
            // on the isChecked assignment below, write into the previous item and call the
            // callback.
            view.findViewById<SwitchCompat>(R.id.swNotification).setOnCheckedChangeListener(null)
            view.findViewById<SwitchCompat>(R.id.swNotification).isChecked = setting.checked

            if (setting.id == "-1") {
                view.findViewById<TextView>(R.id.tvName).typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            } else {
                view.findViewById<TextView>(R.id.tvName).typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }

            // Tapping the card flips the switch, which then runs the checked-change listener
            // below, so card and switch taps share one path.
            view.findViewById<CardView>(R.id.cvNotification).setOnClickListener(View.OnClickListener {
                view.findViewById<SwitchCompat>(R.id.swNotification).isChecked =
                    !view.findViewById<SwitchCompat>(R.id.swNotification).isChecked
            })

            view.findViewById<SwitchCompat>(R.id.swNotification).setOnCheckedChangeListener { _, isChecked ->
                setting.checked = isChecked
                // view.tag must hold an Int here or the cast throws.
                itemClickListener?.invoke(item, item.viewType, view.tag as Int)
            }
        }
    }
}
