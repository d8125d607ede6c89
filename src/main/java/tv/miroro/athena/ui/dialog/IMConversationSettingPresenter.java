/*
 * Backs a conversation settings dialog by building the list of menu items it shows and running
 * each action behind them against ImApi and ChatSessionManager. The constructor resolves the
 * conversation object, takes its fold state as the starting notify setting and makes all five
 * items once, keyed by type. After that, refreshItems only picks and relabels a subset of those
 * same objects. The subset depends on conversationType first and sessionKey second. loadSettings,
 * the toggles and the other actions then call back into the attached view; each callback checks
 * isViewAttached before touching it, except that loadUserRelation checks once at its start.
 */
package tv.miroro.athena.ui.dialog;

import android.support.v4.util.SparseArrayCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.model.event.IMSubscribeEvent;
import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.athena.toolkit.http.ImApi;
import tv.miroro.athena.ui.base.IMBasePresenter;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.zues.eventbus.BusProvider;

public class IMConversationSettingPresenter extends IMBasePresenter<IMConversationSettingDialog> {
    /**
     * Rebuilt in place by refreshItems, so a caller holding this list sees every refresh; the
     * entries are the same Item objects kept in itemsById.
     */
    public final List<IMConversationSettingDialog.Item> items = new ArrayList<>();
    /**
     * Holds one Item per type, 0 to 4, created once in the constructor and then mutated by
     * refreshItems and toggleSubscribe.
     */
    private final SparseArrayCompat<IMConversationSettingDialog.Item> itemsById = new SparseArrayCompat<>();
    /**
     * May be replaced by loadUserRelation when the server reports a different parent, which
     * changes which branch of refreshItems applies.
     */
    private String sessionKey;
    private String conversationType;

    /**
     * 1 puts the ignore item in its ignoring state and 0 puts it in its normal state; refreshItems
     * reads no other value.
     */
    private int notifySetting = 0;
    private AbstractConversation conversation;

    public IMConversationSettingPresenter(String sessionKey, String conversationType) {
        this.sessionKey = sessionKey;
        this.conversationType = conversationType;

        // A "stranger" conversation type uses the shared composite instead of a per-session leaf,
        // so deleteConversation takes its composite branch for it.
        if ("stranger".equals(conversationType)) {
            this.conversation = ChatSessionManager.getInstance().getComposite(conversationType);
        } else {
            this.conversation = ChatSessionManager.getInstance().getOrCreateLeaf(sessionKey, conversationType);
        }
        // Seeds notifySetting from local state so the first refreshItems call shows something
        // before loadSettings returns.
        this.notifySetting = this.conversation.foldState;

        IMConversationSettingDialog.Item user = new IMConversationSettingDialog.Item();
        user.type = 0;
        user.iconResId = R.drawable.im_manage_detail;
        user.titleResId = R.string.im_contact_detail;
        itemsById.put(user.type, user);

        IMConversationSettingDialog.Item ignore = new IMConversationSettingDialog.Item();
        ignore.type = 1;
        // The ignore and subscribe items get no title here because refreshItems always sets one
        // before adding them to the list.
        ignore.iconResId = R.drawable.im_icon_msg_undisturb_close;
        itemsById.put(ignore.type, ignore);

        IMConversationSettingDialog.Item subscribe = new IMConversationSettingDialog.Item();
        subscribe.type = 2;
        subscribe.iconResId = R.drawable.im_cancel_subscribe;
        itemsById.put(subscribe.type, subscribe);

        IMConversationSettingDialog.Item pullInBlacklist = new IMConversationSettingDialog.Item();
        pullInBlacklist.type = 3;
        pullInBlacklist.iconResId = R.drawable.im_pull_into_blacklist;
        pullInBlacklist.titleResId = R.string.im_contact_blacklist;
        itemsById.put(pullInBlacklist.type, pullInBlacklist);

        IMConversationSettingDialog.Item clearAll = new IMConversationSettingDialog.Item();
        clearAll.type = 4;
        clearAll.iconResId = R.drawable.im_group_profile_clear;
        clearAll.titleResId = R.string.im_clear_history_message;
        itemsById.put(clearAll.type, clearAll);

        // Must run after all five puts, since refreshItems reads items by type from itemsById.
        refreshItems();
    }

