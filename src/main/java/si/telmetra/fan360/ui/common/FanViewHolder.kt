package si.telmetra.fan360.ui.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Typed view holder so a binding receives its own item subclass and no cast is needed.
 */
abstract class FanViewHolder<T: FanDataItem>(view: View): RecyclerView.ViewHolder(view) {

    /**
     * Use this to populate the content of the layout into this view holder.
     *
     * @param item the data item, instance of FanDataItem
     * @param position position of this item in the list
     * @param count the size of the data list
     * @param itemClickListener click listener
     */
    abstract fun populateViewHolder(item: T, position: Int, count: Int,
                                    itemClickListener: (item: T, position: Int, type: Int) -> Unit)

}
