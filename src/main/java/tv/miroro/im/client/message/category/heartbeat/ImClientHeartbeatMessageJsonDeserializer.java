/*
 * Ignores the JSON content and returns a new, empty ImClientHeartbeatMessage, because the
 * heartbeat type has no fields to fill.
 */
package tv.miroro.im.client.message.category.heartbeat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;

/**
 * IM client heartbeat json deserializer.
 *
 */
public class ImClientHeartbeatMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject jsonObject) {
        return new ImClientHeartbeatMessage();
    }
}
