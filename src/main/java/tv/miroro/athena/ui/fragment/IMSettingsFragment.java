/*
 * Shows the chat settings screen. Three fixed rows from the layout (ignored friends, blacklist,
 * clear history) are bound once when the view is created. Toggle rows for setting types 1 to 3 are
 * added only after the presenter delivers the server's settings map. Clicks on fixed rows post
 * IMEvent objects on the event bus, and toggle changes go back to the presenter as updateSetting
 * calls. The presenter is attached in initData and detached in onDestroyView, so its async
 * callbacks reach this fragment only while the view exists.
 */
package tv.miroro.athena.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.ui.base.IMBaseFragment;
import tv.miroro.widget.ToggleButton;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.T;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class IMSettingsFragment extends IMBaseFragment implements View.OnClickListener {

    /**
     * Created in onCreate, so it already exists when initData attaches it and loadSettings runs.
     */
    private IMSettingsPresenter presenter;

    /**
     * Holds the toggle rows that applySettings adds.
     */
    private LinearLayout dynamicContainer;

    /**
     * Each toggle stays null until applySettings adds the row for its type; updateToggle skips
     * null ones.
     */
    private ToggleButton strangerUndisturbToggle;
    private ToggleButton strangerUnreceivedToggle;
    private ToggleButton qqUndisturbToggle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new IMSettingsPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_settings, container, false);
        TextView titleText = (TextView) view.findViewById(R.id.tittle_name);
        this.dynamicContainer = (LinearLayout) view.findViewById(R.id.ll_dynamic_content);
        titleText.setText(R.string.im_settings_tittle);

        addFriendsIgnoreItem(view);
        addBlacklistItem(view);
        addClearHistoryItem(view);

        // Returning true consumes touches that reach the root view, so they are not passed on to
        // views behind this screen.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The back icon is handled by onClick like the fixed rows.
        view.findViewById(R.id.back_icon).setOnClickListener(this);

        return view;
    }

    @Override
    protected void initData() {
        presenter.attachView(this);
        presenter.loadSettings();
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    /**
     * The fixed rows post an IMEvent with page 4 (blacklist) or page 5 (ignored friends), and back
     * posts action 2; subscribers on the bus act on these values.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_blacklist) {
            IMEvent event = new IMEvent();
            event.page = 4;
            BusProvider.post(event);
        } else if (id == R.id.rl_friends_msg) {
            IMEvent event = new IMEvent();
            event.page = 5;
            BusProvider.post(event);
        } else if (id == R.id.back_icon) {
            IMEvent event = new IMEvent();
            event.action = 2;
            BusProvider.post(event);
        } else if (id == R.id.rl_clear_history) {
            // 是否要清空当前的历史记录
            SweetAlertDialog dialog = new SweetAlertDialog(context);
            // Cancel only closes the dialog; confirm closes it with an animation and then clears
            // the history.
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            clearHistory();
                        }
                    })
                    .setCancelText(context.getString(R.string.im_cancel))
                    .setConfirmText(context.getString(R.string.im_confirm))
                    .setContentText(context.getString(R.string.im_settings_clear_history_hint));
            // Dialog width is the screen width minus the horizontal margin on both sides, e.g.
            // 1080 px with a 48 px margin gives 984; height wraps the content.
            dialog.getWindow().setLayout(
                    AppUtils.getScreenSize(context).x
                            - context.getResources().getDimensionPixelSize(R.dimen.im_alert_margin_h) * 2,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    /**
     * Maps a setting type to its toggle; only the string "1" turns it on, and any other value,
     * including null, turns it off. Unknown types or toggles not yet added change nothing.
     */
    public void updateToggle(int type, String val) {
        ToggleButton btn = null;
        switch (type) {
            case 1:
                btn = strangerUnreceivedToggle;
                break;
            case 2:
                btn = strangerUndisturbToggle;
                break;
            case 3:
                btn = qqUndisturbToggle;
                break;
            default:
                break;
        }

        boolean isOn = "1".equals(val);
        if (btn != null) {
            if (isOn) {
                btn.setToggleOn();
            } else {
                btn.setToggleOff();
            }
        }
    }

    /**
     * Walks the map in insertion order, so rows appear in the order the server sent them and are
     * appended after whatever the container already holds. Keys other than 1 to 3 add no row.
     */
    public void applySettings(LinkedHashMap<Integer, String> settings) {
        for (Integer key : settings.keySet()) {
            if (key.intValue() == 1) {
                addStrangerUnreceivedToggle(dynamicContainer);
            } else if (key.intValue() == 2) {
                addStrangerUndisturbToggle(dynamicContainer);
            } else if (key.intValue() == 3) {
                addQqUndisturbToggle(dynamicContainer);
            }

            // New toggles start off, so this brings each one in line with its stored value.
            updateToggle(key.intValue(), settings.get(key));
        }
    }

    /**
     * When offline, a toast is shown but the update is still sent; the presenter restores the
     * toggle if the request fails.
     */
    private void addQqUndisturbToggle(ViewGroup container) {
        qqUndisturbToggle = addToggleItem(container,
                R.id.im_rl_qq_undisturbed,
                R.string.im_settings_qq_undisturbed,
                R.drawable.im_setting_qq_group_icon,
                new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean isOn, ToggleButton thumb) {
                        if (!AppUtils.isNetworkAvailable()) {
                            T.show(context, R.string.im_s_no_available_network);
                        }
                        presenter.updateSetting(3, isOn);
                    }
                });
    }

    private void addStrangerUndisturbToggle(ViewGroup container) {
        strangerUndisturbToggle = addToggleItem(container,
                R.id.im_rl_stranger_undisturbed,
                R.string.im_settings_stranger_undisturbed,
                R.drawable.im_setting_stranger_undisturbed_icon,
                new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean isOn, ToggleButton thumb) {
                        if (!AppUtils.isNetworkAvailable()) {
                            T.show(context, R.string.im_s_no_available_network);
                        }
                        presenter.updateSetting(2, isOn);
                    }
                });
    }

    private void addStrangerUnreceivedToggle(ViewGroup container) {
        strangerUnreceivedToggle = addToggleItem(container,
                R.id.im_rl_stranger_unreceived,
                R.string.im_settings_stranger_unreceived,
                R.drawable.im_setting_stranger_unreceived_icon,
                new ToggleButton.OnToggleChanged() {
                    @Override
                    public void onToggle(boolean isOn, ToggleButton thumb) {
                        if (!AppUtils.isNetworkAvailable()) {
                            T.show(context, R.string.im_s_no_available_network);
                        }
                        presenter.updateSetting(1, isOn);
                    }
                });
    }

    /**
     * A null callback makes this a plain clickable row handled by onClick; the return value is not
     * needed.
     */
    private void addFriendsIgnoreItem(View parent) {
        bindToggleItem(parent,
                R.id.rl_friends_msg,
                R.string.im_settings_friends_ignore,
                R.drawable.im_setting_friends_ignore_icon,
                null);
    }

    private void addBlacklistItem(View parent) {
        bindToggleItem(parent,
                R.id.rl_blacklist,
                R.string.im_settings_blacklist,
                R.drawable.im_setting_blacklist_icon,
                null);
    }

    private void addClearHistoryItem(View parent) {
        bindToggleItem(parent,
                R.id.rl_clear_history,
                R.string.im_settings_clear_history,
                R.drawable.im_setting_clear_history_icon,
                null);
    }

    /**
     * Inflates a fresh row, gives it itemId, appends it to parent and fills in name and icon. With
     * a callback it returns the row's ToggleButton, set off and wired to the callback; without one
     * the whole row clicks through onClick and null is returned, as it is when the row has no
     * toggle.
     */
    private ToggleButton addToggleItem(ViewGroup parent,
            int itemId,
            int nameId,
            int iconId,
            final ToggleButton.OnToggleChanged callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.im_item_setting_toogle_type, parent, false);
        view.setId(itemId);
        parent.addView(view);

        if (view == null) {
            return null;
        }

        // 设置名称
        TextView nameText = (TextView) view.findViewById(R.id.tv_item_name);
        if (nameText != null) {
            nameText.setText(context.getString(nameId));
        }

        // 设置图标
        ImageView iconImage = (ImageView) view.findViewById(R.id.iv_icon);
        if (iconImage != null) {
            iconImage.setImageResource(iconId);
        }

        // 设置切换按钮或者点击事件
        if (callback == null) {
            view.setOnClickListener(this);
        } else {
            ToggleButton btn = (ToggleButton) view.findViewById(R.id.btn_toggle);
            if (btn != null) {
                btn.setToggleOff();
                btn.setOnToggleChanged(callback);
                return btn;
            }
        }
        return null;
    }

    /**
     * Same row setup as addToggleItem, but for a row already in the layout found by itemId;
     * returns null when no such row exists.
     */
    private ToggleButton bindToggleItem(View parent,
            int itemId,
            int nameId,
            int iconId,
            final ToggleButton.OnToggleChanged callback) {
        View view = parent.findViewById(itemId);

        if (view == null) {
            return null;
        }

        // 设置名称
        TextView nameText = (TextView) view.findViewById(R.id.tv_item_name);
        if (nameText != null) {
            nameText.setText(context.getString(nameId));
        }

        // 设置图标
        ImageView iconImage = (ImageView) view.findViewById(R.id.iv_icon);
        if (iconImage != null) {
            iconImage.setImageResource(iconId);
        }

        // 设置切换按钮或者点击事件
        if (callback == null) {
            view.setOnClickListener(this);
        } else {
            ToggleButton btn = (ToggleButton) view.findViewById(R.id.btn_toggle);
            if (btn != null) {
                btn.setToggleOff();
                btn.setOnToggleChanged(callback);
                return btn;
            }
        }
        return null;
    }

    /**
     * Runs on the calling thread between the two showLoading calls. The chat data is cleared only
     * when a current user exists, and the success toast is shown in either case.
     */
    private void clearHistory() {
        showLoading(true, R.string.im_settings_clear_progress);

        IMUserInfo currentUser = ChatSessionManager.getCurrentUser();
        if (currentUser != null) {
            ChatManager.getInstance().clearChatData(currentUser.mUserId, true);
        }

        T.show(context, R.string.im_settings_clear_success);

        showLoading(false);
    }
}
