/*
 * Assistant chat message carrying text content and a NavItem target. Both start non-null (an empty
 * string and a new NavItem), so they can be read before a deserializer fills them. getType returns
 * the class's own constant.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.nav.NavItem;

public class ImUserAssistantChatMessage extends ImUserChatMessage {
    private String content = "";
    private NavItem navItem = new NavItem();
    /**
     * Same text as ImMessageTypeConstant.TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE.
     */
    public static final String TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE = "ImUserAssistantChatMessage";

    @Override
    public String getType() {
        return TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public NavItem getNavItem() {
        return navItem;
    }

    public void setNavItem(NavItem navItem) {
        this.navItem = navItem;
    }


    @Override
    public String toString() {
        // Appends the parent's toString, so the output also shows the id, user and other base
        // fields.
        return "ImUserAssistantChatMessage{" +
                "content='" + content + '\'' +
                ", navItem=" + navItem +
                "} " + super.toString();
    }
}
