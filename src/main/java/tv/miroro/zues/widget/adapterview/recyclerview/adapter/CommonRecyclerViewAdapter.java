/*
 * Binds a list to a RecyclerView by inflating one layout per view type and handing each row down a
 * chain of overridable bind hooks. onCreateViewHolder builds a ViewHolder that shares the
 * adapter's listener. onBindViewHolder looks up the item, which is null for a position outside the
 * list, and calls bindViewAt, which passes down through bindItem, bind and convert to the empty
 * bindView. A subclass overrides whichever level it wants, and the levels below it run only if
 * that override calls super. The ViewHolder caches child views by id and offers chained setters;
 * its one click handler serves both the row and any child views registered for clicks.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.adapterview.OnItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.spanny.Spanny;

/**
 * A RecyclerView adapter over a list with one layout (or one per view type through
 * {@link #getLayoutId(int)}). Rows are bound in {@link #bindViewAt(ViewHolder, Object, int)}, which
 * falls through the other names subclasses override: bindItem, bind, convert, bindView. Row
 * clicks and clicks on the views named with setClickViews/addClickViews go to the listener with
 * the adapter position.
 */
public class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewAdapter.ViewHolder> {

    protected List<T> data;
    protected int layoutId;
    protected OnItemClickListener listener;

    public CommonRecyclerViewAdapter(List<T> data, int layoutId, OnItemClickListener listener) {
        // A null list becomes an empty one, so getItemCount and getItem never meet null; a
        // non-null list is kept as given, so later changes to it show after a notify call.
        this.data = data != null ? data : new ArrayList<T>();
        this.layoutId = layoutId;
        this.listener = listener;
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        // Every row is redrawn, since no finer change is known.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Out-of-range positions such as -1 or data.size() give null rather than throwing, so bind
        // hooks must accept a null item.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public int getLayoutId(int viewType) {
        // Every view type gets the constructor's layout; an adapter with several types overrides
        // this.
        return layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView add the row itself while the parent's layout
        // params still apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new ViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindViewAt(holder, getItem(position), position);
    }

    public void bindViewAt(ViewHolder holder, T item, int position) {
        // position is dropped here, so an override of bindViewAt is the only hook that sees it.
        bindItem(holder, item);
    }

    public void bindItem(ViewHolder holder, T item) {
        bind(holder, item);
    }

    public void bind(ViewHolder holder, T item) {
        convert(holder, item);
    }

    public void convert(ViewHolder holder, T item) {
        bindView(holder, item);
    }

    /**
     * Empty end of the chain: a row whose adapter overrides none of the hooks stays as inflated.
     */
    public void bindView(ViewHolder holder, T item) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Caches child lookups by id, so findViewById runs once per id per holder rather than once
         * per bind.
         */
        private final SparseArray<View> views = new SparseArray<>();
        private final OnItemClickListener listener;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            if (listener != null) {
                // With no listener, the row gets no click handler from this holder.
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // v is the row or the registered child that was clicked, so the listener can tell
                // them apart; getAdapterPosition can be RecyclerView.NO_POSITION while the row is
                // being removed.
                listener.onItemClick(v, getAdapterPosition());
            }
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                // An id that is not in the row stores null, so the lookup is repeated on the next
                // call.
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: the caller's expected type must match the view, or a
            // ClassCastException follows where the result is used.
            return (V) view;
        }

        public <V extends View> V findView(int id) {
            return getView(id);
        }

        public ViewHolder setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
            return this;
        }

        public ViewHolder setText(int id, int res) {
            ((TextView) getView(id)).setText(res);
            return this;
        }

        public ViewHolder setTextResource(int id, int res) {
            return setText(id, res);
        }

        public ViewHolder setSpannableText(int id, Spanny spanny) {
            return setText(id, spanny);
        }

        public ViewHolder setTextColor(int id, int color) {
            ((TextView) getView(id)).setTextColor(color);
            return this;
        }

        public ViewHolder setImageResource(int id, int res) {
            ((ImageView) getView(id)).setImageResource(res);
            return this;
        }

        public ViewHolder setImageRes(int id, int res) {
            return setImageResource(id, res);
        }

        public ViewHolder setImage(int id, int res) {
            return setImageResource(id, res);
        }

        public ViewHolder setImage(int id, String url, int placeholder, int width, int height) {
            return loadImage(id, url, placeholder, width, height);
        }

        /**
         * Loads a url into a FrescoThumbnailView, resized to width x height, with the placeholder
         * shown meanwhile and for an empty url.
         */
        public ViewHolder loadImage(int id, String url, int placeholder, int width, int height) {
            ((FrescoThumbnailView) getView(id)).loadView(url, placeholder, width, height);
            return this;
        }

        public ViewHolder setVisible(boolean visible, int id) {
            // Hiding uses GONE, so the view also gives up its space.
            getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        public ViewHolder setClickViews(int[] ids) {
            for (int id : ids) {
                // Each child reports through this holder's onClick; the views become clickable
                // even when the listener is null, but their clicks then reach no one.
                getView(id).setOnClickListener(this);
            }
            return this;
        }

        public ViewHolder addClickViews(int... ids) {
            return setClickViews(ids);
        }
    }
}
