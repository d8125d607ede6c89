/*
 * Chat message that carries a sender, a medal list and a NavItem, each starting as an empty object
 * or list. Getters therefore return non-null unless a setter was given null, and getType returns
 * TYPE.
 */
package tv.miroro.im.client.message.category.chat;

import java.util.ArrayList;
import java.util.List;
import tv.miroro.im.client.medal.Medal;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;

/**
 * 腾讯（QQ群）消息
 */
public class ImUserTencentChatMessage extends ImUserChatMessage {

    public static final String TYPE = "ImUserTencentChatMessage";

    private ImUser from = new ImUser();

    /**
     * Kept by reference: setMedalList stores the caller's list and getMedalList returns that same
     * list, so a change on either side is seen by the other.
     */
    private List<Medal> medalList = new ArrayList<Medal>();

    private NavItem navItem = new NavItem();

    public ImUser getFrom() {
        return from;
    }

    public void setFrom(ImUser from) {
        this.from = from;
    }

    public List<Medal> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<Medal> medalList) {
        this.medalList = medalList;
    }

    public NavItem getNavItem() {
        return navItem;
    }

    public void setNavItem(NavItem navItem) {
        this.navItem = navItem;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "ImUserTencentChatMessage{" + "from=" + from + ", medalList=" + medalList + ", navItem=" + navItem + "} " + super.toString();
    }
}
