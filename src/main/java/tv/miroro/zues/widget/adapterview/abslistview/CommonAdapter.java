/*
 * Inflates layoutId once per new row and stores a ViewHolder in the row's tag; recycled rows reuse
 * it, and getView hands the holder with the position's item to convert. The holder caches
 * findViewById results per id. The list is held by reference, not copied, so after changing it
 * call notifyDataSetChanged.
 */
package tv.miroro.zues.widget.adapterview.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * A BaseAdapter over a list that inflates one layout per row and binds it in
 * {@link #convert(ViewHolder, Object)}.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;
    protected int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With attachToRoot false the list view adds the row itself, while parent still
            // supplies the layout params for the row's root.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return convertView;
    }

    /**
     * Binds one row. Subclasses override this.
     */
    public void convert(ViewHolder holder, T item) {
    }

    public static class ViewHolder {
        /** The row's view. */
        public final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * A missing id caches null, and later calls search again, since null reads as not cached.
         */
        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        /** Sets an ImageView's image resource. */
        public ViewHolder setImageResource(int id, int res) {
            ((ImageView) getView(id)).setImageResource(res);
            return this;
        }

        /** Shows or hides (GONE) a child view. */
        public ViewHolder setVisible(boolean visible, int id) {
            getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }
    }
}
