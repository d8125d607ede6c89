/*
 * Claims the heartbeat type name through getSupportedTypes and accepts such messages in process
 * without acting on them.
 */
package tv.miroro.im.client.message.category.heartbeat;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.processor.SpecificImMessageProcessor;

/**
 * ImClientHeartbeatMessage processor.
 *
 */
public class ImClientHeartbeatMessageProcessor implements SpecificImMessageProcessor {

    /**
     * Uses the constant from ImClientHeartbeatMessage, so this key always equals what getType
     * returns.
     */
    private static final String[] SUPPORTED_TYPES = {ImClientHeartbeatMessage.TYPE_IM_CLIENT_HEARTBEAT_MESSAGE};

    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void process(ImMessage message) {
        // heartbeats need no handling
    }
}
