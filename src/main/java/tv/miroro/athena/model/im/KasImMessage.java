/*
 * Converts server IM messages into the serializable local chat model and builds outgoing server
 * messages from local data. For an incoming chat message, a factory asks
 * IMUtils.updateContactFromMessage whether the current user sent it. If so, it builds a sent
 * message keyed by the recipient uid; if not, a received one keyed by the sender uid.
 * copyChatFields then runs last, so its id, time, settings, relation and chat type replace earlier
 * values. Outgoing builders fill a server message with the self user, the parsed recipient id and
 * the content. Every contact comes from the ChatSessionManager singleton.
 */
package tv.miroro.athena.model.im;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.model.IMMessageListener;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.MessageBody;
import tv.miroro.athena.model.messagebody.PlayMessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.medal.Medal;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserAssistantChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateAudioChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateImageChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.zues.utils.Utils;

/**
 * Carries one chat message for display and storage; `mMsgDirect`, `mMsgType` and `mChatType` hold
 * the values of the nested Direct, Type and ChatType classes.
 */
public class KasImMessage implements Serializable {
    private static final long serialVersionUID = 1993912953473694145L;
    /**
     * Both ids start at -1; factories that copy from a server message, or derive an id, overwrite
     * mMsgId.
     */
    public long _id = -1;
    public long mMsgId = -1;
    public KasImUser mFrom;
    public KasImUser mTo;
    public String mConversation;
    public MessageBody mMessageBody;
    public long mTime;
    public int mMsgDirect;
    public int mMsgType;
    public int mChatType;
    /**
     * Empty unless an image send sets it; the outgoing image builder puts it in extra info, and
     * the sent-image converter reads it back from there, so both sides of an upload share one key.
     */
    public String mLocalId;
    public boolean mListened;
    public boolean misNew;

    //聊天的身份关系
    public transient int mRelation;
    //配置集合
    public transient int mSettings;

    /**
     * mFrom, mTo, mConversation and the body stay null until a factory fills them; the time
     * defaults to now.
     */
    public KasImMessage(int msgType) {
        mMsgType = msgType;
        mTime = System.currentTimeMillis();
        mListened = false;
        misNew = false;
        mChatType = ChatType.NONE;
        mLocalId = "";
        mRelation = 0;
        mSettings = 0;
    }

    /**
     * Held weakly so a message kept in a list does not keep its listener alive; being transient,
     * it is lost on serialization.
     */
    private transient WeakReference<IMMessageListener> listenerRef;

    @Nullable
    public IMMessageListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    /**
     * A null listener is ignored and leaves the current one in place; otherwise the old reference
     * is cleared before the new one replaces it.
     */
    public synchronized void setListener(IMMessageListener listener) {
        if (listener == null) {
            return;
        }

        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }

