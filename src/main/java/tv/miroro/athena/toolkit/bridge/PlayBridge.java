/*
 * Declares playback calls: stopping playback, showing a list of messages, showing history messages
 * grouped in a map keyed by string, and showing a contact's playback.
 */
package tv.miroro.athena.toolkit.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.im.client.message.ImMessage;

public interface PlayBridge {

    void stopPlayback();

    void showMessages(List<ImMessage> list);

    void showHistoryMessages(Map<String, ArrayList<KasImMessage>> historyMsgs);

    void showContactPlayback(KasImContact contact);
}
