/*
 * Contract for a handler that claims message type strings and processes each message of those
 * types.
 */
package tv.miroro.im.client.message.processor;

import tv.miroro.im.client.message.ImMessage;

public interface SpecificImMessageProcessor {

    String[] getSupportedTypes();

    void process(ImMessage message);
}
