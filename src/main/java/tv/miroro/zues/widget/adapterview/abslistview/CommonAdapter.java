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
 * {@link #convert(ViewHolder, Object)} (also overridable as {@link #a(ViewHolder, Object)}).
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
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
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
     * Binds one row. Subclasses override this or its other name {@link #a(ViewHolder, Object)}.
     */
    public void convert(ViewHolder holder, T item) {
        a(holder, item);
    }

    public void a(ViewHolder holder, T item) {
    }

    public static class ViewHolder {
        /** The row's view. */
        public final View a;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.a = itemView;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = a.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public View a(int id) {
            return getView(id);
        }

        /** Sets an ImageView's image resource. */
        public ViewHolder a(int id, int res) {
            ((ImageView) getView(id)).setImageResource(res);
            return this;
        }

        /** Shows or hides (GONE) a child view. */
        public ViewHolder a(boolean visible, int id) {
            getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }
    }
}
