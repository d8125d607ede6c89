/*
 * Routes page requests from the chat screens to two services. The Router's Main service handles
 * the login check, user pages, web pages and targets, and the bridge from ChatManager handles nav
 * items. Each call does nothing when its service is missing. Only startChat starts an activity
 * itself: with no signed-in user it falls back to the login check, and otherwise it seeds the
 * contact and launches IMEntranceActivity with an IMEvent.
 */
package tv.miroro.athena.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.event.IMEvent;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.toolkit.bridge.IMBridge;
import tv.miroro.athena.ui.activity.IMEntranceActivity;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.Main;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.zues.utils.Utils;

/**
 * Opens the pages the chat screens lead to: a chat, user pages, web pages and nav items.
 */
public class IMActivities {

    /**
     * Chatting needs a signed-in user: the app is asked to check the login.
     */
    public static void openChatFromView(View view) {
        Main main = Router.services().get(Main.class);
        if (main != null) {
            // With no view, the app context is used for the login check.
            main.checkLogin(view == null ? Utils.getAppContext() : view.getContext(), null);
        }
    }

    public static void openMicRoom(Context context, NavItem item) {
        // A mic room is opened as an ordinary nav item with no extra data.
        openNavItem(context, item, null);
    }

    public static void openNavItem(Context context, NavItem item) {
        openNavItem(context, item, null);
    }

    public static void openNavItem(Context context, NavItem item, JSONObject extra) {
        IMBridge bridge = ChatManager.getBridge();
        // A null item, or a missing bridge, makes the call do nothing.
        if (bridge != null && item != null) {
            bridge.openNavItem(context, item, extra);
        }
    }

    public static void openRouteJson(Context context, String uid, JSONObject extra) {
        // The uid names the user page, so this opens the same page as startUserDetail.
        startUserPage(context, uid, extra);
    }

    public static void openRoute(Context context, String url, String title) {
        Main main = Router.services().get(Main.class);
        if (main != null) {
            main.openWebPage(context, url, title);
        }
    }

    public static void startUserDetail(Context context, String uid, JSONObject extra) {
        startUserPage(context, uid, extra);
    }

    public static void startUserPage(Context context, String uid, JSONObject extra) {
        Main main = Router.services().get(Main.class);
        if (main != null) {
            main.openUserSpace(context, uid, extra);
        }
    }

    /**
     * Opens the chat with uid in the IM panel; name and avatar stand for the user until the
     * server's profile arrives.
     */
    public static void startChat(Context context, String uid, String name, String avatar) {
        // With nobody signed in, the login check runs instead and no chat is opened.
        if (ChatSessionManager.getUserInfo() == null) {
            openChatFromView(null);
            return;
        }
        KasImContact contact = ChatSessionManager.getInstance().getOrCreateContact(uid);
        // Name and avatar are written only while the contact has no name, so a stored name is
        // never replaced by the caller's; the avatar is set only together with the name.
        if (Utils.isEmpty(contact.mName)) {
            contact.mName = name;
            contact.mImage = avatar;
        }
        IMEvent event = new IMEvent();
        // IMEntranceActivity receives this event under the "imevent" extra; page 2, the uid and
        // "all" are passed on as set here.
        event.page = 2;
        event.id = uid;
        event.data = "all";
        Intent intent = new Intent(context, IMEntranceActivity.class);
        intent.putExtra("imevent", event);
        // A context that is not an Activity, such as the app context, has no task to start in, and
        // Android requires FLAG_ACTIVITY_NEW_TASK before it will start the activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reports the text a user sent.
     */
    public static void openPage(Activity activity, String text, String uid) {
        Main main = Router.services().get(Main.class);
        if (main != null) {
            // The text and uid are handed to openTarget unchanged; the activity is the page they
            // are opened from.
            main.openTarget(activity, text, uid);
        }
    }
}
