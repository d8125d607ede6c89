/*
 * Finds row children by id once per recycled view, caching them in a SparseArray stored as the
 * view's tag.
 */
package tv.miroro.zues.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches child look-ups of a list item view in the view's tag.
 */
public final class ViewHolder {

    private ViewHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The tag must hold nothing else; another object there makes this cast throw.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
