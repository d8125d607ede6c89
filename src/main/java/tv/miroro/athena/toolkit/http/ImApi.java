/*
 * Static entry points for the chat, contact, phone and microphone-room requests, sent over two
 * paths. Plain GET and POST calls go through the Http component resolved from Router in sendGet
 * and sendPost, and JsonCallback adapts their replies to the router Callback. IM calls go through
 * the IM client executors: user lists come back as ImUser and are turned into KasImContact by
 * IMBeanFactory.createContact, and some results are written into the shared ChatSessionManager
 * state (contacts, conversations, settings, leaf count mode, contact names). Most executor-based
 * methods call onStart synchronously before the request, and treat a null success payload as a
 * failure with code -1. When Router has no Http or Upload component, the request is silently
 * skipped and no callback fires.
 */
package tv.miroro.athena.toolkit.http;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.basis.http.Http;
import tv.miroro.basis.http.Server;
import tv.miroro.basis.http.listener.DownloadListener;
import tv.miroro.basis.http.listener.JsonCallbackWrapper;
import tv.miroro.basis.http.model.RequestTag;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.component.Upload;
import tv.miroro.basis.router.facade.listener.Callback;
import tv.miroro.basis.router.facade.listener.SimpleCallback;
import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.ImMessageSendCallback;
import tv.miroro.im.client.config.ChatConfig;
import tv.miroro.im.client.http.category.HttpChatBlacklistExecutor;
import tv.miroro.im.client.http.category.HttpChatConfigExecutor;
import tv.miroro.im.client.http.category.HttpFriendExecutor;
import tv.miroro.im.client.http.category.HttpImUserExecutor;
import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.FlowWrapper;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserLeaveChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserOnChatMessage;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class ImApi {

    /**
     * Builds a page URL on Server.getWebHost() from urlType: 2 gives the help detail page and 3
     * the password page. Any other value returns an empty string rather than null, so callers must
     * test for "".
     */
    public static String getHelpUrl(int urlType) {
        String url = "";
        switch (urlType) {
            case 2:
                url = Server.getWebHost() + "m/help/detail.htm?helpQua=3&helpIndex=new";
                break;
            case 3:
                url = Server.getWebHost() + "m/password.htm?isVerify=false";
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Joins the room keys with commas into the single "keys" parameter, e.g. ["r1","r2"] becomes
     * "r1,r2". When Utils.isEmpty reports the list empty, "keys" is still sent, as an empty
     * string.
     */
    public static void refuseAllMicInvites(List<String> rooms, Callback<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        // The comma goes before every element except the first, so no separator leads or trails.
        if (!Utils.isEmpty(rooms)) {
            for (int i = 0; i < rooms.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(rooms.get(i));
            }
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("keys", sb.toString());
        sendGet(Server.getMicHost(), "api/mic/room/invite/refuse-all.htm?", params, callback);
    }

    /**
     * Accepts one invite: room is sent as "targetKey" alongside "mc" to the mic host, and the JSON
     * reply reaches the callback through JsonCallback.
     */
    public static void agreeMicInvite(String room, String mc, Callback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("targetKey", room);
        params.put("mc", mc);
        sendGet(Server.getMicHost(), "api/mic/room/live/user/agree.htm?", params, callback);
    }

    /**
     * Sends uid plus whatever parameters IMUtils.parseSourceParams extracts from source. Because
     * putAll runs after put, a parsed "uid" key would replace the uid argument. Mirrors
     * unsubscribe except for the endpoint.
     */
    public static void subscribe(Callback<JSONObject> callback, String uid, String source) {
        Map<String, Object> params = new HashMap<>(5);
        params.put("uid", uid);
        params.putAll(IMUtils.parseSourceParams(source));
        sendGet(Server.getApiHost(), "api/subscriber/subscribe.htm?", params, callback);
    }

    public static void unsubscribe(Callback<JSONObject> callback, String uid, String source) {
        Map<String, Object> params = new HashMap<>(5);
        params.put("uid", uid);
        params.putAll(IMUtils.parseSourceParams(source));
        sendGet(Server.getApiHost(), "api/subscriber/unsubscribe.htm?", params, callback);
    }

    /**
     * Asks the API host to send an SMS code to phone; sendType and areaCode are passed through as
     * query values without being checked here.
     */
    public static void sendSmsCode(Callback<JSONObject> callback, String phone, int sendType, int areaCode) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("phoneNum", phone);
        params.put("sendType", sendType);
        params.put("areaCode", areaCode);
        sendGet(Server.getApiHost(), "api/sms/send.htm", params, callback);
    }

    /**
     * Submits the code received by SMS for the same phone and areaCode; the server's JSON verdict
     * goes to the callback unchanged.
     */
    public static void verifyPhone(Callback<JSONObject> callback, String phone, String verifyCode, int areaCode) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("phoneNum", phone);
        params.put("phoneVerifyCode", verifyCode);
        params.put("areaCode", areaCode);
        sendGet(Server.getApiHost(), "api/phone/verify.htm", params, callback);
    }

    /**
     * The only POST in this class; it passes null params, and what that means for the request body
     * is left to the Http component.
     */
    public static void getPhoneAreaList(Callback<JSONObject> callback) {
        sendPost(Server.getApiHost(), "api/i18n/phone/area-list.htm", null, callback);
    }

    /**
     * Fetches the friend list, converts each ImUser to a KasImContact in list order, and replaces
     * the contacts held by ChatSessionManager. A null list is reported as failure -1 with a null
     * message, and the session state is left untouched.
     */
    public static void getContactList(final Callback<List<KasImContact>> callback) {
        if (callback != null) {
            callback.onStart();
        }

        HttpFriendExecutor.getFriendList(new tv.miroro.im.client.http.Callback<List<ImUser>>() {
            @Override
            public void onSuccess(List<ImUser> friends) {
                if (friends == null) {
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    KasLog.e("ImApi", "get Contactlist failed, list is null");
                    return;
                }

                List<KasImContact> contacts = new ArrayList<>();
                for (ImUser user : friends) {
                    contacts.add(IMBeanFactory.createContact(user));
                }
                // Contacts are stored and conversations refreshed before callback.onSuccess, so
                // code running in the callback already sees the new contact set in
                // ChatSessionManager.
                ChatSessionManager.getInstance().setContacts(contacts);
                ChatSessionManager.getInstance().refreshConversations();

                KasLog.d("ImApi", "getContactList success");

                if (callback != null) {
                    callback.onSuccess(contacts);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "getContactList error code=" + error.getErrorCode() + " msg=" + error.getErrorMessage());

                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }


    /**
     * Forwards the IM client's result straight to the callback on whichever thread
     * ImClientExecutor reports it; unlike shareUserToChat, nothing is posted to the main thread
     * here. onStart runs on the calling thread before sending.
     */
    @WorkerThread
    public static void sendImMessage(final ImMessage imMessage, final Callback<ImMessage> callback) {
        if (callback != null) {
            callback.onStart();
        }

        ImClientExecutor.send(imMessage, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage imMessage) {
                KasLog.d("ImApi", "send " + imMessage.toString() + " success");

                if (callback != null) {
                    callback.onSuccess(imMessage);
                }
            }

            @Override
            public void onError(ErrorResponse error, ImMessage imMessage) {
                KasLog.e("ImApi", "send " + imMessage.toString() + " fail code=" + error.getErrorCode() + " error=" + error.getErrorMessage());

                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }


    /**
     * Sends a share-card message to uid carrying navItem and the current self user from
     * ChatSessionManager. onStart fires synchronously on the caller's thread, while both outcomes
     * are re-posted through RxExecutor so the callback's onSuccess or onFailure always run on the
     * main thread.
     */
    public static void shareUserToChat(String uid, NavItem navItem, final SimpleCallback callback) {
        if (null != callback) {
            callback.onStart();
        }
        ImUserShareChatMessage im = new ImUserShareChatMessage();
        // uid arrives as a string and is converted by Utils.parseLong before being set as the
        // target.
        im.setToUid(Utils.parseLong(uid));
        im.setNavItem(navItem);
        im.setUser(ChatSessionManager.getInstance().getSelfUser());
        ImClientExecutor.send(im, new ImMessageSendCallback() {
            @Override
            public void onSuccess(ImMessage message) {
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                    if (null != callback) {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(ErrorResponse error, ImMessage message) {
                RxExecutor.post(null, EventThread.MAIN_THREAD, () -> {
                    if (null != callback) {
                        callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                    }
                });
            }
        });
    }


    /**
     * Tells the IM server the user has entered (currentChat true) or left (false) the one-to-one
     * chat with uid, using target type 1 in both branches. Results are only logged; no caller is
     * notified.
     */
    public static void setSingleChatState(String uid, boolean currentChat) {
        if (currentChat) {
            ImUserOnChatMessage message = new ImUserOnChatMessage();
            message.setTargetUid(Utils.parseLong(uid));
            message.setTargetType(1);
            ImClientExecutor.send(message, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage imMessage) {
                    KasLog.d("ImApi", "enterSingleChat " + imMessage.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse error, ImMessage imMessage) {
                    KasLog.e("ImApi", "enterSingleChat " + imMessage.toString() + " fail code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                }
            });
        } else {
            // Only the leave notice checks ChatManager.isRunning; the enter notice is sent
            // regardless of that state.
            if (!ChatManager.getInstance().isRunning()) {
                return;
            }
            ImUserLeaveChatMessage message = new ImUserLeaveChatMessage();
            message.setTargetUid(Utils.parseLong(uid));
            message.setTargetType(1);
            ImClientExecutor.send(message, new ImMessageSendCallback() {
                @Override
                public void onSuccess(ImMessage imMessage) {
                    KasLog.d("ImApi", "leaveSingleChat " + imMessage.toString() + " success");
                }

                @Override
                public void onError(ErrorResponse error, ImMessage imMessage) {
                    KasLog.e("ImApi", "leaveSingleChat " + imMessage.toString() + " fail code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                }
            });
        }
    }

    /**
     * Muted while the chat with uid is on screen: its new messages do not count as unread, and the
     * server hears that the user is in the chat, or has left it.
     */
    public static void setMuted(String uid, boolean muted) {
        // The count mode is written before any server message, so it changes locally even when the
        // leave notice is later skipped because ChatManager is not running. getOrCreateLeaf means
        // a first call for an unknown uid creates its entry.
        ChatSessionManager.getInstance().getOrCreateLeaf(null, uid).mCountMode = muted ? 1 : 0;
        setSingleChatState(uid, muted);
    }

    /**
     * Loads the latest profile for uid, then copies nickname and avatar into the cached contact
     * keyed by the returned user's uid, creating that contact if needed. A null user yields
     * failure -1 with an empty message, not a null one.
     */
    public static void getLatestUserInfo(String uid, final Callback<ImUser> callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpImUserExecutor.getUser(Utils.parseLong(uid), new tv.miroro.im.client.http.Callback<ImUser>() {
            @Override
            public void onSuccess(ImUser user) {
                if (user != null) {
                    // The contact is updated before callback.onSuccess, so the callback sees the
                    // refreshed name and image in ChatSessionManager.
                    KasImContact contact = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(user.getUid()));
                    contact.mName = user.getNickname();
                    contact.mImage = user.getAvatar();
                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                    KasLog.d("ImApi", "getLatestUserInfo success user=" + (user == null ? "" : user.toString()));
                } else {
                    if (callback != null) {
                        callback.onFailure(-1, "", null);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "getLatestUserInfo error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());

                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }


    /**
     * Converts the blacklist to KasImContact in server order. Unlike getContactList, the result is
     * only returned to the callback and is not stored in ChatSessionManager.
     */
    public static void getBlacklist(final Callback<List<KasImContact>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpChatBlacklistExecutor.getBlacklist(new tv.miroro.im.client.http.Callback<List<ImUser>>() {
            @Override
            public void onSuccess(List<ImUser> users) {
                if (users == null) {
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    KasLog.e("ImApi", "get blacklist failed, list is null");
                    return;
                }
                List<KasImContact> kasImContactList = new ArrayList<>();
                for (int i = 0; i < users.size(); i++) {
                    kasImContactList.add(IMBeanFactory.createContact(users.get(i)));
                }
                KasLog.d("ImApi", "get blacklist success");
                if (callback != null) {
                    callback.onSuccess(kasImContactList);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "get blacklist  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Reached through updateBlacklist; userId is parsed with Utils.parseLong, and the callback
     * gets onStart, then exactly one of onSuccess or onFailure from the executor's result.
     */
    private static void addToBlacklist(final String userId, final SimpleCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpChatBlacklistExecutor.addToBlacklist(Utils.parseLong(userId), new tv.miroro.im.client.http.SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.d("ImApi", "add to blackLisst " + userId + " success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "add to blacklist  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Counterpart of addToBlacklist with the same callback sequence, calling the executor's remove
     * operation instead.
     */
    private static void removeFromBlacklist(final String userId, final SimpleCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpChatBlacklistExecutor.removeFromBlacklist(Utils.parseLong(userId), new tv.miroro.im.client.http.SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.d("ImApi", "remove " + userId + " from blacklist success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "remove blacklist  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * addTo selects the branch: true adds userId to the blacklist and false removes it. Both paths
     * share the same callback contract.
     */
    public static void updateBlacklist(boolean addTo, String userId, final SimpleCallback callback) {
        if (addTo) {
            addToBlacklist(userId, callback);
        } else {
            removeFromBlacklist(userId, callback);
        }
    }


    /**
     * Fetches one page of the do-not-disturb list starting at breakPoint. The reply's count and
     * breakpoint are copied unchanged into a new FlowWrapper whose items are the converted
     * contacts; a null page is reported as failure -1.
     */
    public static void getDisturbList(String breakPoint, final Callback<FlowWrapper<KasImContact>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpFriendExecutor.getDisturbList(breakPoint, new tv.miroro.im.client.http.Callback<FlowWrapper<ImUser>>() {
            @Override
            public void onSuccess(FlowWrapper<ImUser> users) {
                if (users == null) {
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    KasLog.e("ImApi", "get undisturbed list failed, list is null");
                    return;
                }
                KasLog.d("ImApi", "get undisturbed success");
                if (callback != null) {
                    // The wrapper is built only when a callback exists; with no callback, the
                    // fetched page is logged and dropped.
                    FlowWrapper<KasImContact> contactFlowWrapper = new FlowWrapper<>();
                    contactFlowWrapper.setCount(users.getCount());
                    contactFlowWrapper.setBreakpoint(users.getBreakpoint());
                    List<KasImContact> list = new ArrayList<>();
                    // The list is attached before it is filled, so the wrapper holds the same list
                    // instance the loop appends to.
                    contactFlowWrapper.setItems(list);
                    List<ImUser> userList = users.getItems();
                    for (int i = 0; i < userList.size(); i++) {
                        list.add(IMBeanFactory.createContact(userList.get(i)));
                    }
                    callback.onSuccess(contactFlowWrapper);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "get blacklist  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Adds id to the do-not-disturb list. The callback gets onStart and then one outcome, and no
     * local state changes here.
     */
    public static void addUndisturbed(String id, final SimpleCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpFriendExecutor.addDisturb(id, new tv.miroro.im.client.http.SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.d("ImApi", "add undisturbed success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "add undisturbed  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Removes id from the do-not-disturb list. No onStart is sent, so the callback receives only
     * onSuccess or onFailure.
     */
    public static void removeUndisturbed(String id, final SimpleCallback callback) {
        HttpFriendExecutor.removeDisturb(id, new tv.miroro.im.client.http.SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.d("ImApi", "add undisturbed success");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "add undisturbed  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Loads every chat setting into a LinkedHashMap from type to value, kept in server order, and
     * applies the whole map to ChatSessionManager before the callback. If a type repeats, the
     * later value wins but the key keeps its first position, e.g. [(1,"a"),(2,"b"),(1,"c")] gives
     * {1="c", 2="b"}.
     */
    public static void getChatConfigs(final Callback<LinkedHashMap<Integer, String>> callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpChatConfigExecutor.getChatConfigList(new tv.miroro.im.client.http.Callback<List<ChatConfig>>() {
            @Override
            public void onSuccess(List<ChatConfig> configList) {
                if (configList == null) {
                    KasLog.e("ImApi", "get chatfonfigs failed ,list is null");
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    return;
                }
                LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
                for (ChatConfig config : configList) {
                    map.put(config.getType(), config.getValue());
                }
                ChatSessionManager.getInstance().applySettings(map);
                if (callback != null) {
                    callback.onSuccess(map);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "get chatfonfigs  error  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }


    /**
     * Stores one setting on the server and applies it locally only after success.
     * callback.onSuccess runs before applySetting, so the callback still sees the old local value.
     * On error, nothing is applied.
     */
    public static void setChatConfig(final ChatConfig config, final SimpleCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpChatConfigExecutor.setChatConfig(config, new tv.miroro.im.client.http.SimpleCallback() {
            @Override
            public void onSuccess() {
                KasLog.d("ImApi", "set chat config success " + config.toString());
                if (callback != null) {
                    callback.onSuccess();
                }
                ChatSessionManager.getInstance().applySetting(config.getType(), config.getValue());
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "set chatconfig failed  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Fetches per-conversation settings for id, parsed to a long, and passes the raw
     * SimpleJSONObject through. A null payload is reported as failure -1.
     */
    public static void getConversationConfig(final String id, final Callback<SimpleJSONObject> callback) {
        if (callback != null) {
            callback.onStart();
        }
        HttpImUserExecutor.getUserConfig(Utils.parseLong(id), new tv.miroro.im.client.http.Callback<SimpleJSONObject>() {
            @Override
            public void onSuccess(SimpleJSONObject simpleJSONObject) {
                if (simpleJSONObject == null) {
                    KasLog.e("ImApi", "getConversationConfig failed ,data is null");
                    if (callback != null) {
                        callback.onFailure(-1, null, null);
                    }
                    return;
                }
                KasLog.d("ImApi", "getConversationConfig success");
                if (callback != null) {
                    callback.onSuccess(simpleJSONObject);
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                KasLog.e("ImApi", "set chatconfig failed  code=" + error.getErrorCode() + " error=" + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailure(error.getErrorCode(), error.getErrorMessage(), null);
                }
            }
        });
    }

    /**
     * Delegates to the Http component from Router. If none is registered, the file is not
     * downloaded and the listener is never told.
     */
    public static void downloadFile(String url, File output, DownloadListener listener) {
        Http http = Router.getInstance().getComponent(Http.class);
        if (null != http) {
            http.download(url, output, listener);
        }
    }

    /**
     * Same lookup pattern using the Upload component: with none registered, no upload happens and
     * handler receives nothing.
     */
    public static void uploadFile(String url, String fileName, File input, Upload.UploadHandler handler) {
        Upload upload = Router.getInstance().getComponent(Upload.class);
        if (null != upload) {
            upload.upload(url, fileName, input, handler);
        }
    }


    /**
     * Each request gets a fresh RequestTag from RequestTag.create(), and the reply is routed
     * through a new JsonCallback wrapping the caller's callback.
     */
    private static void sendPost(String host, String api, Map<String, Object> params, Callback<JSONObject> callback) {
        Http http = Router.getInstance().getComponent(Http.class);
        if (null != http) {
            http.post(host, api, params, RequestTag.create(), new JsonCallback(callback));
        }
    }

    /**
     * GET twin of sendPost, with the same fresh-tag, wrapper and missing-component behavior.
     */
    private static void sendGet(String host, String api, Map<String, Object> params, Callback<JSONObject> callback) {
        Http http = Router.getInstance().getComponent(Http.class);
        if (null != http) {
            http.get(host, api, params, RequestTag.create(), new JsonCallback(callback));
        }
    }

    /**
     * Adapts the Http layer's JsonCallbackWrapper to the router Callback<JSONObject>. The "extra"
     * string is discarded on both success and failure, and a null wrapped callback turns every
     * event into a no-op.
     */
    private static class JsonCallback extends JsonCallbackWrapper {
        private Callback<JSONObject> callback;

        JsonCallback(Callback<JSONObject> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            if (null != callback) {
                callback.onStart();
            }
        }


        @Override
        public void onSuccess(String extra, JSONObject data) {
            if (null != callback) {
                callback.onSuccess(data);
            }
        }

        @Override
        public void onFailure(int code, @Nullable String message, @Nullable String extra) {
            if (null != callback) {
                // The third argument is always null, so the Http layer's extra value never reaches
                // the caller.
                callback.onFailure(code, message, null);
            }
        }

    }
}
