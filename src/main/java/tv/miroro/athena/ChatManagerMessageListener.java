/*
 * Receives message batches from the IM client. Single-chat batches are checked for type, then each
 * known type is either filed into a per-room map that is published as one task at the end, or
 * handed off to its own path: clear-notify and local images as separate tasks, barrier extras as
 * an immediate event, verification notices straight to the manager. Mic-room and typed batches go
 * whole to ChatManager static helpers.
 */
package tv.miroro.athena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.event.IMMessageEvent;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserAssistantChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessage;
import tv.miroro.im.client.message.category.chat.notify.ImQqverifyNotifyMessage;
import tv.miroro.im.client.message.category.chat.notify.ImUserChatNotifyClearMessage;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.internal.core.concurrent.DefaultTaskExecutor;
import tv.miroro.zues.eventbus.BusProvider;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * manager must be set before any callback arrives; otherwise every dispatch throws.
 */
class ChatManagerMessageListener implements AppImMessageListener {
    /**
     * Package-private and not final; whoever registers this listener assigns it.
     */
    ChatManager manager;

    @Override
    public void onSingleChatMessageReceived(List<ImMessage> imMessages) {
        // A null or empty batch is logged and dropped, and neither onNewMessages nor event 1 is
        // triggered.
        if (Utils.isEmpty(imMessages)) {
            KasLog.e("ChatManager", "param or handler is null!");
            return;
        }

        // Collects messages per chat room id. Every type check pairs the type string with
        // instanceof, so a mismatched object is skipped rather than cast.
        Map<String, ArrayList<KasImMessage>> sortMap = new HashMap<>(5);
        for (ImMessage msg : imMessages) {
            String type = msg.getType();
            // Messages with no type string are skipped before the switch.
            if (Utils.isEmpty(type)) {
                continue;
            }
            switch (type) {
                case "ImUserChatNotifyClearMessage":
                    //管理员清屏私信 群聊
                    KasLog.d("ChatManager", "ImUserChatNotifyClearMessage:" + msg.toString());
                    if (!(msg instanceof ImUserChatNotifyClearMessage)) {
                        break;
                    }
                    final ImUserChatNotifyClearMessage chatNotifyClearMessage = (ImUserChatNotifyClearMessage) msg;
                    // Runs later as a manager task instead of being added to sortMap, so a clear
                    // notice does not appear among the new messages.
                    ChatManager.dispatchTask(manager, () -> ChatSessionManager.getInstance().onClearNotify(chatNotifyClearMessage));
                    break;
                case "ImUserTextChatMessage":
                    //文字消息
                    if (!(msg instanceof ImUserTextChatMessage)) {
                        break;
                    }
                    // sortMap is passed along so the message joins this batch, which is published
                    // once after the loop.
                    ChatSessionCore.receiveTextMessage((ImUserTextChatMessage) msg, sortMap);
                    break;
                case "ImUserAudioChatMessage":
                    //语音
                    if (!(msg instanceof ImUserAudioChatMessage)) {
                        break;
                    }
                    ChatSessionCore.receiveAudioMessage((ImUserAudioChatMessage) msg, sortMap);
                    break;
                case "ImUserImageChatMessage":
                    //图片
                    if (!(msg instanceof ImUserImageChatMessage)) {
                        break;
                    }
                    final ImUserImageChatMessage imageChatMessage = (ImUserImageChatMessage) msg;
                    //本地发出的图片消息单独处理，不进入sortMap
                    if (IMUtils.isLocalImage(imageChatMessage)) {
                        // Runs on DefaultTaskExecutor instead of through dispatchTask, so this
                        // path does not go through the manager.
                        DefaultTaskExecutor.getInstance().execute(() -> ChatSessionManager.getInstance().onImageMessageSent(imageChatMessage));
                        break;
                    }
                    ChatSessionCore.receiveImageMessage(imageChatMessage, sortMap);
                    break;
                case "ImUserUnSupportChatMessage":
                    //不支持的消息类型
                    if (!(msg instanceof ImUserUnSupportChatMessage)) {
                        break;
                    }
                    ChatSessionCore.receiveUnsupportedMessage((ImUserUnSupportChatMessage) msg, sortMap);
                    break;
                case "ImChatBarrierMessage":
                    //打断消息类型
                    if (!(msg instanceof ImChatBarrierMessage)) {
                        break;
                    }
                    ImChatBarrierMessage imChatBarrierMessage = (ImChatBarrierMessage) msg;
                    ChatSessionCore.receiveBarrierMessage(imChatBarrierMessage, sortMap);
                    // Posted as event 12 at once, on the calling thread, so it reaches subscribers
                    // before the batch event 1 that is posted later.
                    if (!Utils.isEmpty(imChatBarrierMessage.getExtraInfo())){
                        BusProvider.post(new IMMessageEvent(12, imChatBarrierMessage.getExtraInfo()));
                    }
                    break;
                case "ImUserAssistantChatMessage":
                    //系统公告消息
                    if (!(msg instanceof ImUserAssistantChatMessage)) {
                        break;
                    }
                    final ImUserAssistantChatMessage assistantChatMessage = (ImUserAssistantChatMessage) msg;
                    ChatManager.dispatchAssistantMessage(manager, assistantChatMessage, sortMap);
                    break;
                case "ImQqverifyNotifyMessage":
                    //QQ群验证消息
                    if (!(msg instanceof ImQqverifyNotifyMessage)) {
                        break;
                    }
                    final ImQqverifyNotifyMessage qqverifyNotifyMessage = (ImQqverifyNotifyMessage) msg;
                    // Called directly on the callback thread, not queued through dispatchTask.
                    manager.onQqVerifyMessage(qqverifyNotifyMessage);
                    break;
                case "ImUserTencentChatMessage":
                    //腾讯消息
                    if (!(msg instanceof ImUserTencentChatMessage)) {
                        break;
                    }
                    final ImUserTencentChatMessage chatMessage = (ImUserTencentChatMessage) msg;
                    // These helpers receive sortMap as well, so what they add is published in this
                    // batch.
                    ChatManager.dispatchTencentMessage(manager, chatMessage, sortMap);
                    break;
                case "ImUserShareChatMessage":
                    //share 消息
                    if (!(msg instanceof ImUserShareChatMessage)) {
                        break;
                    }
                    final ImUserShareChatMessage shareChatMessage = (ImUserShareChatMessage) msg;
                    ChatManager.dispatchShareMessage(manager, shareChatMessage, sortMap);
                    break;
                // Unknown types are dropped without a log.
                default:
                    break;
            }
        }

        // Runs even when sortMap ended up empty, so event 1 can be posted with no messages.
        ChatManager.dispatchTask(manager, () -> {
            ChatSessionManager.getInstance().onNewMessages(sortMap);
            BusProvider.post(new IMMessageEvent(1, sortMap));
        });
    }

    @Override
    public void onMicRoomMessageReceived(List<ImMessage> imMessages) {
        // No empty check here; the whole list is passed on as given.
        ChatManager.dispatchMicRoomMessages(manager, imMessages);
    }

    @Override
    public void onMessageReceived(Map<Integer, List<ImMessage>> map) {
        // The map is keyed by an integer message category and passed on unchanged.
        ChatManager.dispatchMessagesByType(manager, map);
    }
}
