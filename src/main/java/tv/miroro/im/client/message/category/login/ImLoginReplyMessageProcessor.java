/*
 * Handles login replies by logging the reply, then passing its client id, code and message to
 * ImClientExecutor.setImClientState.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.processor.SpecificImMessageProcessor;

/**
 * ImLoginReplyMessage processor.
 *
 */
public class ImLoginReplyMessageProcessor implements SpecificImMessageProcessor {

    private static final ImLogger LOG = ImClientConfig.getLogger();

    private static final String[] SUPPORTED_TYPES = {"ImLoginReplyMessage"};

    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void process(ImMessage message) {
        // The cast expects only ImLoginReplyMessage instances here; any other ImMessage type
        // raises ClassCastException.
        ImLoginReplyMessage loginReply = (ImLoginReplyMessage) message;
        LOG.info(loginReply.toString());

        ImClientExecutor.setImClientState(loginReply.getImClientId(), loginReply.getCode(), loginReply.getMessage());
    }
}