    /**
     * Picks which server source the notify setting comes from; type "100" makes no request because
     * its menu holds only the clear item.
     */
    public void loadSettings() {
        if ("100".equals(conversationType)) {
            return;
        }

        if (ChatSessionManager.isSystemConversation(conversationType)) {
            loadMessageSettingsMap();
        } else {
            loadUserRelation();
        }
    }

    private void loadMessageSettingsMap() {
        ImApi.getChatConfigs(new Callback<LinkedHashMap<Integer, String>>() {
            @Override
            public void onSuccess(LinkedHashMap<Integer, String> data) {
                // Only "stranger" (2) and "200" (3) map to a config entry; any other system type
                // leaves -1 and the response is dropped.
                int configType = -1;
                switch (conversationType) {
                    case "stranger":
                        configType = 2;
                        break;
                    case "200":
                        configType = 3;
                        break;
                }

                if (configType == -1) {
                    return;
                }

                // A missing entry counts as "0", and any value other than "0" counts as 1; for
                // example {2:"1"} with type "stranger" gives notifySetting 1, so the ignore item
                // shows as on.
                String settings = data.containsKey(configType) ? data.get(configType) : "0";
                notifySetting = "0".equals(settings) ? 0 : 1;
                // The list is rebuilt even when no view is attached; only the redraw is skipped.
                refreshItems();

                if (isViewAttached()) {
                    view.refreshList();
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    private void loadUserRelation() {
        ImApi.getConversationConfig(conversationType, new Callback<SimpleJSONObject>() {
            @Override
            public void onSuccess(SimpleJSONObject data) {
                // Nothing is applied while detached, including the fold state and the parent
                // change below.
                if (!isViewAttached()) {
                    return;
                }

                int relation = data.optInt("relation", 0);
                // The fallback is 1 when the field is absent, unlike loadMessageSettingsMap, which
                // falls back to 0.
                notifySetting = data.optInt("settings", 1);

                // If the reported relation maps to another parent key, the conversation is
                // detached and re-attached under it, and sessionKey follows so refreshItems builds
                // that parent's menu.
                String parentKey = ChatSessionManager.getInstance().getConversationType(conversationType, relation);
                if (!parentKey.equals(sessionKey)) {
                    sessionKey = parentKey;
                    conversation.destroy();
                    conversation.attachToParent(parentKey);
                }

                // Keeps the local conversation's fold state in step with the server value just
                // read.
                conversation.setFoldState(notifySetting);

                refreshItems();
                view.refreshList();
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * System conversations go through a typed chat config; the others go through the
     * per-conversation undisturbed list.
     */
    public void toggleMsgIgnore() {
        if (ChatSessionManager.isSystemConversation(conversationType)) {
            toggleGroupMsgIgnore();
        } else {
            toggleUserMsgIgnore();
        }
    }

    private void toggleGroupMsgIgnore() {
        // Uses the same type-to-config mapping as loadMessageSettingsMap; unmapped types return
        // without a request or any view callback.
        int configType = -1;
        switch (conversationType) {
            case "stranger":
                configType = 2;
                break;
            case "200":
                configType = 3;
                break;
        }

        if (configType == -1) {
            return;
        }

        // The item's current flag decides the request: if it is ignoring now, value "0" turns that
        // off, otherwise "1" turns it on.
        final IMConversationSettingDialog.Item ignoreItem = itemsById.get(1);
        ChatConfig config = new ChatConfig();
        config.setType(configType);
        if (ignoreItem.subscribed) {
            config.setValue("0");
        } else {
            config.setValue("1");
        }

        ImApi.setChatConfig(config, new SimpleCallback() {
            @Override
            public void onSuccess() {
                // The flag is read again at callback time, so it must not change between sending
                // and the reply; only the fold state and the view are updated here, not the item
                // or notifySetting.
                if (ignoreItem.subscribed) {
                    conversation.setFoldState(0);
                    if (isViewAttached()) {
                        view.onDisturbResult(false, true, -1, null);
                    }
                } else {
                    conversation.setFoldState(1);
                    if (isViewAttached()) {
                        view.onDisturbResult(true, true, -1, null);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                if (isViewAttached()) {
                    // Failure passes true as the first argument whatever the attempted direction,
                    // along with the server code and message.
                    view.onDisturbResult(true, false, errCode, errMsg);
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void toggleUserMsgIgnore() {
        // Mirrors toggleGroupMsgIgnore's result handling; only the request differs, removing from
        // or adding to the undisturbed list based on the item's current flag.
        final IMConversationSettingDialog.Item ignoreItem = itemsById.get(1);
        SimpleCallback callback = new SimpleCallback() {
            @Override
            public void onSuccess() {
                if (ignoreItem.subscribed) {
                    conversation.setFoldState(0);
                    if (isViewAttached()) {
                        view.onDisturbResult(false, true, -1, null);
                    }
                } else {
                    conversation.setFoldState(1);
                    if (isViewAttached()) {
                        view.onDisturbResult(true, true, -1, null);
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                if (isViewAttached()) {
                    view.onDisturbResult(true, false, errCode, errMsg);
                }
            }

            @Override
            public void onStart() {

            }
        };
        if (ignoreItem.subscribed) {
            ImApi.removeUndisturbed(conversationType, callback);
        } else {
            ImApi.addUndisturbed(conversationType, callback);
        }
    }

    public void toggleSubscribe() {
        final IMConversationSettingDialog.Item item = itemsById.get(2);
        // Snapshotted once so every callback reports against the state the request was made for.
        final boolean subscribed = item.subscribed;

        Callback<JSONObject> callback = new Callback<JSONObject>() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading(true);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (isViewAttached()) {
                    view.showLoading(false);
                }

                // A null body is routed to onFailure with code -1, so the loading state is still
                // cleared and the view still hears of the failure.
                if (data == null) {
                    onFailure(-1, null, null);
                    return;
                }

                int errCode = data.optInt("code", -1);
                String errMsg = data.optString("message", "");
                // Only code 0 counts as success; a missing code reads as -1 and goes to onFailure
                // with the server message.
                if (errCode == 0) {
                    item.subscribed = !subscribed;
                    if (isViewAttached()) {
                        view.onSubscribeResult(!subscribed, true, -1, null);
                    }

                    if (conversation != null) {
                        // 取消订阅移入陌生人会话，订阅则移入全部会话
                        conversation.destroy();
                        // subscribed here is the old state, so true means the request was an
                        // unsubscribe and the conversation moves under "stranger".
                        if (subscribed) {
                            ChatSessionManager.getInstance().getComposite("stranger");
                            conversation.attachToParent("stranger");
                        } else {
                            conversation.attachToParent("all");
                        }
                    }

                    // Posted even if the view is detached, so other subscribers learn the new
                    // subscription state.
                    BusProvider.post(new IMSubscribeEvent(conversationType, !subscribed));
                } else {
                    onFailure(errCode, errMsg, null);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                if (!isViewAttached()) {
                    return;
                }

                view.showLoading(false);
                // Reports !subscribed, the state that was requested, together with the failure
                // details.
                view.onSubscribeResult(!subscribed, false, errCode, errMsg);
            }
        };

        // The same tagged array is sent as the log argument for both subscribe and unsubscribe.
        String log = IMUtils.toJsonString(new Object[]{"_fromView", "35"});
        if (subscribed) {
            ImApi.unsubscribe(callback, conversationType, log);
        } else {
            ImApi.subscribe(callback, conversationType, log);
        }
    }


    public void pullIntoBlacklist() {
        // Loading is shown in onStart and hidden in both outcomes; each callback does nothing once
        // the view is detached.
        ImApi.updateBlacklist(true, conversationType, new SimpleCallback() {
            @Override
            public void onStart() {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading(true);
            }

            @Override
            public void onSuccess() {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading(false);
                view.onBlacklistResult(true, -1, null);
            }

            @Override
            public void onFailure(int errCode, String errMsg, Throwable throwable) {
                if (!isViewAttached()) {
                    return;
                }
                view.showLoading(false);
                view.onBlacklistResult(false, errCode, errMsg);
            }
        });
    }

    /**
     * Does nothing without a logged-in user, because both branches need the user id.
     */
    public void deleteConversation() {
        IMUserInfo userInfo = ChatSessionManager.getUserInfo();
        if (userInfo == null) {
            return;
        }

        // A composite has its conversation deleted; a leaf is only marked read. In both cases the
        // call runs between showing and hiding the loading state, and the dialog then closes.
        if (conversation instanceof ConversationComposite) {
            if (isViewAttached()) {
                view.showLoading(true);
            }
            ChatSessionManager.getInstance().deleteConversation(userInfo.uid, sessionKey, conversationType);
            if (isViewAttached()) {
                view.showLoading(false);
                view.dismissAllowingStateLoss();
            }
        } else {
            if (isViewAttached()) {
                view.showLoading(true);
            }
            ChatSessionManager.getInstance().markConversationRead(userInfo.uid, sessionKey, conversationType);
            if (isViewAttached()) {
                view.showLoading(false);
                view.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Branch order matters: type "100" and system types are checked before sessionKey, and a
     * sessionKey other than "all" or "stranger" leaves the list empty. For example, "all" yields
     * five items (detail, ignore, unsubscribe, blacklist, clear) and "stranger" yields four (no
     * ignore, with subscribe shown as not subscribed).
     */
    private void refreshItems() {
        items.clear();

        if ("100".equals(conversationType)) {
            items.add(itemsById.get(4));
        } else if (ChatSessionManager.isSystemConversation(conversationType)) {
            IMConversationSettingDialog.Item ignore = itemsById.get(1);
            if (notifySetting == 1) {
                ignore.titleResId = R.string.im_close_msg_ignore;
                ignore.subscribed = true;
                ignore.iconResId = R.drawable.im_icon_msg_undisturb_close;
            } else {
                ignore.titleResId = R.string.im_open_msg_ignore;
                ignore.subscribed = false;
                ignore.iconResId = R.drawable.im_icon_msg_undisturb_open;
            }
            items.add(ignore);

            items.add(itemsById.get(4));
        } else if ("all".equals(sessionKey)) {
            items.add(itemsById.get(0));

            IMConversationSettingDialog.Item ignore = itemsById.get(1);
            if (notifySetting == 1) {
                ignore.titleResId = R.string.im_close_msg_ignore;
                ignore.subscribed = true;
                ignore.iconResId = R.drawable.im_icon_msg_undisturb_close;
            } else {
                ignore.titleResId = R.string.im_open_msg_ignore;
                ignore.subscribed = false;
                ignore.iconResId = R.drawable.im_icon_msg_undisturb_open;
            }
            items.add(ignore);

            IMConversationSettingDialog.Item subscribe = itemsById.get(2);
            // Sessions under "all" are treated as subscribed, so this item always offers to
            // unsubscribe here.
            subscribe.subscribed = true;
            subscribe.titleResId = R.string.im_contact_unsubscribe;
            subscribe.iconResId = R.drawable.im_cancel_subscribe;
            items.add(subscribe);

            items.add(itemsById.get(3));

            items.add(itemsById.get(4));
        } else if ("stranger".equals(sessionKey)) {
            items.add(itemsById.get(0));

            IMConversationSettingDialog.Item subscribe = itemsById.get(2);
            subscribe.subscribed = false;
            subscribe.titleResId = R.string.im_str_subscribe_btn;
            subscribe.iconResId = R.drawable.im_subscribe;
            items.add(subscribe);

            items.add(itemsById.get(3));

            items.add(itemsById.get(4));
        }
    }
}
