/*
 * Handles a logout by recording the message's client id, code and text through ImClientExecutor,
 * then closing the executor, and only then logging.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.processor.SpecificImMessageProcessor;

/**
 * ImLogoutMessage processor.
 *
 */
public class ImLogoutMessageProcessor implements SpecificImMessageProcessor {

    private static final String[] SUPPORTED_TYPES = {"ImLogoutMessage"};

    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void process(ImMessage message) {
        ImLogoutMessage logoutMessage = (ImLogoutMessage) message;
        // The client id comes from the inherited field, which ImLogoutMessageJsonDeserializer does
        // not set; the state is recorded before close runs.
        ImClientExecutor.setImClientState(logoutMessage.getImClientId(), logoutMessage.getCode(), logoutMessage.getMessage());
        ImClientExecutor.close();
        ImClientConfig.getLogger().info("logout...");
    }
}
