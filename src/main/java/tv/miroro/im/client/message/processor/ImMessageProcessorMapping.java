/*
 * Maps message type strings to the processors that handle them. The map is filled in the static
 * block with four processors and only read afterwards. ImMessageProcessor queries it for each
 * message, and a null answer sends that message on to target-type routing instead. If two
 * processors claim the same type, registration fails with an exception.
 */
package tv.miroro.im.client.message.processor;

import java.util.HashMap;

import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessageProcessor;
import tv.miroro.im.client.message.category.login.ImLoginReplyMessageProcessor;
import tv.miroro.im.client.message.category.login.ImLogoutMessageProcessor;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessageProcessor;

public final class ImMessageProcessorMapping {

    private static ImLogger logger = ImClientConfig.getLogger();

    /**
     * Plain HashMap, written only during class initialisation and read after that.
     */
    private final static HashMap<String, SpecificImMessageProcessor> processorsByType = new HashMap<>();

    static {
        // An exception from any registration here makes class initialisation fail: the first use
        // throws ExceptionInInitializerError and later uses throw NoClassDefFoundError.
        registerProcessor(new ImLoginReplyMessageProcessor());
        registerProcessor(new ImClientHeartbeatMessageProcessor());
        registerProcessor(new ImLogoutMessageProcessor());
        registerProcessor(new ImUserLiveStatusMessageProcessor());
    }

    public static SpecificImMessageProcessor getProcessor(String messageType) {
        // Returns null for a type no processor registered.
        return processorsByType.get(messageType);
    }

    private static void registerProcessor(SpecificImMessageProcessor processor) {
        // A processor that lists the same type twice also trips the duplicate check; types put
        // before the failing one stay in the map.
        for (String type : processor.getSupportedTypes()) {
            if (processorsByType.containsKey(type)) {
                logger.warn("Duplicate supported type: " + type + ". src: " + processorsByType.get(type).getClass() + ". target: " + processor.getClass());
                throw new IllegalArgumentException("Duplicate supported type: " + type + ". src: " + processorsByType.get(type).getClass() + ". target: " + processor.getClass());
            }
            processorsByType.put(type, processor);
            logger.info("Add specific processor. Supported type: " + type + ". Class: " + processor.getClass() + ".");
        }
    }
}
