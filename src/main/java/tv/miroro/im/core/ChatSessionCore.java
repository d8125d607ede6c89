/*
 * Turns incoming IM chat messages of each kind into KasImMessage objects and collects them into a
 * caller-supplied map from conversation key to message list. Each receive method builds the
 * KasImMessage, hands it to addMessage and returns it, so the caller gets both the single result
 * and the grouped batch. Text-like kinds, including unsupported messages and user-to-user barrier
 * notices, are first rewritten as ImUserTextChatMessage and then pass through the same text
 * factory. The methods are marked for worker threads, and nothing here synchronises the map, so
 * one batch map is filled from one thread at a time.
 */
package tv.miroro.im.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessage;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class ChatSessionCore {

    @WorkerThread
    public static KasImMessage receiveTextMessage(@NonNull ImUserTextChatMessage message, @NonNull Map<String, ArrayList<KasImMessage>> newMessages) {
        KasLog.debug(ChatSessionCore.class.getSimpleName(), "receive text msg : " + message.toString());
        // extraInfo is optional JSON. When its type is "1" or "2", the message becomes an emoji
        // message carrying that type and resultid, for example {"type":"1","resultid":"42"}.
        String extraInfo = message.getExtraInfo();
        KasImMessage kasImMessage = null;
        if (!Utils.isEmpty(extraInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(extraInfo);
                String type = jsonObject.optString("type");
                String resultId = jsonObject.optString("resultid");
                if ("1".equals(type) || "2".equals(type)) {
                    kasImMessage = KasImMessage.createEmojiMessage(message, type, resultId);
                }
            } catch (JSONException e) {
            }
        }
        // Still null when extraInfo is empty, is not valid JSON, or has another type, and all of
        // these fall back to a plain text message.
        if (kasImMessage == null) {
            kasImMessage = KasImMessage.createTextMessage(message, 1);
        }
        addMessage(newMessages, kasImMessage);
        return kasImMessage;
    }

    @WorkerThread
    public static KasImMessage receiveAudioMessage(@NonNull ImUserAudioChatMessage message, @NonNull Map<String, ArrayList<KasImMessage>> newMessages) {
        KasLog.debug(ChatSessionCore.class.getSimpleName(), "receive audio msg: " + message.toString());
        KasImMessage kasImMessage = KasImMessage.createVoiceMessage(message);
        addMessage(newMessages, kasImMessage);
        return kasImMessage;
    }

    @WorkerThread
    public static KasImMessage receiveImageMessage(@NonNull ImUserImageChatMessage message, @NonNull Map<String, ArrayList<KasImMessage>> newMessages) {
        KasLog.debug(ChatSessionCore.class.getSimpleName(), "receive image message that others sent to me : " + message.toString());
        KasImMessage kasImMessage = KasImMessage.createImageReceiveMessage(message);
        addMessage(newMessages, kasImMessage);
        return kasImMessage;
    }

    @WorkerThread
    public static KasImMessage receiveUnsupportedMessage(@NonNull ImUserUnSupportChatMessage message, @NonNull Map<String, ArrayList<KasImMessage>> newMessages) {
        KasLog.e(ChatSessionCore.class.getSimpleName(), "receive unspport meesge:"+message.toString());
        // Copies the unsupported message into a text message so it is stored as text. Only these
        // six fields are carried over.
        ImUserTextChatMessage txtMsg = new ImUserTextChatMessage();
        txtMsg.setContent(message.getContent());
        txtMsg.setToUid(message.getToUid());
        txtMsg.setUser(message.getUser());
        txtMsg.setCreatedTime(message.getCreatedTime());
        txtMsg.setNew(message.isNew());
        txtMsg.setId(message.getId());
        KasImMessage kasImMessage = KasImMessage.createTextMessage(txtMsg, 1);
        addMessage(newMessages, kasImMessage);
        return kasImMessage;
    }

    @Nullable
    @WorkerThread
    public static KasImMessage receiveBarrierMessage(ImChatBarrierMessage message, Map<String, ArrayList<KasImMessage>> newMessages) {
        // Code 1801 is handed to IMUtils on the shared task executor and runs asynchronously. The
        // method returns null, and nothing is added to the map.
        if (message.getCode() == 1801) {// 1801 类型的 notice 单独处理
            KasLog.debug(ChatSessionCore.class.getSimpleName(), "special barriermsg "+message.toString());
            DefaultTaskExecutor.getInstance().execute(() -> IMUtils.handleBarrierMessage(message));
        } else if (message.getChatType() == 0) {// 用户间的通知转为文本消息
            KasLog.debug(ChatSessionCore.class.getSimpleName(), "user notify receive "+message.toString());
            // Other notices with chat type 0 become text messages with relation and settings set
            // to -1 and type 6. Notices with any other chat type are dropped with a null result.
            ImUserTextChatMessage txtMsg = new ImUserTextChatMessage();
            txtMsg.setId(message.getId());
            txtMsg.setToUid(Utils.parseLong(message.getTargetKey()));
            txtMsg.setContent(message.getContent());
            txtMsg.setCreatedTime(message.getCreatedTime());
            txtMsg.setUser(message.getUser());
            txtMsg.setRelation(-1);
            txtMsg.setSettings(-1);
            KasImMessage kasImMessage = KasImMessage.createTextMessage(txtMsg, 6);
            addMessage(newMessages, kasImMessage);
            return kasImMessage;
        }
        return null;
    }

    public static void addMessage(Map<String, ArrayList<KasImMessage>> newMessages, KasImMessage message) {
        if (message == null) {
            return;
        }
        // Messages without a conversation key are skipped, so a message returned by a receive
        // method may still be missing from the map.
        String key = message.mConversation;
        if (Utils.isEmpty(key)) {
            return;
        }
        ArrayList<KasImMessage> kasImMessages = newMessages.get(key);
        // Lists are created lazily for each conversation. Duplicates are not checked, so a message
        // received twice appears twice.
        if (kasImMessages == null) {
            kasImMessages = new ArrayList<>();
            newMessages.put(key, kasImMessages);
        }
        kasImMessages.add(message);
    }

}
