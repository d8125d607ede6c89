/*
 * Row tap callback that delivers the row's data item, not a position.
 */
package tv.miroro.zues.widget.adapterview;

import android.view.View;

/**
 * Click on a list row, with the row's item.
 */
public interface ListItemClickListener<T> {
    void onItemClick(View view, T item);
}
