package si.telmetra.fan360.ui.common

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * The same offset, read from a dimension resource, on every side of every item.
 */
class ItemOffsetDecoration(context: Context, @DimenRes offsetId: Int) : RecyclerView.ItemDecoration() {

    /**
     * The offset is read once, in pixels, so a configuration change needs a new decoration.
     */
    private val offset = context.resources.getDimensionPixelSize(offsetId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Two neighbouring items each add the offset, so the gap between them is double. For
        // example, 8px on each gives 16px.
        outRect.set(offset, offset, offset, offset)
    }
}
