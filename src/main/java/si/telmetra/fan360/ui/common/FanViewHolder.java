package si.telmetra.fan360.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Typed view holder so a binding receives its own item subclass and no cast is needed.
 * Java, so that the Kotlin holders may override it with nullable or non-null item and listener
 * types alike.
 */
public abstract class FanViewHolder<T extends FanDataItem> extends RecyclerView.ViewHolder {

    /**
     * A subclass binds nothing here. All binding happens in populateViewHolder, which may run many
     * times for one holder.
     */
    public FanViewHolder(View view) {
        super(view);
    }

    /**
     * Use this to populate the content of the layout into this view holder.
     *
     * @param item the data item, instance of FanDataItem
     * @param position position of this item in the list
     * @param count the size of the data list
     * @param itemClickListener click listener
     */
    public abstract void populateViewHolder(T item, int position, int count,
                                            Function3<T, Integer, Integer, Unit> itemClickListener);

}
