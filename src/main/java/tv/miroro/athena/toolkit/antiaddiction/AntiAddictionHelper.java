/*
 * Takes a shared chat message and, when its nav item has type 600, passes that item's
 * anti-addiction message and operation to the chat bridge as a status code.
 */
package tv.miroro.athena.toolkit.antiaddiction;

import tv.miroro.athena.ChatManager;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessage;
import tv.miroro.im.client.nav.NavItem;

public class AntiAddictionHelper {

    public void handleUserShare(ImUserShareChatMessage message) {
        // A null message or nav item ends the call quietly, so no status is set.
        if (message == null) return;
        NavItem navItem = message.getNavItem();
        if (navItem == null) return;
        // 600 is the nav item type carrying an anti-addiction notice
        if (navItem.getType() != 600) return;
        ChatManager.getBridge().setStatusCode(navItem.getAddictionMessage(), navItem.getAddictionOperation());
    }
}
