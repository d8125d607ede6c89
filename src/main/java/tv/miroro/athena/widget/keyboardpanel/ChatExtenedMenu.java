/*
 * Lays out a grid of icon-and-title menu entries that callers add at runtime through registerMenu.
 * The constructor reads the column count and spacing from XML attributes. When they are absent it
 * uses four columns and a spacing of one thirteenth of the screen width. It then binds a
 * MenuAdapter to the same list that registerMenu appends to. The adapter holds that list itself,
 * so after each registration a call to notifyDataSetChanged is enough to show the new entry. Each
 * cell is a MenuView, and clicking it passes the entry's menuId to that entry's listener.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.zues.utils.AppUtils;

public class ChatExtenedMenu extends GridView {
    private MenuAdapter adapter;
    /**
     * Shared by reference with the adapter, which reads it directly; registerMenu is the only
     * method here that adds to it.
     */
    private List<MenuModel> menus = new ArrayList<>();
    private Context context;

    private int numColumns;
    private int horizontalSpacing;
    private int verticalSpacing;

    public ChatExtenedMenu(Context context) {
        this(context, null);
    }

    public ChatExtenedMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatExtenedMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Default spacing before the attributes are read: on a screen 1080 px wide this is 1080 /
        // 13 = 83 px, used for both directions.
        horizontalSpacing = AppUtils.getScreenSize(context).x / 13;
        verticalSpacing = horizontalSpacing;

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ChatExtenedMenu);
        // Attribute values replace the defaults; a missing menu_nums gives 4 columns.
        numColumns = arr.getInteger(R.styleable.ChatExtenedMenu_menu_nums, 4);
        horizontalSpacing = arr.getDimensionPixelSize(R.styleable.ChatExtenedMenu_horizontal_space, horizontalSpacing);
        verticalSpacing = arr.getDimensionPixelSize(R.styleable.ChatExtenedMenu_vertical_space, verticalSpacing);
        // The TypedArray is recycled only after every value has been copied into a field.
        arr.recycle();

        setNumColumns(numColumns);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER_VERTICAL);
        setVerticalSpacing(verticalSpacing);
        setHorizontalSpacing(horizontalSpacing);
        // 30 dp of padding on the left and right, none on top or bottom.
        setPadding(AppUtils.dpToPx(this.context, 30f), 0, AppUtils.dpToPx(this.context, 30f), 0);

        adapter = new MenuAdapter(menus, this.context);
        setAdapter(adapter);
    }

    /**
     * Entries appear in registration order. Duplicate menuIds are not checked, so both entries are
     * shown and both report the same id when clicked.
     */
    public void registerMenu(int menuId, int iconRes, String title, MenuClickListener listener) {
        MenuModel menuModel = new MenuModel();
        menuModel.menuId = menuId;
        menuModel.iconResId = iconRes;
        menuModel.title = title;
        menuModel.clickListener = listener;
        menus.add(menuModel);
        adapter.notifyDataSetChanged();
    }

    public static class MenuAdapter extends BaseAdapter {

        private List<MenuModel> menus;
        private Context context;

        public MenuAdapter(List<MenuModel> menus, Context context) {
            this.context = context;
            this.menus = menus;
        }

        @Override
        public int getCount() {
            // A null list counts as empty; the constructor of ChatExtenedMenu always passes its
            // non-null list.
            return menus == null ? 0 : menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which stay tied to entries because entries are only ever
            // appended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; the grid only hands back views this adapter
            // created, so the cast to MenuView holds.
            if (null == convertView) {
                convertView = new MenuView(context);
            }

            MenuView menuView = (MenuView) convertView;
            final MenuModel model = menus.get(position);
            menuView.setImage(model.iconResId).setText(model.title);
            // A new listener is attached on every bind, so a recycled cell reports the entry now
            // at its position, not the one it showed before.
            menuView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry registered with a null listener is drawn but ignores clicks.
                    if (null != model.clickListener) {
                        model.clickListener.onMenuClick(model.menuId, v);
                    }

                }
            });
            return convertView;
        }
    }

    public static class MenuModel {
        public int menuId;
        public int iconResId;
        public String title;
        public MenuClickListener clickListener;
    }

    public interface MenuClickListener {
        void onMenuClick(int menuId, View view);
    }

    public static class MenuView extends LinearLayout {
        private ImageView iconView;
        private TextView textView;

        public MenuView(Context context) {
            this(context, null);
        }

        public MenuView(Context context, AttributeSet attrs) {
            super(context, attrs);

            LayoutInflater inflater = LayoutInflater.from(context);
            // The item layout is inflated with this LinearLayout as its parent, so the two lookups
            // below find the icon and title inside it.
            inflater.inflate(R.layout.im_chat_extended_item, this, true);

            iconView = findViewById(R.id.iv_extended_item_image);
            textView = findViewById(R.id.tv_extended_item_name);
        }

        /**
         * Both setters return this, so getView can chain them.
         */
        public MenuView setImage(@DrawableRes int imageRes) {
            iconView.setImageResource(imageRes);
            return this;
        }

        public MenuView setText(String text) {
            textView.setText(text);
            return this;
        }

    }
}