        listenerRef = new WeakReference<IMMessageListener>(listener);
    }

    /**
     * The receiver is always the local user; callers must set mFrom and the conversation.
     */
    private static KasImMessage newReceiveMessage(int type) {
        KasImMessage message = new KasImMessage(type);
        message.mMsgDirect = Direct.RECEIVED;
        message.mTo = ChatSessionManager.getInstance().getSelfContact();
        return message;
    }


    /**
     * The sender is always the local user; callers must set mTo and the conversation.
     */
    private static KasImMessage newSendMessage(int type) {
        KasImMessage message = new KasImMessage(type);
        message.mMsgDirect = Direct.SEND;
        message.mFrom = ChatSessionManager.getInstance().getSelfContact();
        return message;
    }

    /**
     * Looks the contact up by uid string and then overwrites its avatar and nickname with the
     * server values.
     */
    private static KasImContact toContact(ImUser imUser) {
        KasImContact user = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(imUser.getUid()));
        user.mImage = imUser.getAvatar();
        user.mName = imUser.getNickname();
        return user;
    }

    /**
     * A created time of 0 falls back to the current clock. For example, createdTime 0 gives
     * System.currentTimeMillis(), while 1500 is kept as is. The chat type is mapped from the
     * server target type, so it replaces any chat type the caller set before.
     */
    private static void copyChatFields(KasImMessage msg, ImUserChatMessage imMsg) {
        msg.misNew = imMsg.isNew();
        msg.mMsgId = imMsg.getId();
        if (imMsg.getCreatedTime() != 0) {
            msg.mTime = imMsg.getCreatedTime();
        } else {
            msg.mTime = System.currentTimeMillis();
        }
        msg.mSettings = imMsg.getSettings();
        msg.mRelation = imMsg.getRelation();
        msg.mChatType = toChatType(imMsg.getTargetType());
    }

    /**
     * The caller-supplied type becomes mMsgType, so one builder serves any text-like type.
     */
    public static KasImMessage createTextMessage(@NonNull ImUserTextChatMessage message, int type) {
        boolean self = IMUtils.updateContactFromMessage(message);
        KasImMessage msg = self ? newSendMessage(type) : newReceiveMessage(type);
        if (self) {
            msg.mConversation = String.valueOf(message.getToUid());
            msg.mTo = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        } else {
            msg.mFrom = toContact(message.getUser());
            msg.mConversation = String.valueOf(message.getUser().getUid());
        }
        msg.mChatType = ChatType.USER;
        msg.mMessageBody = new TextMessageBody(message.getContent());
        copyChatFields(msg, message);
        return msg;
    }

    /**
     * Always treated as received and given a random id from the absolute hash of a fresh UUID; the
     * time is copied from the notification with no fallback for 0.
     */
    public static KasImMessage createMsgFromGamemateOrder(ImGamemateOrderNotifyMessage imNotifyMsg, int type) {
        KasImMessage msg = newReceiveMessage(type);
        msg.mMessageBody = new TextMessageBody(imNotifyMsg.getOrderInfo().getTitle());
        msg.mFrom = toContact(imNotifyMsg.getUser());
        msg.mConversation = String.valueOf(imNotifyMsg.getUser().getUid());
        msg.mChatType = toChatType(imNotifyMsg.getTargetType());
        msg.mMsgId = Math.abs(UUID.randomUUID().toString().hashCode());
        msg.mTime = imNotifyMsg.getCreatedTime();
        return msg;
    }

    /**
     * mMsgType is fixed to EMOJI; the string type and resultId go into the body, with the message
     * content as its text.
     */
    public static KasImMessage createEmojiMessage(@NonNull ImUserTextChatMessage message, String type, String resultId) {
        boolean self = IMUtils.updateContactFromMessage(message);
        KasImMessage msg = self ? newSendMessage(Type.EMOJI) : newReceiveMessage(Type.EMOJI);
        if (self) {
            msg.mConversation = String.valueOf(message.getToUid());
            msg.mTo = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        } else {
            msg.mFrom = toContact(message.getUser());
            msg.mConversation = String.valueOf(message.getUser().getUid());
        }
        msg.mChatType = ChatType.USER;
        EmojiMessageBody body = new EmojiMessageBody();
        body.mResultId = resultId;
        body.mText = message.getContent();
        body.mType = type;
        msg.mMessageBody = body;
        copyChatFields(msg, message);
        return msg;
    }

    /**
     * The quoted JSON is attached as extra info only when non-empty; toId is parsed to a long for
     * the recipient uid.
     */
    public static ImMessage createTextSendMessage(String textContent, String toId, String quotedJson) {
        ImMessage message = null;

        ImUserTextChatMessage imMessage = new ImUserTextChatMessage();
        imMessage.setUser(ChatSessionManager.getInstance().getSelfUser());
        imMessage.setToUid(Utils.parseLong(toId));
        imMessage.setContent(textContent);

        if (!Utils.isEmpty(quotedJson)) {
            imMessage.setExtraInfo(quotedJson);
        }

        imMessage.setTargetType(ChatType.USER);
        message = imMessage;

        return message;
    }

    /**
     * Same as the user text builder, but it uses the gamemate message class.
     */
    public static ImMessage createGamemateTextMessage(String textContent, String toId, String quotedJson) {
        ImMessage message = null;

        ImGamemateTextChatMessage imMessage = new ImGamemateTextChatMessage();
        imMessage.setUser(ChatSessionManager.getInstance().getSelfUser());
        imMessage.setToUid(Utils.parseLong(toId));
        imMessage.setContent(textContent);

        if (!Utils.isEmpty(quotedJson)) {
            imMessage.setExtraInfo(quotedJson);
        }

        // target type 4 is the gamemate channel
        imMessage.setTargetType(4);
        message = imMessage;

        return message;
    }

    /**
     * A message the local user sent is marked as already listened to; a received one starts
     * unlistened.
     */
    public static KasImMessage createVoiceMessage(@NonNull ImUserAudioChatMessage message) {
        boolean self = IMUtils.updateContactFromMessage(message);
        KasImMessage msg = self ? newSendMessage(Type.VOICE) : newReceiveMessage(Type.VOICE);
        if (self) {
            msg.mConversation = String.valueOf(message.getToUid());
            msg.mTo = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
            msg.mListened = true;
        } else {
            msg.mFrom = toContact(message.getUser());
            msg.mConversation = String.valueOf(message.getUser().getUid());
            msg.mListened = false;
        }
        msg.mChatType = ChatType.USER;
        msg.mMessageBody = new VoiceMessageBody(message.getUrl(), message.getDuration());
        copyChatFields(msg, message);
        return msg;
    }

    /**
     * Builds the outgoing user voice message with target type ChatType.USER; the duration is
     * passed through unchanged.
     */
    public static ImMessage createVoiceSendMessage(String url, int duration, String toId) {
        ImUserAudioChatMessage message = new ImUserAudioChatMessage();
        message.setUser(ChatSessionManager.getInstance().getSelfUser());
        message.setToUid(Utils.parseLong(toId));
        message.setUrl(url);
        message.setDuration(duration);
        message.setTargetType(ChatType.USER);
        return message;
    }

    /**
     * Same fields as the user voice builder, with the gamemate audio class and target type 4.
     */
    public static ImMessage createGamemateVoiceSendMessage(String url, int duration, String toId) {
        ImGamemateAudioChatMessage message = new ImGamemateAudioChatMessage();
        message.setUser(ChatSessionManager.getInstance().getSelfUser());
        message.setToUid(Utils.parseLong(toId));
        message.setUrl(url);
        message.setDuration(duration);
        message.setTargetType(4);
        return message;
    }

    /**
     * Always treated as received, without the self check. State 2 and an empty local path mark an
     * image that exists only at its remote urls.
     */
    public static KasImMessage createImageReceiveMessage(@NonNull ImUserImageChatMessage message) {
        KasImMessage msg = newReceiveMessage(Type.IMAGE);
        msg.mChatType = ChatType.USER;
        msg.mConversation = String.valueOf(message.getUser().getUid());
        msg.mFrom = toContact(message.getUser());
        ImageMessageBody body = new ImageMessageBody();
        body.mOriginUrl = message.getPicture();
        body.mNormalUrl = message.getNormal();
        body.mThumbnailUrl = message.getThumbnail();
        body.mWidth = message.getWidth();
        body.mHeight = message.getHeight();
        body.mLocalPath = "";
        body.mState = 2;
        msg.mMessageBody = body;
        msg.mLocalId = "";
        copyChatFields(msg, message);
        return msg;
    }

    /**
     * The conversation is taken from the recipient uid.
     */
    public static KasImMessage createImageSendMessage(@NonNull ImUserImageChatMessage message) {
        // State 2 is the same value a received image gets; mLocalId comes from the echoed extra
        // info so it matches the local placeholder.
        KasImMessage msg = newSendMessage(Type.IMAGE);
        msg.mChatType = ChatType.USER;
        msg.mConversation = String.valueOf(message.getToUid());
        msg.mTo = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        ImageMessageBody body = new ImageMessageBody();
        body.mOriginUrl = message.getPicture();
        body.mNormalUrl = message.getNormal();
        body.mThumbnailUrl = message.getThumbnail();
        body.mWidth = message.getWidth();
        body.mHeight = message.getHeight();
        body.mState = 2;
        msg.mMessageBody = body;
        msg.mLocalId = message.getExtraInfo();
        copyChatFields(msg, message);
        return msg;
    }

    /**
     * Returns null when the chat type is neither GAMEMATE nor USER. Otherwise it needs mTo to be
     * set and the body to be an ImageMessageBody, or the parse or the cast fails. The gamemate
     * class is assigned to the user image type, so both share the setters below.
     */
    public static ImMessage createImageSendMessage(KasImMessage message) {
        ImUserImageChatMessage imMessage = null;

        if (message.mChatType == ChatType.GAMEMATE) {
            imMessage = new ImGamemateImageChatMessage();
            imMessage.setTargetType(4);
        } else if (message.mChatType == ChatType.USER) {
            imMessage = new ImUserImageChatMessage();
            imMessage.setTargetType(ChatType.USER);
        }

        if (imMessage == null) {
            return null;
        }

        imMessage.setUser(ChatSessionManager.getInstance().getSelfUser());
        imMessage.setToUid(Utils.parseLong(message.mTo.mId));
        ImageMessageBody body = (ImageMessageBody) message.mMessageBody;
        imMessage.setPicture(body.mOriginUrl);
        imMessage.setWidth(body.mWidth);
        imMessage.setHeight(body.mHeight);
        imMessage.setExtraInfo(message.mLocalId);
        imMessage.setCas(body.mCas);
        return imMessage;
    }

    /**
     * Builds the local placeholder for an image still being sent, with state 1 and the local file
     * path. The chat type is first set to USER and then overwritten by the type argument, so
     * callers pass a ChatType value there. The unique id built from the self uid, toId and the
     * path serves as both mMsgId and mLocalId.
     */
    public static KasImMessage createImageSendMessage(String toId, MediaBean beanInfo, String cas, int type) {
        KasImMessage message = newSendMessage(Type.IMAGE);
        message.mChatType = ChatType.USER;
        message.mConversation = toId;
        message.mFrom = ChatSessionManager.getInstance().getSelfContact();
        message.mTo = ChatSessionManager.getInstance().getOrCreateContact(toId);
        message.misNew = false;
        message.mTime = System.currentTimeMillis();
        ImageMessageBody body = new ImageMessageBody();
        body.mWidth = beanInfo.getWidth();
        body.mHeight = beanInfo.getHeight();
        body.mLocalPath = beanInfo.getOriginalPath();
        body.mState = 1;
        body.mCas = cas;
        message.mMessageBody = body;
        int uniqueId = IMUtils.buildUniqueId(ChatSessionManager.getUserInfo().uid, toId, beanInfo.getOriginalPath());
        message.mMsgId = uniqueId;
        message.mLocalId = String.valueOf(uniqueId);
        message.mChatType = type;
        return message;
    }

    /**
     * Copies only the nav item into the body; direction and conversation follow the same self
     * check as text messages.
     */
    public static KasImMessage createShareMessage(ImUserShareChatMessage message) {
        boolean self = IMUtils.updateContactFromMessage(message);
        KasImMessage msg = self ? newSendMessage(Type.SHARE) : newReceiveMessage(Type.SHARE);
        if (self) {
            msg.mConversation = String.valueOf(message.getToUid());
            msg.mTo = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(message.getToUid()));
        } else {
            msg.mFrom = toContact(message.getUser());
            msg.mConversation = String.valueOf(message.getUser().getUid());
        }
        msg.mChatType = ChatType.USER;
        ShareMessageBody body = new ShareMessageBody();
        body.mItem = message.getNavItem();
        msg.mMessageBody = body;
        copyChatFields(msg, message);
        return msg;
    }

    /**
     * Nav item types 300 and 301 turn the system message into a STICKER, while the body is still a
     * SystemMessageBody.
     */
    public static KasImMessage createSystemMsg(ImUserAssistantChatMessage imMsg) {
        KasImMessage msg = newReceiveMessage(Type.SYSTEM);
        int navType = imMsg.getNavItem().getType();
        if (navType == 300 || navType == 301) {
            msg.mMsgType = Type.STICKER;
        }
        msg.mChatType = ChatType.USER;
        // "100" is the system assistant conversation
        msg.mFrom = ChatSessionManager.getInstance().getOrCreateContact("100");
        msg.mConversation = "100";
        SystemMessageBody body = new SystemMessageBody();
        body.mItem = imMsg.getNavItem();
        body.setContent(imMsg.getContent());
        msg.mMessageBody = body;
        copyChatFields(msg, imMsg);
        return msg;
    }

    /**
     * The sender comes from getFrom and the receiver is the fixed "200" contact. Only medal urls
     * are kept, and a null medal list leaves the body's list as it is.
     */
    public static KasImMessage createTencentMsg(ImUserTencentChatMessage imMsg) {
        KasImMessage msg = newReceiveMessage(Type.TENCENT);
        msg.mChatType = ChatType.USER;
        msg.mFrom = toContact(imMsg.getFrom());
        // "200" is the Tencent message conversation
        msg.mTo = ChatSessionManager.getInstance().getOrCreateContact("200");
        msg.mConversation = "200";
        TencentMessageBody body = new TencentMessageBody();
        body.mItem = imMsg.getNavItem();
        List<Medal> medalList = imMsg.getMedalList();
        if (medalList != null) {
            for (Medal medal : medalList) {
                body.mMedalList.add(medal.getUrl());
            }
        }
        msg.mMessageBody = body;
        copyChatFields(msg, imMsg);
        return msg;
    }

    /**
     * Direction comes from IMUtils.updateContactFromUser on the order's user rather than from the
     * message. The chat type is first set to USER and then replaced by the mapped target type, as
     * in copyChatFields.
     */
    public static KasImMessage createPlayMsg(ImGamemateOrderNotifyMessage orderInfoMessage) {
        KasImMessage msg;
        boolean self = IMUtils.updateContactFromUser(orderInfoMessage.getUser());
        if (self) {
            msg = newSendMessage(Type.PLAY);
            msg.mConversation = String.valueOf(orderInfoMessage.getToUid());
            msg.mTo = ChatSessionManager.getInstance().getOrCreateContact(String.valueOf(orderInfoMessage.getToUid()));
        } else {
            msg = newReceiveMessage(Type.PLAY);
            msg.mFrom = toContact(orderInfoMessage.getUser());
            msg.mConversation = String.valueOf(orderInfoMessage.getUser().getUid());
        }
        msg.mChatType = ChatType.USER;
        PlayMessageBody body = new PlayMessageBody();
        body.orderInfo = orderInfoMessage.getOrderInfo();
        msg.mMessageBody = body;

        if (orderInfoMessage.getCreatedTime() != 0) {
            msg.mTime = orderInfoMessage.getCreatedTime();
        } else {
            msg.mTime = System.currentTimeMillis();
        }
        // Id is the absolute hash of sender uid, "_", recipient uid and the current millis; for
        // example uid 5, toUid 7 and clock 1000 hash the string "5_71000".
        msg.mMsgId = Math.abs((String.valueOf(orderInfoMessage.getUser().getUid()) + "_" + orderInfoMessage.getToUid() + System.currentTimeMillis()).hashCode());
        msg.mChatType = toChatType(orderInfoMessage.getTargetType());
        return msg;
    }

    /**
     * Returns this so the call can be chained after a factory.
     */
    public KasImMessage setReceiver(String receiver) {
        mTo = ChatSessionManager.getInstance().getOrCreateContact(receiver);
        return this;
    }

    /**
     * Package-private codes stored in mMsgDirect.
     */
    public static final class Direct {

        static final int SEND = 1;

        static final int RECEIVED = 2;
    }

    /**
     * Package-private codes stored in mMsgType; the text builder takes its type from the caller
     * instead of from here.
     */
    public static final class Type {

        static final int VOICE = 3;

        static final int EMOJI = 2;

        static final int SHARE = 4;

        static final int SYSTEM = 5;

        //贴纸消息
        static final int STICKER = 9;

        static final int TENCENT = 8;

        static final int IMAGE = 7;

        static final int PLAY = 10;
    }

    // maps a server target type (1 = user, 4 = gamemate) to a chat type
    private static int toChatType(int targetType) {
        // Any other target type, including 0, gives NONE.
        if (ChatType.USER == targetType) {
            return ChatType.USER;
        } else if (4 == targetType) {
            return ChatType.GAMEMATE;
        }
        return ChatType.NONE;
    }

    /**
     * Local chat type codes; USER matches server target type 1, but GAMEMATE is 2 locally while
     * the server uses 4.
     */
    public static final class ChatType {
        public static final int USER = 1;
        public static final int GAMEMATE = 2;
        public static final int NONE = 0;
    }
}
