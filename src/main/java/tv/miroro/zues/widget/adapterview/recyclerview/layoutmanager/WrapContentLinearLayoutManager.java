/*
 * Fixes a KasLinearLayoutManager to a vertical, top-to-bottom layout, keeping its catch of layout
 * IndexOutOfBoundsExceptions.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager;

import android.content.Context;

/**
 * A vertical {@link KasLinearLayoutManager}.
 */
public class WrapContentLinearLayoutManager extends KasLinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
