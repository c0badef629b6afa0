/*
 * Base RecyclerView adapter that holds its rows in a mutable list and takes each row's view type
 * from item.viewType. Subclasses build holders in doCreateViewHolder. The base gives each holder
 * one click listener when it is created, and on bind stores the row position in the item view's
 * tag. A click reads that tag to find the row and passes the item, its viewType and the position
 * to itemClickListener. The mutators change the list and send matching notify calls, except
 * setItems.
 */
package si.telmetra.fan360.ui.common

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * The JvmName on the setter avoids a JVM signature clash with the explicit setItemClickListener
 * below.
 */
abstract class BaseAdapter<TData : FanDataItem, TViewHolder : FanViewHolder<TData>>
    (@set:JvmName("changeItemClickListener") var itemClickListener: ((TData, Int, Int) -> Unit)? = null)
    : RecyclerView.Adapter<TViewHolder>() {

    /**
     * The JvmNames free getItems and setItems for the explicit methods below.
     */
    @get:JvmName("itemList") @set:JvmName("changeItemList")
    var items: MutableList<TData> = ArrayList()

    fun getItems(): MutableList<TData> = items

    /**
     * Replaces the list reference without copying or notifying; the caller must refresh the view.
     */
    fun setItems(items: MutableList<TData>) {
        this.items = items
    }

    fun setItemClickListener(itemClickListener: (TData, Int, Int) -> Unit) {
        this.itemClickListener = itemClickListener
    }

    fun addItem(item: TData) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addItem(index: Int, item: TData) {
        items.add(index, item)
        notifyItemInserted(index)
        // The rows after it moved, so they are bound again and their click tags follow.
        notifyItemRangeChanged(index + 1, items.size - index - 1)
    }

    /**
     * A null list is ignored; the whole data set is refreshed because every row after index
     * shifts.
     */
    fun addAllItems(index: Int, items: List<TData>?) {
        if (items != null) {
            this.items.addAll(index, items)
            notifyDataSetChanged()
        }
    }

    fun removeAllItems() {
        // The size is captured before clearing because the removal range needs it; for example, 5
        // items notify removal of positions 0 to 4.
        val size = items.size
        items.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun getItem(position: Int): TData {
        return items[position]
    }

    private fun handleItemClick(item: TData, position: Int) {
        if (itemClickListener != null) {
            itemClickListener!!.invoke(item, item.viewType, position)
        }
    }

    abstract fun doCreateViewHolder(parent: ViewGroup, viewType: Int): TViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TViewHolder {
        val vh = doCreateViewHolder(parent, viewType)
        vh.itemView.setOnClickListener {
                // The tag holds the position from the last bind; this guard skips a stale tag past
                // the current end, such as tag 4 after the list shrank to 3 items.
                if (items.size > it.tag as Int) {
                    handleItemClick(items[it.tag as Int], it.tag as Int);
                }
                
        }
        return vh
    }

    override fun onBindViewHolder(holder: TViewHolder, position: Int) {
        (holder.itemView).tag = position  // item click
        holder.populateViewHolder(items[position], position, itemCount, itemClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }
}
