/*
 * Lays out children as a LinearLayoutManager does, but catches an IndexOutOfBoundsException thrown
 * during a layout pass. It prints the stack trace and returns instead of letting the exception end
 * the process.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager that swallows the "inconsistency detected" crash a list gets when its
 * data changes under a layout pass.
 */
public class KasLinearLayoutManager extends LinearLayoutManager {

    public KasLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
