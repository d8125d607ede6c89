/*
 * Turns assistant JSON into an ImUserAssistantChatMessage. Shared fields come first from
 * ImMessageDeserializer.deserializeCommon. Content and a NavItem are then built from top-level
 * keys, not from a nested navItem object.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.SimpleJSONObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.json.ImMessageJsonDeserializer;
import tv.miroro.im.client.message.json.util.ImMessageDeserializer;
import tv.miroro.im.client.nav.NavItem;

public class ImUserAssistantChatMessageJsonDeserializer implements ImMessageJsonDeserializer {

    @Override
    public ImMessage deserialize(SimpleJSONObject json) {
        ImUserAssistantChatMessage message = new ImUserAssistantChatMessage();
        ImMessageDeserializer.deserializeCommon(message, json);
        message.setContent(json.optString("content", ""));
        String targetKey = json.optString("targetKey", "");
        // This targetType becomes the NavItem's type, not the message's own ImMessage target type.
        int targetType = json.optInt("targetType", 0);
        String name = json.optString("name", "");
        String cover = json.optString("cover", "");
        // The meta object is optional. Without it metaTargetKey stays empty; otherwise it takes
        // meta.applyKey, so {"meta":{"applyKey":"k1"}} gives k1.
        SimpleJSONObject metaObject = json.optJSONObject("meta");
        String metaTargetKey = "";
        if(metaObject != null){
            metaTargetKey = metaObject.optString("applyKey", "");
        }
        NavItem navItem = new NavItem();
        navItem.setType(targetType);
        navItem.setTargetKey(targetKey);
        navItem.setName(name);
        navItem.setCover(cover);
        navItem.setMetaTargetKey(metaTargetKey);
        message.setNavItem(navItem);
        return message;
    }
}
