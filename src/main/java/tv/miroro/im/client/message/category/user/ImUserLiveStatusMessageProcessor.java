/*
 * Hands each ImUserLiveStatusMessage to the app listener held in ImClientConfig, and declares
 * through getSupportedTypes the one type string it accepts.
 */
package tv.miroro.im.client.message.category.user;

import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.config.ImClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.processor.SpecificImMessageProcessor;

/**
 * 用户在直播 通知消息 processor
 */
public class ImUserLiveStatusMessageProcessor implements SpecificImMessageProcessor {

    private static final String[] SUPPORTED_TYPES = {"ImUserLiveStatusMessage"};

    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void process(ImMessage imMessage) {
        // Other message classes are ignored, and when no listener is registered the message is
        // dropped without logging.
        if (imMessage instanceof ImUserLiveStatusMessage) {
            ImUserLiveStatusMessage message = (ImUserLiveStatusMessage) imMessage;

            AppImUserLiveStatusListener listener = ImClientConfig.getAppUserLiveStatusListener();
            if (listener != null) {
                listener.onLiveStatusChanged(message);
            }
        }
    }

}
