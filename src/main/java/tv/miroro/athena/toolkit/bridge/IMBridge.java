package tv.miroro.athena.toolkit.bridge;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.im.client.nav.NavItem;

/**
 * Host-side hooks the chat module calls; it combines page navigation and login requests with
 * chat-specific actions.
 */
public abstract class IMBridge implements PageBridge, TencentBridge {
    /**
     * Shared notify bridge with no members, usable wherever a NotifyBridge is needed.
     */
    public static final NotifyBridge NO_OP_NOTIFY = new NotifyBridge() {
    };

    public abstract void bindActivity(Activity activity);

    public abstract void openPageByType(Context context, int type);

    public abstract void openNavItem(Context context, NavItem navItem, JSONObject jsonObject);

    /**
     * Receives the anti-addiction message and operation taken from a type 600 nav item.
     */
    public abstract void setStatusCode(String message, int opration);

    public abstract void setFlagEnabled(String message, boolean ensure);

    public abstract void showContact(KasImContact kasImContact);

    public abstract boolean isReady();

    public abstract boolean isAvailable();

    public abstract Activity getCurrentActivity();

    /**
     * A QQ group verification notice arrived with this content.
     */
    public abstract void onQqVerify(String content);

    public abstract void updateLevel(int level);

    /**
     * The unread count changed.
     */
    public abstract void notifyChanged(Context context);

    /**
     * Signs in to the chat server again after the server signed this client out.
     */
    public abstract void relogin(Context context);

    public abstract void enterMicRoom(FragmentActivity activity, String micRoomId, String mc, String targetKey);

    public abstract void navigate(Context context, NavItem navItem, JSONObject extra);

    /**
     * Stops what plays before a nav item opens a player.
     */
    public abstract void prepareToPlay(Context context);

    /**
     * Answers a QQ group join request: action 0 agrees, -1 and -3 refuse.
     */
    public abstract void replyGroupApply(long applyId, int action, SimpleCallback callback);
}
