/*
 * Dispatches a batch of received messages. A message whose type has a registered specific
 * processor is handed to that processor and goes no further. Each other message is sorted by
 * target type and passed to the app listener. The listener gets at most three calls per batch
 * (single chat, mic room, and a map of the remaining target types), and each call is made only
 * when its group is non-empty, so an empty batch makes no call.
 */
package tv.miroro.im.client.message.processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;

/**
 * Im消息处理器，统一通过这个类进行消息分发。
 */
public final class ImMessageProcessor {

    /**
     * Read once when the class is initialised, so a logger configured later in ImClientConfig is
     * not used here.
     */
    private static ImLogger logger = ImClientConfig.getLogger();

    public static void processMessages(List<ImMessage> messages){
        // Fetched for every batch but only dereferenced when at least one group below is
        // non-empty.
        AppImMessageListener appListener = ImClientConfig.getAppMessageListener();
        List<ImMessage> singleChatMessages = new ArrayList<>();
        List<ImMessage> mircollaRoomMessages = new ArrayList<>();
        Map<Integer, List<ImMessage>> messagesByOtherTarget = new HashMap<>();

        // 根据消息的targetType，将消息赋值到不同的List中（因为接口需要）
        for(ImMessage imMessage : messages) {
            // Looks up the processor by the message type string; a hit means the message is left
            // out of every app callback below.
            SpecificImMessageProcessor processor = ImMessageProcessorMapping.getProcessor(imMessage.getType());
            if (processor != null) {
                processor.process(imMessage);
            } else {
                // Target types 0 and 1 share the single chat list, 2 is dropped, 3 goes to the mic
                // room list and anything else is grouped by value; e.g. targets 5, 5, 7 give the
                // map {5: [m1, m2], 7: [m3]}.
                switch (imMessage.getTargetType()) {
                    case 0:
                        singleChatMessages.add(imMessage);
                        break;
                    case 1:
                        singleChatMessages.add(imMessage);
                        break;
                    case 2:
                        break;
                    case 3:
                        mircollaRoomMessages.add(imMessage);
                        break;
                    default:
                        addToTargetMap(imMessage, messagesByOtherTarget);
                }
            }

            // Runs for each message, including ones handled by a processor or dropped by case 2.
            logger.info("ImMessageProcessor process :" + imMessage);
        }

        // 接口要求将消息根据targetType，放入不同的List作为参数传递到APP层。
        if (!singleChatMessages.isEmpty())
            appListener.onSingleChatMessageReceived(singleChatMessages);

        if (!mircollaRoomMessages.isEmpty())
            appListener.onMicRoomMessageReceived(mircollaRoomMessages);

        // Keys here are only target types other than 0 to 3.
        if (!messagesByOtherTarget.isEmpty())
            appListener.onMessageReceived(messagesByOtherTarget);
    }

    /**
     * Creates the list the first time a target type appears, so each list keeps the order the
     * messages had in the batch.
     */
    private static void addToTargetMap(ImMessage message, Map<Integer, List<ImMessage>> targetMap){
        int targetType = message.getTargetType();
        List<ImMessage> targetMessages = targetMap.get(targetType);
        if (targetMessages == null) {
            targetMessages = new ArrayList<>();
            targetMap.put(targetType, targetMessages);
        }
        targetMessages.add(message);
    }
}
