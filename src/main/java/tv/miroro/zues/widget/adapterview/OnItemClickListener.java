/*
 * Position-based counterpart of ListItemClickListener; the listener looks the item up itself.
 */
package tv.miroro.zues.widget.adapterview;

import android.view.View;

/**
 * Click on an adapter row (or on one of its click views), with the adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
